/*
 * Describes a cover image read from JSON, where the key loadingPic fills imgUrl and the other
 * fields use their own names. Two OPEN_TYPE constants, 0 and 1, are declared alongside the
 * openType value.
 */
package com.calraria.myigreens.model;

import com.google.gson.annotations.SerializedName;

public class CoverInfo {

	public final static int OPEN_TYPE_INNER = 0;
	public final static int OPEN_TYPE_PLATFORM = 1;

	@SerializedName("loadingPic")
	private String imgUrl;
	private String targetUrl;
	private int openType;
	private int skippable;
	private int time;
	
	public CoverInfo() {
		super();
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	/**
	 * Returns the raw int from the server, which isSkippable does not consult.
	 */
	public int getSkippable() {
		return skippable;
	}

	// The cover can always be skipped, whatever the server sends.
	public boolean isSkippable() {
		return true;
	}
	
	public void setSkippable(int skippable) {
		this.skippable = skippable;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
