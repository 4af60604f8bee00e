/*
 * Parses the "pointGoodsList" array into the same GoodsSummary type that GoodsListJsonResult uses.
 * Both classes produce a BaseListResult of GoodsSummary and differ only in the JSON key.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.shop.GoodsSummary;

import java.util.List;

public class ScoreGoodsListJsonResult extends BaseListResult<GoodsSummary> {

	private static final long serialVersionUID = 9050803926267975009L;

	@SerializedName("pointGoodsList")
	private List<GoodsSummary> goodsList;

	/**
	 * Returns null without a pointGoodsList key.
	 */
	@Override
	public List<GoodsSummary> getList() {
		return goodsList;
	}

}
