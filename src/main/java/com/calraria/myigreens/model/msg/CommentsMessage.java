/*
 * Adds read state, a post id and a flow id to a CommunityComment so it can be listed as a
 * UserMessage of type TYPE_COMMENTS.
 */
package com.calraria.myigreens.model.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.model.community.CommunityComment;

public class CommentsMessage extends CommunityComment implements UserMessage {

	@SerializedName("readType")
	private int readType;
	@SerializedName("postId")
	private long postId;
	@SerializedName("flowId")
	private long flowId;
	
	public long getPostId() {
		return postId;
	}
	
	public void setPostId(long postId) {
		this.postId = postId;
	}
	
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

	@Override
	public int getType() {
		return TYPE_COMMENTS;
	}

	@Override
	public boolean isReaded() {
		// Only readType 1 counts as read; setReadType(true) stores 1, while 0 or any other server
		// value, such as 2, reads as unread.
		return getReadType() == UserMessage.READ_STATUS_READED;
	}
	
}
