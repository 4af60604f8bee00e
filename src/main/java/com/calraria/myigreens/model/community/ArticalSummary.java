/*
 * Light model of a post in a list. It has a single image URL as a plain string instead of
 * ArticalDetail's ImageUrl list, and postId links it to the full post.
 */
package com.calraria.myigreens.model.community;

import com.google.gson.annotations.SerializedName;

/**
 * A post as listed in a member's own post history: id, first image and time.
 */
public class ArticalSummary {

	@SerializedName("postId")
	private long postId;
	@SerializedName("image")
	private String image;
	@SerializedName("releaseTime")
	private String releaseTime;

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

}
