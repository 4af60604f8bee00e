package com.calraria.myigreens.http.engine;

import java.io.IOException;

/**
 * 网络请求后的结果回调。
 *
 *
 * @param <Result>
 */
public interface RequestCallback<Result> {
	/**
	 * 当请求有结果返回，并且网络层没有异常。
	 * @param result 返回的数据，如果服务端没返回或结法解析失败，则为null。
	 * @param reqUniqueKey
	 */
	void onResult(Result result, Object reqUniqueKey);
	/**
	 * 当请求过程网络发生异常。
	 * @param error
	 * @param reqUniqueKey
	 */
	void onFailure(IOException error, Object reqUniqueKey);
	/**
	 * 当请求有结果返回时回调。
	 * @param rawResponse 请求服务器后返回的原始数据
	 * @param reqUniqueKey
	 * @param success 请求是否成功
	 * @param error 网络请求过程的异常
	 * @throws Exception
	 */
	Result onResponseInBackground(String rawResponse, Object reqUniqueKey, boolean success, IOException error) throws Exception;
}
