/*
 * Category entry listed in GoodsCategoryJsonResult, with its display name and icon URL.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

/**
 * A goods category; its id is sent as goodsCatId.
 */
public class GoodsCategory {

	/**
	 * A missing key leaves 0, which cannot tell apart categories that lack an id.
	 */
	@SerializedName("id")
	private long id;
	@SerializedName("name")
	private String name;
	@SerializedName("iconUrl")
	private String iconUrl;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
