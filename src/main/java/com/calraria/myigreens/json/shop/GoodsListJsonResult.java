/*
 * Gson target for the "goodsList" array of GoodsSummary items, exposed through the base list
 * result's getter.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.shop.GoodsSummary;

import java.util.List;

public class GoodsListJsonResult extends BaseListResult<GoodsSummary> {

	private static final long serialVersionUID = 9050803926267975009L;

	@SerializedName("goodsList")
	private List<GoodsSummary> goodsList;

	/**
	 * Returns null when the key is missing.
	 */
	@Override
	public List<GoodsSummary> getList() {
		return goodsList;
	}

}
