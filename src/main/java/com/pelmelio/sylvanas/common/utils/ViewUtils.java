/*
 * setAutoLinkMask only affects text set later, so addLinks is also needed to turn addresses
 * already shown into links.
 */
package com.pelmelio.sylvanas.common.utils;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * View工具
 */
public class ViewUtils {

	/**
	 * 网址可点击: 当前文字立即生效, 之后setText的文字也生效
	 */
	public static void setAutoLinkMask(TextView tv, Context context) {
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		Linkify.addLinks(tv, Linkify.WEB_URLS);
	}
}
