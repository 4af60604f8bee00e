/*
 * Response giving the number of items in the shopping cart. It is 0 when the key is absent.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;

public class ShopCartCountJsonResult extends BaseResult {

	private static final long serialVersionUID = 2797356093408612281L;

	@SerializedName("count")
	private int count;

	public int getCount() {
		return count;
	}

}
