/*
 * Returns the platform ANDROID_ID when it is non-empty. Otherwise it uses a random UUID kept under
 * "device_id" in the cache preferences; logout does not clear that store, so the same UUID
 * survives logout.
 */
package com.pelmelio.sylvanas.common.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息
 */
public class PhoneUtils {

	/**
	 * 设备id: ANDROID_ID; 没有时生成一个并存入缓存, 之后不变
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!StringUtils.isEmpty(id)) {
			return id;
		}
		id = SharedPreferencesUtils.getCachePreferences(context, "device_id");
		if (id.equals("")) {
			id = UUID.randomUUID().toString();
			SharedPreferencesUtils.setCachePreferences(context, "device_id", id);
		}
		return id;
	}
}
