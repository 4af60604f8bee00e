/*
 * Serializable model of one community post as the server returns it, with the author, the image
 * list, the praise and comment counters and the share texts. Every field has a setter, so the
 * counts and the praise flag can be changed on the local copy. Fields whose keys are absent keep
 * Java defaults: null objects, 0 counts and false for the flag.
 */
package com.calraria.myigreens.model.community;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.model.ImageUrl;
import com.calraria.myigreens.model.user.AuthorInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A community post with its author, images and counters. parised is relative to the member who
 * asked.
 */
public class ArticalDetail implements Serializable {

	private static final long serialVersionUID = 5013262427392405571L;

	@SerializedName("postId")
	private long postId;
	@SerializedName("member")
	private AuthorInfo member;
	@SerializedName("content")
	private String content;
	/**
	 * Kept as the server's string; no date parsing happens here.
	 */
	@SerializedName("releaseTime")
	private String releaseTime;
	/**
	 * Declared as ArrayList rather than List, so the field's own type is Serializable like the
	 * class holding it.
	 */
	@SerializedName("url")
	private ArrayList<ImageUrl> url;
	/**
	 * Both counters default to 0 when their keys are absent.
	 */
	@SerializedName("praiseCount")
	private int praiseCount;
	@SerializedName("commentCount")
	private int commentCount;
	/**
	 * The key is spelled "parised" and must stay so to match the JSON. It is false when absent.
	 */
	@SerializedName("parised")
	private boolean parised;
	@SerializedName("postDetailUrl")
	private String postDetailUrl;
	@SerializedName("shareTitle")
	private String shareTitle;
	/**
	 * Together with shareTitle and postDetailUrl this is the text set used for sharing the post.
	 */
	@SerializedName("shareDescribe")
	private String shareDescribe;

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public AuthorInfo getMember() {
		return member;
	}

	public void setMember(AuthorInfo member) {
		this.member = member;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public ArrayList<ImageUrl> getUrl() {
		return url;
	}

	public void setUrl(ArrayList<ImageUrl> url) {
		this.url = url;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isParised() {
		return parised;
	}

	public void setParised(boolean parised) {
		this.parised = parised;
	}

	public String getPostDetailUrl() {
		return postDetailUrl;
	}

	public void setPostDetailUrl(String postDetailUrl) {
		this.postDetailUrl = postDetailUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescribe() {
		return shareDescribe;
	}

	public void setShareDescribe(String shareDescribe) {
		this.shareDescribe = shareDescribe;
	}

}
