/*
 * Turns possibly-null values from parsed JSON into strings and numbers, with "" or 0 as the
 * fallback.
 */
package com.pelmelio.sylvanas.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 空值转换工具
 */
public class NullUtils {

	public static String null2String(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * Gson把数字解析为Double: 0.0 -> "0", 1.2345678E7 -> "12345678".
	 * 非数字(如token)原样返回, null返回"".
	 */
	public static String doubleStrToIntStr(Object obj) {
		String str = null2String(obj);
		if ((str.contains(".") || str.contains("E"))
				&& str.matches("-?\\d+(\\.\\d+)?(E-?\\d+)?")) {
			// DOWN truncates toward zero, so "-2.7" gives "-2". Strings with no dot or E never
			// reach BigDecimal, so "007" stays "007".
			return new BigDecimal(str).setScale(0, RoundingMode.DOWN).toPlainString();
		}
		return str;
	}

	// null或非数字返回0
	public static int null2Zero(Object obj) {
		// The cast truncates, so "3.9" gives 3, and values beyond the int range are clamped to
		// Integer.MIN_VALUE or MAX_VALUE.
		return (int) null2DoubleZero(obj);
	}

	// null或非数字返回0
	public static double null2DoubleZero(Object obj) {
		try {
			return Double.parseDouble(null2String(obj).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
