/*
 * Gson target that reads the "myCustomerServiceList" array into CustomerMessageSumary items for
 * the base list result's getter.
 */
package com.calraria.myigreens.json.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.msg.CustomerMessageSumary;

import java.util.List;

/**
 * 我的客服消息列表
 * 
 * 
 */
public class CustomerSummaryMessageJsonResult extends BaseListResult<CustomerMessageSumary>{

	private static final long serialVersionUID = 5256711929441921553L;
	
	/**
	 * Uses the same JSON key as ChatMessageJsonResult, so the class chosen to parse a reply
	 * decides the element type.
	 */
	@SerializedName("myCustomerServiceList")
	private List<CustomerMessageSumary> data;

	@Override
	public List<CustomerMessageSumary> getList() {
		return data;
	}
	
}
