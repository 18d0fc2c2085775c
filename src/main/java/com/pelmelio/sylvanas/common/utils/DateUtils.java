/*
 * Converts between strings and Dates with a new SimpleDateFormat on every call, so no formatter
 * instance is shared between callers. Parsing failures become null, and getDateFormatStr relies on
 * that null to fall back to the input text.
 */
package com.pelmelio.sylvanas.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	// 无法解析时返回null
	public static Date str2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	// date为null时返回""
	public static String date2Str(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"转为显示用的"yyyy-MM-dd HH:mm"; 无法解析时原样返回
	 */
	public static String getDateFormatStr(String createTime) {
		Date date = str2Date(createTime, "yyyy-MM-dd HH:mm:ss");
		// For example "…12:34:56" in the first pattern becomes "…12:34": the seconds are dropped;
		// text that does not parse is shown unchanged.
		return date == null ? createTime : date2Str(date, "yyyy-MM-dd HH:mm");
	}
}
