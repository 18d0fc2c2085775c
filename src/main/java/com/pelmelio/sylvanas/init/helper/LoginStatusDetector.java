/*
 * Reads the stored login flag. When the flag is not "Y", it opens the not-logged-in screen with a
 * bottom-to-top animation, records the source as "secLogin" and calls the activity stack's
 * clearBefore; the return value tells the caller whether to continue.
 */
package com.pelmelio.sylvanas.init.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;

/** 登录状态检测：检测用户是否登录，如果登录，继续原页面跳转，
  * 如果未登录就跳到主登录界面 */
public class LoginStatusDetector {
	private final static String TAG = LoginStatusDetector.class.getSimpleName();
	/** Activity页面登录状态检测
	  * @return boolean型标志：true代表已经登录，false还未登录（跳转至登录） */
	public static boolean checkLoginStatus(Activity context) {
		boolean isLogin = false;
		// Only the exact value "Y" counts as logged in; any other stored value takes the login
		// path.
		if (!SharedPreferencesUtils.getUserInfoPreferences(context, "login_status").equals("Y")) {
			Log.d(TAG, "用户未登录，跳转登录页面...");
			Intent intentToLogin = new Intent(context, NotLoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("wxSource", "secLogin");
			// The source tag is written both into the intent extras and into cache preferences.
			SharedPreferencesUtils.setCachePreferences(context, "wxSource", "secLogin");
			intentToLogin.putExtras(bundle);
			context.startActivity(intentToLogin);
			// Android applies a pending transition only when it is called right after
			// startActivity, so this line must stay directly after the start.
			context.overridePendingTransition(R.anim.activity_open_bottomtoup, 0);
			ActivityStack cache = ActivityStack.getInstance();
			cache.clearBefore();
		} else {
			isLogin = true;
		}
		return isLogin;
	}
}
