/*
 * Uses the decor view's window token, so the keyboard is hidden whichever view in the window has
 * focus; flag 0 requests no extra hide options.
 */
package com.pelmelio.sylvanas.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 窗口工具
 */
public class WindowUtils {

	// 隐藏软键盘
	public static void hideSoftInputFromWindow(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}
}
