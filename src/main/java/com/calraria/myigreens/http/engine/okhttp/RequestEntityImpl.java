/*
 * Collects a request's method, url, parameters, headers and files, and turns them into an OkHttp
 * Request only in buildRequest, which HttpEngine calls when the request is sent. enqueue and
 * execute hand this object to the shared HttpEngine.
 */
package com.calraria.myigreens.http.engine.okhttp;

import com.calraria.myigreens.http.engine.HttpEngine;
import com.calraria.myigreens.http.engine.RequestCallback;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 基于OKHTTP的请求。GET的参数放在url上，POST的参数放在表单里（有文件时为multipart），
 * POST_JSON的参数转成json作为请求体。
 */
public class RequestEntityImpl implements RequestEntity {
	private Method method = Method.GET;
	private String url;
	/**
	 * Pairs of name and value in insertion order; duplicate names are kept as separate entries.
	 */
	private final List<String[]> queries = new ArrayList<>();
	private final List<String[]> headers = new ArrayList<>();
	/**
	 * Each entry is a part name, a file path and a MIME type.
	 */
	private final List<String[]> files = new ArrayList<>();

	public RequestEntityImpl() {

	}

	@Override
	public void setMethod(Method method) {
		this.method = method;
	}

	@Override
	public Method getMethod() {
		return method;
	}

	@Override
	public void setAction(String baseUrl, String action) {
		// Plain concatenation, so either baseUrl must end with the slash between them or action
		// must start with it.
		this.url = baseUrl + action;
	}

	@Override
	public void setAction(String fullUrl) {
		this.url = fullUrl;
	}

	@Override
	public void addQuery(String key, Object value) {
		if (value != null) {
			// For example, addQuery("page", 2) stores "2", and a null value adds nothing.
			queries.add(new String[]{key, String.valueOf(value)});
		}
	}

	@Override
	public void addReqeustHeader(String key, String value) {
		if (value != null) {
			headers.add(new String[]{key, value});
		}
	}

	@Override
	public void addFile(String partName, String filePath, String mimeType) {
		files.add(new String[]{partName, filePath, mimeType});
	}

	@Override
	public <T> void enqueue(RequestCallback<T> callback) {
		enqueue(null, callback);
	}

	@Override
	public <T> void enqueue(Object reqId, RequestCallback<T> callback) {
		HttpEngine.getInstance().enqueue(this, reqId, callback);
	}

	@Override
	public String execute() throws IOException {
		return HttpEngine.getInstance().execute(this);
	}

	/**
	 * 转成OKHTTP的请求，url无效时抛出IOException。
	 */
	public Request buildRequest() throws IOException {
		// HttpUrl.parse returns null for a url it cannot parse, such as one without an http or
		// https scheme.
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		if (httpUrl == null) {
			throw new IOException("invalid url: " + url);
		}
		Request.Builder builder = new Request.Builder();
		if (method == Method.GET) {
			HttpUrl.Builder ub = httpUrl.newBuilder();
			for (String[] q : queries) {
				// Added to any query the url already has, without replacing it.
				ub.addQueryParameter(q[0], q[1]);
			}
			builder.url(ub.build()).get();
		} else if (method == Method.POST_JSON) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (String[] q : queries) {
				// Values were stored as strings, so they go into the map as strings; a repeated
				// key keeps only its last value.
				map.put(q[0], q[1]);
			}
			// Files are not sent with POST_JSON.
			builder.url(httpUrl).post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), Json.toJson(map)));
		} else if (files.isEmpty()) {
			FormBody.Builder fb = new FormBody.Builder();
			for (String[] q : queries) {
				fb.add(q[0], q[1]);
			}
			builder.url(httpUrl).post(fb.build());
		} else {
			// FORM sets the multipart/form-data content type used for uploads.
			MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (String[] q : queries) {
				mb.addFormDataPart(q[0], q[1]);
			}
			for (String[] f : files) {
				File file = new File(f[1]);
				// The file's own name becomes the uploaded filename; OkHttp reads the file when it
				// writes the body, not here.
				mb.addFormDataPart(f[0], file.getName(), RequestBody.create(MediaType.parse(f[2]), file));
			}
			builder.url(httpUrl).post(mb.build());
		}
		// addHeader keeps repeated names as separate headers instead of replacing them.
		for (String[] h : headers) {
			builder.addHeader(h[0], h[1]);
		}
		return builder.build();
	}
}
