/*
 * Response that lists the goods categories, on top of the fields BaseResult supplies.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.shop.GoodsCategory;

import java.util.List;

public class GoodsCategoryJsonResult extends BaseResult {

	private static final long serialVersionUID = -4548326722905617315L;

	/**
	 * Either key fills the list, so both response shapes parse. With neither key present the list
	 * stays null.
	 */
	@SerializedName(value = "categoryList", alternate = {"goodsCatList"})
	private List<GoodsCategory> categoryList;

	public List<GoodsCategory> getCategoryList() {
		return categoryList;
	}

}
