/*
 * Describes one HTTP request that is built up with setters and then sent with enqueue or execute;
 * the call used to send it decides whether the caller blocks.
 */
package com.calraria.myigreens.http.engine;

import java.io.IOException;

/**
 * 一个http请求：方法、地址、参数、请求头和上传的文件。
 */
public interface RequestEntity {

	enum Method {
		GET, POST, POST_JSON
	}

	void setMethod(Method method);

	/**
	 * 默认为GET。
	 */
	Method getMethod();

	/**
	 * 地址为baseUrl + action。
	 */
	void setAction(String baseUrl, String action);

	/**
	 * 完整的地址，可以已带有查询参数。
	 */
	void setAction(String fullUrl);

	/**
	 * 值为null时忽略该参数，其他值以String.valueOf写入。
	 */
	void addQuery(String key, Object value);

	/**
	 * 值为null时忽略该请求头。
	 */
	void addReqeustHeader(String key, String value);

	/**
	 * filePath is read when the request is built, and mimeType labels the uploaded part.
	 */
	void addFile(String partName, String filePath, String mimeType);

	/**
	 * 异步请求，回调可以为null。
	 */
	<T> void enqueue(RequestCallback<T> callback);

	<T> void enqueue(Object reqId, RequestCallback<T> callback);

	/**
	 * 同步请求，返回服务器返回的内容。
	 */
	String execute() throws IOException;
}
