/*
 * A null or any value other than "1" or "2" falls through to the empty string.
 */
package com.pelmelio.sylvanas.common.utils;

/**
 * 键值转换
 */
public class KeyUtils {

	// 微信性别(1男, 2女, 0未知) => 天频性别("1"男, "0"女, 未知为"")
	public static String convertWeChatSex(String sex) {
		if ("1".equals(sex)) {
			return "1";
		}
		return "2".equals(sex) ? "0" : "";
	}
}
