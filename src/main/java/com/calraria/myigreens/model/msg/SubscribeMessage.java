/*
 * Turns a CommunityUser into a subscription notice carrying a comment, a release time, another
 * member's id and read state. It keeps its own subscribed flag beside the two inherited fields,
 * and returns the comment where the parent would return a signature.
 */
package com.calraria.myigreens.model.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.model.CommunityUser;

public class SubscribeMessage extends CommunityUser implements UserMessage{

	@SerializedName("comment") private String comment;
	@SerializedName("releaseTime") private String releaseTime;
	/**
	 * byMemberId is a separate id from the inherited memberId; both are filled from JSON.
	 */
	@SerializedName("byMemberId")private long byMemberId;
	// Filled by Gson under its field name.
	private boolean isSubscribed;
	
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
		return TYPE_SUBSCRIBE;
	}
	
	@Override
	public boolean isReaded() {
		return getReadType() == UserMessage.READ_STATUS_READED;
	}

	/**
	 * Reads only this class's own flag, which setSubscribed below writes along with the parent
	 * fields.
	 */
	@Override
	public boolean isSubscribed() {
		return isSubscribed;
	}

	@Override
	public void setSubscribed(boolean isSubscribed) {
		// Writing the inherited fields first keeps them matching this flag, which isSubscribed
		// above reads alone.
		super.setSubscribed(isSubscribed);
		this.isSubscribed = isSubscribed;
	}

	@Override
	public String getSignature() {
		// Any view that shows getSignature for a user shows the notice's comment here, or null if
		// none came.
		return comment;
	}

	public long getByMemberId() {
		return byMemberId;
	}

	public void setByMemberId(long byMemberId) {
		this.byMemberId = byMemberId;
	}
}
