/*
 * Converts between dp and px and reads screen sizes from the context's DisplayMetrics, where
 * density is the number of px per dp. The dp screen size is truncated, while the single-value
 * conversions round.
 */
package com.pelmelio.sylvanas.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at
		// density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// {宽, 高}, 单位px
	public static int[] getScreenWHpx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	// {宽, 高}, 单位dp
	public static int[] getScreenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Plain truncation: at density 3.0, 1080 px gives 360 dp and 1081 px still gives 360.
		return new int[] { (int) (dm.widthPixels / dm.density),
				(int) (dm.heightPixels / dm.density) };
	}

	// 状态栏高度, 单位px
	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimen, and the height is then
		// reported as 0.
		return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
	}
}
