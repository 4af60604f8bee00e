/*
 * Runs HTTP requests described by RequestEntityImpl on one shared OkHttpClient, either
 * synchronously or on OkHttp's worker threads. Every async outcome goes through deliver, which
 * runs onResponseInBackground on the thread it was called from and then posts the result callbacks
 * to the main thread.
 */
package com.calraria.myigreens.http.engine;

import android.os.Handler;
import android.os.Looper;

import com.calraria.myigreens.common.Logger;
import com.calraria.myigreens.http.engine.okhttp.RequestEntityImpl;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 执行http请求。
 * 回调顺序：工作线程上onResponseInBackground（失败时也调用，抛出异常则结果为null），
 * 然后在主线程上beforeResult、onResult或onFailure、afterResult（失败时也调用）。
 */
public class HttpEngine {
	private static final String TAG = "HttpEngine";
	private static HttpEngine instance;
	private final OkHttpClient client;

	public static HttpEngine getInstance() {
		// Locking on the class makes the lazy creation happen only once, even if several threads
		// call at first use.
		synchronized (HttpEngine.class) {
			if (instance == null) {
				instance = new HttpEngine();
			}
			return instance;
		}
	}

	private HttpEngine() {
		client = new OkHttpClient.Builder()
				.connectTimeout(HttpConstants.HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.readTimeout(HttpConstants.HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.writeTimeout(HttpConstants.HTTP_STREAM_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.build();
	}

	/**
	 * 异步请求，callback为null时只发送请求。
	 */
	public <T> void enqueue(RequestEntity req, final Object reqId, final RequestCallback<T> callback) {
		Request request;
		try {
			// Only RequestEntityImpl is accepted; any other RequestEntity makes this cast throw
			// ClassCastException.
			request = ((RequestEntityImpl) req).buildRequest();
		} catch (IOException e) {
			// A bad url fails here on the caller's thread, so onResponseInBackground runs on that
			// thread rather than on a worker.
			deliver(callback, reqId, null, false, e);
			return;
		}
		if (HttpConstants.DEBUG) {
			Logger.d(TAG, request.method() + " " + request.url());
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(callback, reqId, null, false, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				String body = null;
				boolean success = false;
				IOException error = null;
				try {
					// The body is read even for error codes, so onResponseInBackground gets the
					// server's error text; success stays false if reading throws.
					body = response.body().string();
					success = response.isSuccessful();
					if (!success) {
						// For example, a 404 gives the body text, success false and an IOException
						// reading HTTP 404.
						error = new IOException("HTTP " + response.code());
					}
				} catch (IOException e) {
					error = e;
				} finally {
					// Closing releases the connection whether or not the body was read.
					response.close();
				}
				deliver(callback, reqId, body, success, error);
			}
		});
	}

	/**
	 * 同步请求，成功时返回服务器返回的内容，否则抛出IOException。
	 */
	public String execute(RequestEntity req) throws IOException {
		Request request = ((RequestEntityImpl) req).buildRequest();
		if (HttpConstants.DEBUG) {
			Logger.d(TAG, request.method() + " " + request.url());
		}
		Response response = client.newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			return response.body().string();
		} finally {
			response.close();
		}
	}

	private <T> void deliver(final RequestCallback<T> callback, final Object reqId, String body,
			final boolean success, final IOException error) {
		if (callback == null) {
			return;
		}
		T r = null;
		try {
			r = callback.onResponseInBackground(body, reqId, success, error);
		} catch (Throwable e) {
			// Catching Throwable keeps a parser error from ending the OkHttp thread and from
			// skipping the main-thread callbacks.
			e.printStackTrace();
		}
		final T result = r;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RequestCallback2<T> callback2 = callback instanceof RequestCallback2 ? (RequestCallback2<T>) callback : null;
				if (callback2 != null) {
					callback2.beforeResult(result, reqId);
				}
				try {
					if (success) {
						callback.onResult(result, reqId);
					} else {
						callback.onFailure(error, reqId);
					}
				} finally {
					// Inside finally, so afterResult runs even when onResult or onFailure throws.
					if (callback2 != null) {
						callback2.afterResult(result, reqId);
					}
				}
			}
		});
	}
}
