/*
 * String helpers for null handling, full-width to half-width conversion, quoting HTML text with
 * colored marks, and truncation.
 */
package com.pelmelio.sylvanas.common.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.pelmelio.sylvanas.R;

/**
 * 字符串工具
 */
public class StringUtils {

	public static String nullStrToEmpty(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static boolean isEmpty(String str) {
		// Whitespace counts as content here: "  " is not empty, although isBlank reports it as
		// blank.
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 全角转半角
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Character 12288 becomes a plain space. Characters strictly between 65280 and 65375
			// move down by 65248, so 65281 becomes 33; all other characters are kept.
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 内容(HTML)前后加上红色双引号
	 */
	public static CharSequence addDoubleQuotationMarks(String content,
			Context context) {
		int color = context.getResources().getColor(R.color.red_light);
		SpannableStringBuilder ssb = new SpannableStringBuilder("“");
		// EXCLUSIVE_EXCLUSIVE keeps the red span on the opening mark only, so the HTML text
		// appended after it keeps its own styling.
		ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(Html.fromHtml(content));
		SpannableString tail = new SpannableString("”");
		tail.setSpan(new ForegroundColorSpan(color), 0, tail.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(tail);
		return ssb;
	}

	/**
	 * 超过length个字符时截断并加"..."
	 */
	public static String dotAfterLength(String str, int length) {
		// A null input comes back as null. The cut counts UTF-16 chars, so ("abcdef", 3) gives
		// "abc..." and the result is up to three chars longer than length.
		if (str == null || str.length() <= length) {
			return str;
		}
		return str.substring(0, length) + "...";
	}
}
