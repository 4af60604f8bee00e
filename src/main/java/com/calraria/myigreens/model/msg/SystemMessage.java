/*
 * Holds a system notice read from JSON with a title, comment text, release time, content type and
 * read state, and reports itself as TYPE_SYSTEM.
 */
package com.calraria.myigreens.model.msg;

import com.google.gson.annotations.SerializedName;

public class SystemMessage implements UserMessage {

	@SerializedName("title")
	private String title;
	@SerializedName("comment")
	private String comment;
	/**
	 * releaseTime is kept as the server's string and is not parsed into a date.
	 */
	@SerializedName("releaseTime")
	private String releaseTime;
	/**
	 * The JSON key msgXtType fills this field; the class does not interpret it and only passes it
	 * out through getMsgContentType.
	 */
	@SerializedName("msgXtType")
	private int msgContentType;
	
	@SerializedName("readType")
	private int readType;
	@SerializedName("flowId")
	private long flowId;
	
	public long getFlowId() {
		return flowId;
	}
	
	public void setFlowId(long flowId) {
		this.flowId = flowId;
	}
	
	public int getReadType() {
		return readType;
	}
	
	public void setReadType(boolean isReaded) {
		// true maps to READ_STATUS_READED (1) and false to 0, so isReaded below returns exactly
		// what was set.
		setReadType(isReaded ? 1 : 0);
	}

	public void setReadType(int readType) {
		this.readType = readType;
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

	@Override
	public int getType() {
		return TYPE_SYSTEM;
	}
	
	@Override
	public boolean isReaded() {
		return getReadType() == UserMessage.READ_STATUS_READED;
	}

	public int getMsgContentType() {
		return msgContentType;
	}

	public void setMsgContentType(int msgContentType) {
		this.msgContentType = msgContentType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
