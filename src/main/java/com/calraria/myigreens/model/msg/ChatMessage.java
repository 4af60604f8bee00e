/*
 * One chat entry among UserMessage items. getType tags it TYPE_CHAT_MESSAGE so mixed lists can
 * tell it apart, and isReaded always reports it as read.
 */
package com.calraria.myigreens.model.msg;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a customer-service conversation. createtime is in seconds.
 */
public class ChatMessage implements UserMessage {

	@SerializedName("id")
	private long id;
	@SerializedName("content")
	private String content;
	/**
	 * Multiply by 1000 to get the milliseconds that java.util.Date and System.currentTimeMillis
	 * use.
	 */
	@SerializedName("createtime")
	private long createtime;
	@SerializedName("imageUrl")
	private String imageUrl;
	/**
	 * true when the current member sent it.
	 */
	@SerializedName("myPost")
	private boolean myPost;

	public ChatMessage() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isMyPost() {
		return myPost;
	}

	public void setMyPost(boolean myPost) {
		this.myPost = myPost;
	}

	@Override
	public int getType() {
		return TYPE_CHAT_MESSAGE;
	}

	/**
	 * A chat message has no read flag of its own.
	 */
	@Override
	public boolean isReaded() {
		return true;
	}

}
