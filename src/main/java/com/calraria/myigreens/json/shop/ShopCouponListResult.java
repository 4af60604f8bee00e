/*
 * Maps the reply's "bonusList" array to ShopCoupon items, handed out through the base list
 * result's getter.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.shop.ShopCoupon;

import java.util.List;

public class ShopCouponListResult extends BaseListResult<ShopCoupon> {

	private static final long serialVersionUID = -7792474357367062826L;


	@SerializedName("bonusList")
	private List<ShopCoupon> list;

	/**
	 * Returns null if the key is missing.
	 */
	@Override
	public List<ShopCoupon> getList() {
		return list;
	}

}
