/*
 * Gson model holding both URLs of one image. It is Serializable, so the ArrayList of these inside
 * ArticalDetail can be serialized with the post.
 */
package com.calraria.myigreens.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One image in two sizes.
 */
public class ImageUrl implements Serializable {

	private static final long serialVersionUID = 3170950164873412075L;

	@SerializedName("normalUrl")
	private String normalUrl;
	@SerializedName("smallUrl")
	private String smallUrl;

	public String getNormalUrl() {
		return normalUrl;
	}

	public void setNormalUrl(String normalUrl) {
		this.normalUrl = normalUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

}
