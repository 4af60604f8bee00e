/*
 * One row of the customer-service list. getType marks it TYPE_CUSTOMER_SERVICE_SUMMARY, and unlike
 * ChatMessage its read state comes from the server's readType.
 */
package com.calraria.myigreens.model.msg;

import com.google.gson.annotations.SerializedName;

/**
 * One customer-service conversation (one per order) with its latest message. createtime is a
 * display string.
 */
public class CustomerMessageSumary implements UserMessage {

	@SerializedName("orderId")
	private long orderId;
	@SerializedName("imageUrl")
	private String imageUrl;
	@SerializedName("title")
	private String title;
	@SerializedName("content")
	private String content;
	@SerializedName("createtime")
	private String createtime;
	/**
	 * Compared against UserMessage.READ_STATUS_READED. A missing key leaves 0, which counts as
	 * read only if that constant is 0.
	 */
	@SerializedName("readType")
	private int readType;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getReadType() {
		return readType;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	@Override
	public int getType() {
		return TYPE_CUSTOMER_SERVICE_SUMMARY;
	}

	@Override
	public boolean isReaded() {
		// Any readType other than that one constant counts as unread.
		return getReadType() == UserMessage.READ_STATUS_READED;
	}

}
