/*
 * Gson target for a reply whose "myCustomerServiceList" array becomes a list of ChatMessage items.
 * The list is handed out through the getter that the base list result declares.
 */
package com.calraria.myigreens.json.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.msg.ChatMessage;

import java.util.List;

/**
 * 我的客服发的消息
 * 
 * 
 */
public class ChatMessageJsonResult extends BaseListResult<ChatMessage>{

	private static final long serialVersionUID = -1151082818421165227L;
	
	@SerializedName("myCustomerServiceList")
	private List<ChatMessage> data;

	/**
	 * Returns null when the parsed reply had no such key.
	 */
	@Override
	public List<ChatMessage> getList() {
		return data;
	}
	
}
