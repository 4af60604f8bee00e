/*
 * Wraps one shared Gson instance, so all JSON reading and writing in the app uses the same
 * settings. Both parse overloads end in the Type version, which turns any parse error into null.
 */
package com.calraria.myigreens.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The one Gson parser of the app. A null, empty or malformed input gives null.
 */
public final class Json {

	private static final Gson GSON = new Gson();

	private Json() {
	}

	public static <T> T parse(String json, Class<T> clz) {
		// The cast picks the Type overload. Without it this call would resolve to this same
		// method.
		return parse(json, (Type) clz);
	}

	public static <T> T parse(String json, Type type) {
		if (json == null || json.length() == 0)
			return null;
		try {
			return GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String toJson(Object o) {
		return GSON.toJson(o);
	}

}
