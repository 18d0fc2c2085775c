/*
 * Robolectric checks of three common helpers: turning Gson-parsed numbers into id strings, saving
 * and clearing the logged-in user's preferences, and ActivityStack's clearBefore.
 */
package com.pelmelio.sylvanas.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.utils.GJsonUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void doubleStrToIntStrTurnsGsonNumbersIntoIdStrings() {
		// Gson parses untyped JSON numbers into doubles, so code arrives as 0.0 and id as
		// 1.2345678901E10. Both must come back as plain integer strings.
		Map res = GJsonUtils.jsonToMap("{\"code\":0,\"id\":12345678901}");
		assertEquals("0", NullUtils.doubleStrToIntStr(res.get("code")));
		assertEquals("12345678901", NullUtils.doubleStrToIntStr(res.get("id")));
		// A string that is not a number is returned unchanged, and null becomes the empty string.
		assertEquals("nativeError", NullUtils.doubleStrToIntStr("nativeError"));
		assertEquals("", NullUtils.doubleStrToIntStr(null));
	}

	@Test
	public void loginStateIsSavedFromTheUserMapAndClearedWhileTheCacheAndGenderStay() {
		Context ctx = RuntimeEnvironment.getApplication();
		Map login = (Map) GJsonUtils.jsonToMap("{\"data\":{\"user\":{\"id\":42,\"username\":\"小林\",\"avatar\":\"http://img.example/a.png\"}}}").get("data");
		// The token, the user map from the login answer and a third value are saved together. The
		// checks below show login_status becomes "Y" and the id is stored as "42".
		SharedPreferencesUtils.saveUserInfoPreferences(ctx, "tok", (Map) login.get("user"), "itp");
		SharedPreferencesUtils.setCachePreferences(ctx, "wxSource", "secLogin");
		SharedPreferencesUtils.setUserInfoPreferences(ctx, "genderSplash", "0");
		assertEquals("Y", SharedPreferencesUtils.getUserInfoPreferences(ctx, "login_status"));
		assertEquals("42", SharedPreferencesUtils.getUserInfoPreferences(ctx, "id"));
		assertEquals("小林", SharedPreferencesUtils.getUserInfoPreferences(ctx, "username"));
		assertEquals("tok", SharedPreferencesUtils.getUserInfoPreferences(ctx, "token"));

		// Clearing resets the user keys, which then read as empty. The cache preference set above
		// must survive it.
		SharedPreferencesUtils.clearUserInfoPreferences(ctx);
		assertEquals("", SharedPreferencesUtils.getUserInfoPreferences(ctx, "login_status"));
		assertEquals("", SharedPreferencesUtils.getUserInfoPreferences(ctx, "token"));
		assertEquals("secLogin", SharedPreferencesUtils.getCachePreferences(ctx, "wxSource"));
		// The gender picked on the guide page is not the account's: it stays.
		assertEquals("0", SharedPreferencesUtils.getSplashGender(ctx));
	}

	@Test
	public void clearBeforeForgetsActivitiesThatCloseAllWouldFinish() {
		// Both activities are created but never finished by the test, so isFinishing() below shows
		// what closeAll did.
		Activity origin = Robolectric.buildActivity(Activity.class).create().get();
		Activity login = Robolectric.buildActivity(Activity.class).create().get();
		ActivityStack stack = ActivityStack.getInstance();
		stack.addActivity(origin);
		// clearBefore drops everything already on the stack. closeAll then finishes only the login
		// activity added after it, and the origin is left running.
		stack.clearBefore();
		stack.addActivity(login);
		stack.closeAll();
		assertFalse(origin.isFinishing());
		assertTrue(login.isFinishing());
	}
}
