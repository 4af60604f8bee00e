/*
 * Gson-mapped logistics tracking result with a carrier code and name, a status string and a list
 * of trace records. The four int constants name status codes, but the status field is read as a
 * String, so nothing in this class maps one to the other.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpressStatusInfo {

	public static final int EXPRESS_STATIC_NO_TRACE = 0;
	public static final int EXPRESS_STATIC_ON_ROAD = 1;
	public static final int EXPRESS_STATIC_SIGN_RECEIVE = 3;
	public static final int EXPRESS_STATIC_BAD_REPRESS = 4;

	//查询的物流公司代码
	@SerializedName("logisicCode")
	private String logisicCode;
	//物流公司名称
	@SerializedName("expressName")
	private String expressName;
	//物流状态
	@SerializedName("expressStatic")
	private String expressStaticName;
	//物流跟踪记录
	@SerializedName("tracesList")
	private List<LogisticsStatus> tracesList;

	public String getLogisicCode() {
		return logisicCode;
	}

	public void setLogisicCode(String logisicCode) {
		this.logisicCode = logisicCode;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	/**
	 * There is no setter, so this value is only filled by Gson from the "expressStatic" JSON key.
	 */
	public String getExpressStaticName() {
		return expressStaticName;
	}

	/**
	 * Null when the JSON has no tracesList key.
	 */
	public List<LogisticsStatus> getTracesList() {
		return tracesList;
	}

	public void setTracesList(List<LogisticsStatus> tracesList) {
		this.tracesList = tracesList;
	}

}
