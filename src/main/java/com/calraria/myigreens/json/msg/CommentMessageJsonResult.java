/*
 * Gson target that reads the reply's "commentList" array into CommentsMessage items. They are
 * handed out through the base list result's getter.
 */
package com.calraria.myigreens.json.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.msg.CommentsMessage;

import java.util.List;

/**
 * 我的评论的消息
 * 
 * 
 */
public class CommentMessageJsonResult extends BaseListResult<CommentsMessage>{

	private static final long serialVersionUID = 5256711929441921553L;
	
	@SerializedName("commentList")
	private List<CommentsMessage> data;

	/**
	 * Returns null if the key was absent from the parsed JSON.
	 */
	@Override
	public List<CommentsMessage> getList() {
		return data;
	}
	
}
