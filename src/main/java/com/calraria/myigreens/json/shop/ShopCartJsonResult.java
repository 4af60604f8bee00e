/*
 * Reads the "cartList" array into CartItem entries, which the base list result's getter exposes.
 * The getter returns null when the key is absent.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.shop.CartItem;

import java.util.List;

public class ShopCartJsonResult extends BaseListResult<CartItem> {

	private static final long serialVersionUID = -4979915138169299859L;

	@SerializedName("cartList")
	private List<CartItem> cartList;

	@Override
	public List<CartItem> getList() {
		return cartList;
	}

}
