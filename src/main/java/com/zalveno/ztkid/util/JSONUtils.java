package com.zalveno.ztkid.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON helpers over Gson. Parsed into a Map, every JSON number becomes a Double.
 */
public class JSONUtils {

	private static final Gson gson = new Gson();

	/**
	 * Parses json into an instance of clazz. Null or text that is not JSON (such as "timeout")
	 * gives null.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			Mlog.e("JSONUtils: not JSON: " + json);
			return null;
		}
	}
}
