/*
 * Pairs a message type with its count. Absent keys leave both at 0.
 */
package com.calraria.myigreens.model.msg;

import com.google.gson.annotations.SerializedName;

/**
 * The unread count of one message type (UserMessage.TYPE_*).
 */
public class MessageSummary {

	@SerializedName("type")
	private int type;
	@SerializedName("count")
	private int count;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
