package com.calraria.myigreens.http.engine;

/**
 * 网络请求后的结果回调。
 *
 *
 * @param <Result>
 */
public interface RequestCallback2<Result> extends RequestCallback<Result> {
	/**
	 * 当请求结果返回，在onResult之前回调。
	 * @param result
	 * @param reqUniqueKey
	 */
	void beforeResult(Result result, Object reqUniqueKey);
	/**
	 * 当请求结果返回，在onResult之后回调。
	 * @param result
	 * @param reqUniqueKey
	 */
	void afterResult(Result result, Object reqUniqueKey);
}
