/*
 * Converts a raw request-parameter map into name/value pairs for HTTP calls. Keys and values
 * become strings through String.valueOf, and pairs follow the map's iteration order.
 */
package com.pelmelio.sylvanas.common.async;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 异步请求工具
 */
public class AsyncUtils {

	/**
	 * 请求参数Map转为参数列表, null值不加入
	 */
	public static List<BasicNameValuePair> mapToNameValuePairList(Map map) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// A null map gives an empty list instead of failing.
		if (map == null) {
			return list;
		}
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			if (value != null) {
				list.add(new BasicNameValuePair(String.valueOf(key), String.valueOf(value)));
			}
		}
		return list;
	}
}
