/*
 * Converts between JSON text and objects of a given class, with a new Gson for each call.
 * readJson2Entity returns null both for malformed JSON and for null or empty input.
 */
package com.pelmelio.sylvanas.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON与实体互转
 */
public class JSONUtils {

	// 解析失败返回null
	public static <T> T readJson2Entity(String json, Class<T> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String writeEntity2JSON(Object obj) {
		return new Gson().toJson(obj);
	}
}
