/*
 * matches must cover the whole string, so "+86…" or numbers with spaces are rejected.
 */
package com.pelmelio.sylvanas.common.utils;

/**
 * 输入校验
 */
public class ValidateUtils {

	// 大陆手机号: 1开头的11位数字
	public static boolean validatePhoneNumber(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
