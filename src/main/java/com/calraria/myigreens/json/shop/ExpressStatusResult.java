/*
 * Reads the reply's "expressList" key into a single ExpressStatusInfo object, not a list, kept
 * beside the BaseResult fields.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.shop.ExpressStatusInfo;

public class ExpressStatusResult extends BaseResult {

	private static final long serialVersionUID = -3999522575538509175L;

	/**
	 * The key has to hold a JSON object for Gson to bind it to this non-collection type.
	 */
	@SerializedName("expressList")
	private ExpressStatusInfo data;

	public ExpressStatusInfo getData() {
		return data;
	}

	public void setData(ExpressStatusInfo data) {
		this.data = data;
	}
	
}
