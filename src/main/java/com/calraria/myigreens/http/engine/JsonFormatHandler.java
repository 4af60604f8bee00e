/*
 * Contract for turning a map of field names to values into JSON text.
 */
package com.calraria.myigreens.http.engine;

import java.util.Map;

public interface JsonFormatHandler {
	public String toJson(Map<String, Object> jsonMap);
}
