/*
 * Gson model of one banner as the server sends it. It also serves as image data for a network
 * image view. Only getImageUrl belongs to NetImageViewData; the rest are plain accessors, and
 * which of them matters depends on category.
 */
package com.calraria.myigreens.model;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.core.NetImageViewData;

/**
 * One banner. category: 1 offline HTML (content), 2 goods (bindContentId = goodsId), 3 article
 * (bindContentId = postId), 4 goods group (bannerId), 5 online page (viewUrl).
 */
public class BannerData implements NetImageViewData {

	@SerializedName("bannerId")
	private long bannerId;
	@SerializedName("category")
	private int category;
	/**
	 * Kept as a string even when it holds a numeric id, so readers convert it themselves.
	 */
	@SerializedName("bindContentId")
	private String bindContentId;
	@SerializedName("title")
	private String title;
	@SerializedName("imageUrl")
	private String imageUrl;
	@SerializedName("content")
	private String content;
	@SerializedName("viewUrl")
	private String viewUrl;

	public long getBannerId() {
		return bannerId;
	}

	public void setBannerId(long bannerId) {
		this.bannerId = bannerId;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getBindContentId() {
		return bindContentId;
	}

	public void setBindContentId(String bindContentId) {
		this.bindContentId = bindContentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The NetImageViewData method, so an image view built on that interface loads this banner's
	 * picture.
	 */
	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

}
