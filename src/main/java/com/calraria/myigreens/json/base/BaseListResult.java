/*
 * Base for paged responses. It adds the total page count from "totalPage" to the base code and
 * message, and each subclass maps its own list field and returns it from getList.
 */
package com.calraria.myigreens.json.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 基础请求响应对象， 支持翻页
 */
public abstract class BaseListResult<T> extends BaseResult {

	private static final long serialVersionUID = 855383770931793500L;

	/**
	 * An Integer rather than an int, so it is null when the response has no totalPage.
	 */
	@SerializedName("totalPage")
	private Integer totalPage;  //返回数据的总页数

	public Integer getTotalPage() {
		return totalPage;
	}

	public abstract List<T> getList();

	/**
	 * 未实现，直接调用会抛出 UnsupportedOperationException
	 */
	public void setList(List<T> list) {
		throw new UnsupportedOperationException("unimplematation");			
	}

}
