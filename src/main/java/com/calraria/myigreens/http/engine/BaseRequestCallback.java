/*
 * Turns the raw response string into the callback's type argument, read through Gson's TypeToken.
 * It keeps the raw text, parsed result and request id for the hooks that follow.
 */
package com.calraria.myigreens.http.engine;

import com.google.gson.reflect.TypeToken;
import com.calraria.myigreens.json.Json;

import java.io.IOException;
import java.lang.reflect.Type;

abstract class BaseRequestCallback<T> extends TypeToken<T> implements RequestCallback2<T> { 
	private T result;
	private String rawReposne;
	private Object reqId;
	
	public BaseRequestCallback() {
		
	}
	
	@Override
	public T onResponseInBackground(String resp, Object reqId, boolean success, IOException error) throws Exception {
		rawReposne = resp;
		this.reqId = reqId;
		
		// On failure nothing is parsed, so a fresh callback returns null here.
		if(success) {
            //String的优化，不需要调用gson再反序列化一次
            Type type = getType();
            if(String.class.equals(type)) {
                result = (T) resp;
            } else {
                result = Json.parse(resp,getType());
            }
		}

		return result;
	}
	
	@Override
	public void beforeResult(T result, Object reqId) {
		
	}
	
	@Override
	public void afterResult(T result, Object reqId) {
		
	}
	
	public String getRawResponse() {
		return rawReposne;
	}
	
	protected T getResult() {
		return result;
	}
	
	protected Object getRequestId() {
		return reqId;
	}
}
