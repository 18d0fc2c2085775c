/*
 * Wraps two private SharedPreferences files. "user_info" holds login data and "cache" holds
 * lasting values such as the device_id used by PhoneUtils. Every value is a string, and a missing
 * key reads as "". Every write uses commit, which writes to disk before it returns.
 */
package com.pelmelio.sylvanas.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 两个存储: 用户信息(退出登录时清空)和缓存(不清空)
 */
public class SharedPreferencesUtils {

	private static final String USER_INFO = "user_info";
	private static final String CACHE = "cache";

	private static SharedPreferences userInfo(Context context) {
		return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
	}

	public static String getUserInfoPreferences(Context context, String key) {
		return userInfo(context).getString(key, "");
	}

	public static void setUserInfoPreferences(Context context, String key,
			String value) {
		userInfo(context).edit().putString(key, value).commit();
	}

	// 登录成功后保存用户信息
	public static void saveUserInfoPreferences(Context context, String token,
			Map user, String itpAuthToken) {
		// The user map comes from Gson, where numbers are Doubles, so an id of 12.0 is stored as
		// "12". Missing fields are stored as "". IndexActivity treats login_status "Y" as logged
		// in.
		userInfo(context).edit().putString("token", token)
				.putString("login_status", "Y")
				.putString("id", NullUtils.doubleStrToIntStr(user.get("id")))
				.putString("username", NullUtils.null2String(user.get("username")))
				.putString("avatar", NullUtils.null2String(user.get("avatar")))
				.putString("phone", NullUtils.null2String(user.get("phone")))
				.putString("itp_auth_token", itpAuthToken).commit();
	}

	// 退出登录: 清空用户信息, 引导页选择的性别保留
	public static void clearUserInfoPreferences(Context context) {
		// Read the gender before clearing. The Editor applies clear() before any put in the same
		// commit, so the gender put back here survives the clear.
		String gender = getSplashGender(context);
		userInfo(context).edit().clear().putString("genderSplash", gender).commit();
	}

	/**
	 * Gives callers the cache store itself, for reads or edits that the string helpers do not
	 * cover.
	 */
	public static SharedPreferences getCachePreferences(Context context) {
		return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
	}

	public static String getCachePreferences(Context context, String key) {
		return getCachePreferences(context).getString(key, "");
	}

	public static void setCachePreferences(Context context, String key,
			String value) {
		getCachePreferences(context).edit().putString(key, value).commit();
	}

	// 引导页选择的性别: "1"男, "0"女, 未选为""
	public static String getSplashGender(Context context) {
		return getUserInfoPreferences(context, "genderSplash");
	}
}
