/*
 * Common response fields used by every result type here: a status code and a message, both filled
 * from JSON by Gson, with success defined by the code alone.
 */
package com.calraria.myigreens.json.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 基础定义的响应对象
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = 2135256134654403618L;

	public static final int STATUS_CODE_SUCCESS = 1;
	public static final int STATUS_CODE_FAILED = 0;

	@SerializedName("msg")
	private String msg;					//请求返回的结果描述	

	@SerializedName("code")
	private int code;					//请求返回的状态码

	public String getMsg() {
		return msg;
	}

	public int getCode() {
		return code;
	}

	public void setSuccess() {
		this.code = STATUS_CODE_SUCCESS;
	}

	/**
	 * Only code 1 counts as success. Any other value fails, including 0 when the code field is
	 * missing. Subclasses may override this to widen the check.
	 */
	public boolean isSuccess() {
		return code == STATUS_CODE_SUCCESS;
	}
}
