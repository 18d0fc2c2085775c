/*
 * Reports the first call after install using a cached preference flag. The first call stores "n"
 * and returns true, and every later call finds "n" and returns false.
 */
package com.pelmelio.sylvanas.common.statistics;

import android.content.Context;

import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;

/**
 * 统计事件
 */
public class UMengEvent {

	/**
	 * 是否首次安装: 每次安装只返回一次true
	 */
	public static boolean firstInstall(Context context) {
		if (SharedPreferencesUtils.getCachePreferences(context, "FIRST_INSTALL").equals("n")) {
			return false;
		}
		SharedPreferencesUtils.setCachePreferences(context, "FIRST_INSTALL", "n");
		return true;
	}
}
