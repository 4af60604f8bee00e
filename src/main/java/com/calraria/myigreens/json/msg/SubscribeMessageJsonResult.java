/*
 * Gson target that maps the reply's "subscriptionsList" array to SubscribeMessage items. The base
 * list result's getter returns them.
 */
package com.calraria.myigreens.json.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.msg.SubscribeMessage;

import java.util.List;

/**
 * 订阅消息列表
 * 
 * 
 */
public class SubscribeMessageJsonResult extends BaseListResult<SubscribeMessage>{

	private static final long serialVersionUID = 5256711929441921553L;
	
	@SerializedName("subscriptionsList")
	private List<SubscribeMessage> data;

	/**
	 * Returns null when the reply had no subscriptionsList key.
	 */
	@Override
	public List<SubscribeMessage> getList() {
		return data;
	}
	
}
