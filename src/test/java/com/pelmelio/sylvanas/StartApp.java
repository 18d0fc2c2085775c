/*
 * Walks the first-start path: waits for the splash screen, jumps to the last guide page and clicks
 * it, then picks male to reach IndexActivity, printing describe at each stage. It has no
 * assertions; a waitFor that times out is its only way to fail.
 */
package com.pelmelio.sylvanas;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelmelio.sylvanas.init.activity.IndexActivity;
import com.pelmelio.sylvanas.init.activity.SplashActivity;
import com.pelmelio.sylvanas.init.activity.StartActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the launcher activity with the stand-in server running, follows the
 * activities the app starts, and prints each screen that shows. On a first start it goes through the
 * guide pages and picks a gender, as a new user does, to reach the main screen. Not part of the test run.
 */
public class StartApp extends AppTest {
	@Test
	public void start() {
		screens.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity_.class));
		SplashActivity splash = screens.waitFor(SplashActivity.class);
		System.out.println("==== " + screens.describe() + " (3 guide pages)");
		ViewPager pages = (ViewPager) splash.findViewById(R.id.vpSplash);
		// Jumps straight to index 2, the last of the three guide pages, before child 2 is clicked.
		pages.setCurrentItem(2);
		pages.getChildAt(2).performClick();
		// A fixed settle rather than a wait, since the gender choice appears on the same
		// SplashActivity.
		screens.settle(1500);
		System.out.println("==== " + screens.describe() + " (gender choice)");
		splash.findViewById(R.id.ivMale).performClick();
		screens.waitFor(IndexActivity.class);
		screens.settle(1000);
		System.out.println("==== " + screens.describe());
	}
}
