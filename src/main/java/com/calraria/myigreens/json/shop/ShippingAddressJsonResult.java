/*
 * Gson target for the "addressList" array of ShippingAddress entries, returned through the base
 * list result's getter.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.address.ShippingAddress;

import java.util.List;

public class ShippingAddressJsonResult extends BaseListResult<ShippingAddress>{

	private static final long serialVersionUID = 6981223989570022211L;

	@SerializedName("addressList")
	private List<ShippingAddress> addressList;

	/**
	 * Returns null if the reply had no addressList key.
	 */
	@Override
	public List<ShippingAddress> getList() {
		return addressList;
	}

}
