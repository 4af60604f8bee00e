/*
 * Holds the "typeList" array of MessageSummary entries alongside the BaseResult fields. It is not
 * a list result like its siblings, so callers read the entries through getData.
 */
package com.calraria.myigreens.json.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.msg.MessageSummary;

import java.util.List;

/**
 * 消息摘要
 * 
 * 
 */
public class MessageSummaryJsonResult extends BaseResult {

	private static final long serialVersionUID = 2904432021522489322L;
	
	@SerializedName("typeList")
	private List<MessageSummary> data;

	/**
	 * Returns null when the reply carried no typeList key.
	 */
	public List<MessageSummary> getData() {
		return data;
	}

	public void setData(List<MessageSummary> data) {
		this.data = data;
	}

}
