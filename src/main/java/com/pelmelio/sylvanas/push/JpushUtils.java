/*
 * Sets or clears the JPush alias for this device; both calls share one callback that only logs the
 * alias and response code.
 */
package com.pelmelio.sylvanas.push;

import android.content.Context;
import android.util.Log;

import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送别名
 */
public class JpushUtils {
	private static final String TAG = JpushUtils.class.getSimpleName();

	private static final TagAliasCallback callback = new TagAliasCallback() {
		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			Log.d(TAG, "设置别名[" + alias + "]返回[" + responseCode + "]");
		}
	};

	/**
	 * 以登录用户id为别名，未登录时为空
	 */
	public static void setAlias(Context context) {
		// The alias is the "id" read from the user preferences, so call this after the login state
		// has been saved there; clearAlias passes an empty alias instead.
		JPushInterface.setAlias(context, SharedPreferencesUtils.getUserInfoPreferences(context, "id"), callback);
	}

	/**
	 * 清除别名
	 */
	public static void clearAlias(Context context) {
		JPushInterface.setAlias(context, "", callback);
	}
}
