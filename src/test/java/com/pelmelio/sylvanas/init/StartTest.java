/*
 * Start-up flow tests that launch StartActivity_ against the stub server. It first asks the server
 * for the latest version; an offered update is shown as a dialog, a forced one downloads and hands
 * the file to the installer. On a first start the app then shows the SplashActivity guide, where
 * picking a gender leads to IndexActivity with its three tabs. Later starts go straight to
 * IndexActivity, even when the guide was left before a gender was picked.
 */
package com.pelmelio.sylvanas.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.fragment.NotLoggedinFragment;
import com.pelmelio.sylvanas.init.activity.IndexActivity;
import com.pelmelio.sylvanas.init.activity.SplashActivity;
import com.pelmelio.sylvanas.init.activity.StartActivity;
import com.pelmelio.sylvanas.init.activity.StartActivity_;
import com.pelmelio.sylvanas.item.fragment.FancyFragment;
import com.pelmelio.sylvanas.pick.fragment.PickFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	private void start() {
		screens.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity_.class));
	}

	/**
	 * Adds version 2.0 (number 2) to the stub's versions, which the tests below expect to be
	 * offered as an update. force decides whether the dialog may be declined.
	 */
	private void addVersion(boolean force) {
		JsonObject v = new JsonObject();
		v.addProperty("version", "2.0");
		v.addProperty("vnumber", 2);
		v.addProperty("force", force);
		v.addProperty("desc_zh", "新的礼物推荐");
		v.addProperty("desc_en", "New picks");
		v.addProperty("file", "sylvanas-2.0.apk");
		server.state.list("versions").add(v);
	}

	/**
	 * The dialog must show the Chinese description given in addVersion.
	 */
	private AlertDialog updateDialog() throws Exception {
		screens.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(screens.describe().contains("新的礼物推荐"));
		return dialog;
	}

	@Test
	public void firstStartGuidesToGenderThenMainScreenAndLaterStartsGoStraightThere() {
		start();
		SplashActivity splash = screens.waitFor(SplashActivity.class);
		ViewPager pages = (ViewPager) splash.findViewById(R.id.vpSplash);
		assertEquals(3, pages.getAdapter().getCount());
		// Moves to the last of the three guide pages. Tapping it leads on to the gender choice,
		// and the settle gives that time to appear.
		pages.setCurrentItem(2);
		pages.getChildAt(2).performClick();
		screens.settle(1500);
		splash.findViewById(R.id.ivFemale).performClick();
		IndexActivity index = screens.waitFor(IndexActivity.class);
		// Picking female saves the guide gender "0".
		assertEquals("0", com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils.getSplashGender(index));
		assertTrue(index.getFragmentManager().findFragmentByTag("FANCY") instanceof FancyFragment);
		assertEquals(3, index.llMenubar.getChildCount());
		assertEquals(View.VISIBLE, index.llMenubar.getVisibility());

		// Tapping PICK and MINE shows those tabs; logged out, MINE is the not-logged-in page.
		index.llMenubar.findViewWithTag("PICK").performClick();
		screens.settle(200);
		assertTrue(index.getFragmentManager().findFragmentByTag("PICK").isVisible());
		assertTrue(index.getFragmentManager().findFragmentByTag("PICK") instanceof PickFragment);
		index.llMenubar.findViewWithTag("MINE").performClick();
		screens.settle(200);
		assertTrue(index.getFragmentManager().findFragmentByTag("MINE") instanceof NotLoggedinFragment);
		assertTrue(index.getFragmentManager().findFragmentByTag("MINE").isVisible());
		assertTrue(!index.getFragmentManager().findFragmentByTag("PICK").isVisible());

		// Once the guide is done, a second start opens the main screen directly.
		start();
		assertNotNull(screens.waitFor(IndexActivity.class));
	}

	@Test
	public void startLeftBeforeAGenderGivesThePickTabTheDefaultMaleTags() throws Exception {
		start();
		// Leaves the guide before a gender is picked. The next start still opens the main screen,
		// and PICK falls back to the male tags.
		screens.waitFor(SplashActivity.class).onBackPressed();
		start();
		IndexActivity index = screens.waitFor(IndexActivity.class);
		index.llMenubar.findViewWithTag("PICK").performClick();
		// Waits until the tag view exists and is fully shown (alpha 1), and only then reads the
		// screen text.
		screens.waitUntil("the tags", () -> index.findViewById(R.id.tv43) != null && index.findViewById(R.id.tv43).getAlpha() == 1);
		assertTrue(screens.describe().contains("女朋友"));
	}

	@Test
	public void forcedUpdateDownloadsOpensTheInstallerAndCloses() throws Exception {
		addVersion(true);
		start();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screens.waitUntil("the installer", () -> !screens.outside.isEmpty());
		Intent install = screens.outside.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file at the installer intent's path must hold all 16 * 1024 bytes.
		assertTrue(new java.io.File(install.getData().getPath()).length() == 16 * 1024);
		screens.settle(500);
		// After a forced update, StartActivity is closed and no longer found.
		assertEquals(null, screens.find(StartActivity.class));
	}

	@Test
	public void optionalUpdateCanBeDeclinedAndTheAppGoesOn() throws Exception {
		addVersion(false);
		start();
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		screens.waitFor(SplashActivity.class);
	}

	@Test
	public void anUpdateAnswerWithNoDataLetsTheAppGoOn() {
		// The version route answers with no data, and start-up must carry on to the guide.
		server.route("/api/version/android/update", req -> null);
		start();
		screens.waitFor(SplashActivity.class);
	}
}
