/*
 * Adds the group's heading fields to the goods list response it extends.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;

/**
 * A goods group (banner or tag): its title, an HTML intro and the paged "goodsList" inherited
 * from GoodsListJsonResult.
 */
public class GoodsGroupDetailJsonResult extends GoodsListJsonResult {

	private static final long serialVersionUID = -2289163725563590847L;

	@SerializedName("title")
	private String title;

	/**
	 * Raw HTML text exactly as the server sent it. It stays null when the key is absent.
	 */
	@SerializedName("richContent")
	private String richContent;

	public String getTitle() {
		return title;
	}

	public String getRichContent() {
		return richContent;
	}

}
