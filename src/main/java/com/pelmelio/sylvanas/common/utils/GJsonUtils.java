/*
 * Turns JSON text into a raw Map with Gson, and never returns null. A null or empty input, for
 * which Gson returns null, gives a new empty HashMap, and so does malformed JSON or a top-level
 * array.
 */
package com.pelmelio.sylvanas.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson解析: 对象为Map, 数组为List, 数字为Double
 */
public class GJsonUtils {

	// 解析失败返回空Map
	public static Map jsonToMap(String json) {
		try {
			Map map = new Gson().fromJson(json, Map.class);
			return map == null ? new HashMap() : map;
		} catch (JsonParseException e) {
			return new HashMap();
		}
	}
}
