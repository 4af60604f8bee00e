/*
 * Gson target that maps the reply's "systemMessageList" array to SystemMessage items. The base
 * list result's getter returns them.
 */
package com.calraria.myigreens.json.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.msg.SystemMessage;

import java.util.List;

/**
 * 系统消息
 * 
 * 
 */
public class SystemMessageJsonResult extends BaseListResult<SystemMessage>{

	private static final long serialVersionUID = 5256711929441921553L;
	
	@SerializedName("systemMessageList")
	private List<SystemMessage> data;

	/**
	 * Returns null when the reply had no systemMessageList key.
	 */
	@Override
	public List<SystemMessage> getList() {
		return data;
	}
	
}
