/*
 * Gson model of one comment, carrying the commenter's id, avatar URL and nickname next to the
 * text.
 */
package com.calraria.myigreens.model.community;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a post. byNickName names the member replied to, if any. Subclasses add the
 * message keys readType, postId and flowId.
 */
public class CommunityComment {

	@SerializedName("postCommentId")
	private long postCommentId;
	@SerializedName("memberId")
	private long memberId;
	@SerializedName("headUrl")
	private String headUrl;
	@SerializedName("nickName")
	private String nickName;
	/**
	 * Stays null when the key is absent, so display code must allow for a missing name.
	 */
	@SerializedName("byNickName")
	private String byNickName;
	@SerializedName("comment")
	private String comment;
	/**
	 * A string from the server with no parsing here, unlike ChatMessage, whose time is a number.
	 */
	@SerializedName("releaseTime")
	private String releaseTime;

	public long getPostCommentId() {
		return postCommentId;
	}

	public void setPostCommentId(long postCommentId) {
		this.postCommentId = postCommentId;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getByNickName() {
		return byNickName;
	}

	public void setByNickName(String byNickName) {
		this.byNickName = byNickName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

}
