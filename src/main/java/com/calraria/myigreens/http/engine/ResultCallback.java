/*
 * Callback for requests whose parsed reply extends BaseResult. afterResult is final, so every
 * subclass gets onRequestFinish once the result has been delivered. toastInvalideResult shows the
 * server's message, else a message looked up from the code, else a generic failure text.
 */
package com.calraria.myigreens.http.engine;

import android.content.Context;

import com.calraria.myigreens.http.ResultCode;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.utils.Utils;

/**
 * 回调包含json结果的请求。
 *
 *
 * @param <T>
 */
public abstract class ResultCallback<T extends BaseResult> extends BaseRequestCallback<T> {	
	public ResultCallback() {
		super();
	}
	
	/**
	 * 输入结果错误。默认显示服务器返回的错误信息。根据情况重写本方法
	 * @param activity
	 */
	public void toastInvalideResult(Context activity) {
		// Takes the result kept by onResponseInBackground, which is null when the request failed
		// or parsing produced nothing.
		T errInfo = getResult();
		
		if(errInfo == null) {
			Utils.toast(activity, "请求失败");
		} else {
			String errMsg = errInfo.getMsg();
			
			if(errMsg == null) {
				errMsg = ResultCode.resultCodeToMsg(errInfo.getCode());
				
				// resultCodeToMsg returns an empty string for unknown codes
				if (errMsg == null || errMsg.isEmpty()) {
					errMsg = "请求失败";
				}
			}
			
			Utils.toast(activity, errMsg);
		}
	}
	
	protected abstract void onRequestFinish(T result, Object reqUniqueKey);
	
	@Override
	public final void afterResult(T result, Object reqUniqueKey) {
		super.afterResult(result, reqUniqueKey);
		onRequestFinish(result, reqUniqueKey);
	}
	
	@Override
	public void beforeResult(T result, Object reqUniqueKey) {
		super.beforeResult(result, reqUniqueKey);
	}
}
