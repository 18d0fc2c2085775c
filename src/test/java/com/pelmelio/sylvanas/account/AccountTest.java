/*
 * Robolectric tests that drive the account screens against the stub API server: the MINE tab
 * logged out and in, password login, three-step sign-up with an SMS code, refused WeChat logins,
 * settings, gender and profile changes, level and income, and the friend lists. Each test first
 * calls mine(), which starts the main screen and stores it in index; mineFragment() and the login
 * helper read that field, so they only work after mine(). Progress is awaited with the inherited
 * screens helper, and results are checked in three places: the screen text from
 * screens.describe(), the stub's server.state, and the user-info preferences read by pref().
 */
package com.pelmelio.sylvanas.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.activity.FriendAccountActivity;
import com.pelmelio.sylvanas.account.activity.FriendListActivity;
import com.pelmelio.sylvanas.account.activity.LevelAndIncomeActivity;
import com.pelmelio.sylvanas.account.activity.LoginActivity;
import com.pelmelio.sylvanas.account.activity.ModifyGenderActivity;
import com.pelmelio.sylvanas.account.activity.PersonalProfileActivity;
import com.pelmelio.sylvanas.account.activity.SettingsActivity;
import com.pelmelio.sylvanas.account.activity.SignUpCfmActivity;
import com.pelmelio.sylvanas.account.activity.SignUpIndexActivity;
import com.pelmelio.sylvanas.account.fragment.AccountFragment;
import com.pelmelio.sylvanas.account.fragment.NotLoggedinFragment;
import com.pelmelio.sylvanas.common.utils.PhoneUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.activity.IndexActivity;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.activity.InternalWebViewActivity;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;
import com.pelmelio.sylvanas.init.helper.LoginStatusDetector;
import com.pelmelio.sylvanas.item.activity.ItemListActivity;
import com.pelmelio.sylvanas.item.activity.TopicListActivity;
import com.pelmelio.sylvanas.message.activity.MessageListActivity;
import com.pelmelio.sylvanas.message.activity.PrivateMessageListActivity;
import com.pelmelio.sylvanas.order.activity.AddressListActivity;
import com.pelmelio.sylvanas.order.activity.OrderManagerActivity;
import com.pelmelio.sylvanas.stub.ApiServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * The main screen started by mine(). It stays null until mine() runs, so mineFragment() would
	 * throw NullPointerException if called first.
	 */
	private IndexActivity index;

	// The app as StartActivity opens it, on the MINE tab; returns the MINE page's view.
	private View mine() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity_.class);
		index = (IndexActivity) screens.start(intent.putExtra("intentCode", "justStart"));
		// The MINE tab is found by its tag in the menu bar. The settle gives the fragment switch
		// time to take effect before its view is read.
		index.llMenubar.findViewWithTag("MINE").performClick();
		screens.settle(300);
		return mineFragment().getView();
	}

	/**
	 * The fragment is looked up by tag on every call and never kept. Logging in or out puts a
	 * different fragment under the same "MINE" tag: a NotLoggedinFragment or an AccountFragment.
	 */
	private Fragment mineFragment() {
		return index.getFragmentManager().findFragmentByTag("MINE");
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast is compared. If a later toast replaces the expected one before the
	 * check, the wait does not see it.
	 */
	private void toast(String text) throws Exception {
		screens.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String pref(String key) {
		return SharedPreferencesUtils.getUserInfoPreferences(RuntimeEnvironment.getApplication(), key);
	}

	/**
	 * Presses back on whichever activity is on top, then waits until an activity of the given
	 * class is on top and returns it.
	 */
	private <T extends Activity> T back(Class<T> to) {
		screens.top().onBackPressed();
		return screens.waitFor(to);
	}

	// The main screen asks for a login; meimei logs in and is back on the asking screen.
	private void logInAskedForByTheMainScreen() throws Exception {
		// Asking for the login status from the main screen while logged out opens
		// NotLoginActivity. The login that follows must come back to this caller.
		LoginStatusDetector.checkLoginStatus(index);
		tap(screens.waitFor(NotLoginActivity.class), R.id.bnLogin);
		LoginActivity login = screens.waitFor(LoginActivity.class);
		type(login, R.id.etUsername, "meimei");
		type(login, R.id.etPass, "123456");
		tap(login, R.id.bnLogin);
		// Compared by identity, so the check only passes if the same IndexActivity instance comes
		// back to the top, not a newly started one.
		screens.waitUntil("back on the asking screen", () -> screens.top() == index);
	}

	@Test
	public void mineTabLoggedOutShowsLoginSignUpAndWeChat() {
		mine();
		assertTrue(mineFragment() instanceof NotLoggedinFragment);
		String shown = screens.describe();
		assertTrue(shown, shown.contains("登录") && shown.contains("注册") && shown.contains("微信登录"));
	}

	@Test
	public void logInWithPasswordReturnsToMineLoggedIn() throws Exception {
		mine().findViewById(R.id.bnLogin).performClick();
		LoginActivity login = screens.waitFor(LoginActivity.class);
		type(login, R.id.etUsername, "xiaolin");
		type(login, R.id.etPass, "12345");
		// The five-character password "12345" is refused in the app with the "请输入密码" toast. The
		// wrong six-character password below reaches the server and is refused there.
		tap(login, R.id.bnLogin);
		toast("请输入密码");
		type(login, R.id.etPass, "654321");
		tap(login, R.id.bnLogin);
		toast("用户名或密码错误");
		type(login, R.id.etPass, "123456");
		tap(login, R.id.bnLogin);
		screens.waitFor(IndexActivity.class);
		screens.waitUntil("the account page", () -> mineFragment() instanceof AccountFragment);
		assertTrue(screens.describe().contains("xiaolin"));
		// "1" is xiaolin's user id, and it becomes the push alias.
		assertEquals("1", JPushInterface.getAlias());
		// The stub's tokens map, keyed by the token saved in the preferences, must map to user 1.
		// This proves the stored token is the one the server issued to xiaolin.
		assertEquals(1, server.state.map("tokens").get(pref("token")).getAsInt());
	}

	@Test
	public void logInAskedForByAScreenReturnsToThatScreen() throws Exception {
		mine();
		logInAskedForByTheMainScreen();
		// "2" is meimei's id, which is now saved for the logged-in user.
		assertEquals("2", pref("id"));
	}

	@Test
	public void signUpInThreeStepsLogsTheNewUserIn() throws Exception {
		mine().findViewById(R.id.bnSignUp).performClick();
		SignUpIndexActivity sign = screens.waitFor(SignUpIndexActivity.class);
		// A seven-digit number is refused before any SMS is requested. The eleven-digit one below
		// gets the "验证码已发送" toast.
		type(sign, R.id.etPhone, "1390000");
		tap(sign, R.id.tvSendMsg);
		toast("请输入正确的手机号");
		type(sign, R.id.etPhone, "13900000000");
		tap(sign, R.id.tvSendMsg);
		toast("验证码已发送");
		// Reads the code the stub stored for this device, looked up by the device id from
		// PhoneUtils.
		String code = server.state.map("sms").getAsJsonObject(PhoneUtils.getDeviceId(sign)).get("code").getAsString();
		// Types a code that is sure to be wrong: 111111 if the real code happens to be 000000,
		// otherwise 000000.
		type(sign, R.id.etCode, code.equals("000000") ? "111111" : "000000");
		tap(sign, R.id.bnNext);
		toast("验证码错误");
		type(sign, R.id.etCode, code);
		tap(sign, R.id.bnNext);
		SignUpCfmActivity cfm = screens.waitFor(SignUpCfmActivity.class);
		type(cfm, R.id.etUsername, "xiaoxin");
		type(cfm, R.id.etPass, "abcdef");
		type(cfm, R.id.etRePass, "abcdef");
		tap(cfm, R.id.bnSubmit);
		screens.waitFor(IndexActivity.class);
		screens.waitUntil("the account page", () -> mineFragment() instanceof AccountFragment);
		assertTrue(screens.describe().contains("xiaoxin"));
		// The new user gets id 4, after the three users the stub starts with (checked as 3 in the
		// WeChat test below).
		assertEquals("4", JPushInterface.getAlias());
		assertEquals("13900000000", server.state.find("users", 4).get("phone").getAsString());
	}

	@Test
	public void weChatLoginIsRefusedAndTheMinePageSaysSo() throws Exception {
		View page = mine();
		// A login asked for earlier and left: the WeChat answer must still come back to MINE.
		LoginStatusDetector.checkLoginStatus(index);
		screens.waitFor(NotLoginActivity.class);
		// Leaves the login prompt unanswered, so the earlier request is still pending when WeChat
		// login is tried.
		back(IndexActivity.class);
		page.findViewById(R.id.ivWeChat).performClick();
		toast("微信登录失败");
		// The refusal must leave the very same main screen on top, still showing the not-logged-in
		// MINE page.
		assertTrue(screens.top() == index);
		assertTrue(mineFragment().isVisible() && mineFragment() instanceof NotLoggedinFragment);
		// An empty login_status means no login was saved.
		assertEquals("", pref("login_status"));
	}

	@Test
	public void weChatRefusalIsShownOnceNotByAMinePageBuiltLater() throws Exception {
		mine().findViewById(R.id.ivWeChat).performClick();
		toast("微信登录失败");
		logInAskedForByTheMainScreen();
		index.llMenubar.findViewWithTag("MINE").performClick();
		screens.waitUntil("the account page", () -> mineFragment() instanceof AccountFragment);
		// Clearing the toasts here means the final check only sees toasts raised while the MINE
		// page is rebuilt after logout.
		ShadowToast.reset();
		mineFragment().getView().findViewById(R.id.tvRight).performClick();
		// Logging out from settings opens LoginActivity. Backing out of it returns to the main
		// screen, where MINE is rebuilt as a NotLoggedinFragment.
		tap(screens.waitFor(SettingsActivity.class), R.id.tvLogout);
		screens.waitFor(LoginActivity.class);
		back(IndexActivity.class);
		screens.waitUntil("the not-logged-in page", () -> mineFragment() instanceof NotLoggedinFragment && mineFragment().isVisible());
		screens.settle(300);
		// The earlier WeChat refusal must not be shown again by the newly built page.
		assertTrue(!"微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weChatGrantedButItsTokenNotGivenSaysSoAndLogsNoOneIn() throws Exception {
		View page = mine();
		// WeChat's own server cannot be reached from here, nor give a token for this code.
		WXAPIFactory.nextAuthCode("granted");
		page.findViewById(R.id.ivWeChat).performClick();
		toast("微信登录失败");
		screens.settle(300);
		// After settling, the failure is still the latest toast, so no later message replaced it.
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
		// Still the three starting users, so no account was created for the WeChat code.
		assertEquals(3, server.state.list("users").size());
	}

	@Test
	public void ownAccountPageShowsTheUserAndOpensItsRows() {
		// Logging in as user 1 before mine() makes MINE open straight on xiaolin's account page.
		logIn(1);
		View page = mine();
		assertTrue(screens.describe().contains("xiaolin"));
		// Each row pairs a view id on the account page with the activity its tap must open.
		Object[][] rows = { { R.id.rlIdea, TopicListActivity.class }, { R.id.rlGift, ItemListActivity.class },
				{ R.id.rlFriends, FriendListActivity.class }, { R.id.rlOrder, OrderManagerActivity.class },
				{ R.id.rlMessage, MessageListActivity.class }, { R.id.tvRight, SettingsActivity.class } };
		for (Object[] row : rows) {
			page.findViewById((Integer) row[0]).performClick();
			Activity opened = screens.waitFor(((Class<?>) row[1]).asSubclass(Activity.class));
			// Only the idea row is checked for the user id it passes on: "1", the logged-in user.
			if (row[0].equals(R.id.rlIdea)) {
				assertEquals("1", opened.getIntent().getStringExtra("userId"));
			}
			// Each opened screen is closed, and the test waits for the main screen, so the next
			// row is tapped on the account page again.
			opened.finish();
			screens.waitFor(IndexActivity.class);
		}
	}

	@Test
	public void settingsMailsFeedbackShowsAboutAndLogsOut() throws Exception {
		logIn(1);
		// The token is kept before logout so that the server's removal of it can be checked
		// afterwards.
		String token = pref("token");
		mine().findViewById(R.id.tvRight).performClick();
		SettingsActivity settings = screens.waitFor(SettingsActivity.class);
		assertTrue(screens.describe().contains("xiaolin"));
		tap(settings, R.id.rlFeedBackContainer);
		screens.settle(100);
		// screens.outside collects intents sent outside the app. The first one is the feedback
		// mail.
		Intent mail = screens.outside.get(0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("意见反馈"));

		tap(settings, R.id.rlAbout);
		InternalWebViewActivity about = screens.waitFor(InternalWebViewActivity.class);
		assertTrue(screens.describe().contains("关于我们"));
		assertEquals("http://www.app.example/m/about?app=1",
				shadowOf((WebView) about.findViewById(R.id.wvPurchase)).getLastLoadedUrl());
		back(SettingsActivity.class);

		tap(settings, R.id.tvLogout);
		screens.waitFor(LoginActivity.class);
		// Logout must also remove the token from the server's tokens map, not only from the
		// device.
		screens.waitUntil("the token dropped", () -> !server.state.map("tokens").has(token));
		back(IndexActivity.class);
		screens.waitUntil("the not-logged-in page", () -> mineFragment() instanceof NotLoggedinFragment);
	}

	@Test
	public void genderChangedInSettingsReachesFancyAndTheNotLoggedInPage() throws Exception {
		View page = mine();
		// Kept from the not-logged-in page so its text colour can be checked after the gender
		// changes in settings.
		TextView signUp = (TextView) page.findViewById(R.id.bnSignUp);
		page.findViewById(R.id.tvRight).performClick();
		SettingsActivity settings = screens.waitFor(SettingsActivity.class);
		tap(settings, R.id.rlSexContainer);
		tap(screens.waitFor(ModifyGenderActivity.class), R.id.rlFemale);
		back(SettingsActivity.class);
		assertTrue(screens.describe().contains("女"));
		// Choosing female recolours the sign-up button of the not-logged-in page with
		// R.color.red_female_1.
		assertEquals(index.getResources().getColor(R.color.red_female_1), signUp.getCurrentTextColor());
		WebView fancy = (WebView) index.getFragmentManager().findFragmentByTag("FANCY").getView().findViewById(R.id.wv_fancy);
		// The Fancy tab's web view must have been reloaded with gender=0, the value saved for
		// female.
		assertTrue(shadowOf(fancy).getLastLoadedUrl().endsWith("gender=0"));
	}

	@Test
	public void profileShowsThePhoneChangesGenderAndOpensTheAddressesToManage() throws Exception {
		View page = mine();
		page.findViewById(R.id.bnLogin).performClick();
		LoginActivity login = screens.waitFor(LoginActivity.class);
		type(login, R.id.etUsername, "meimei");
		type(login, R.id.etPass, "123456");
		tap(login, R.id.bnLogin);
		screens.waitUntil("the account page", () -> mineFragment() instanceof AccountFragment);
		// The not-logged-in page is gone; the change must still reach the Fancy tab.
		mineFragment().getView().findViewById(R.id.tvRight).performClick();
		tap(screens.waitFor(SettingsActivity.class), R.id.rlPersonalProfile);
		PersonalProfileActivity profile = screens.waitFor(PersonalProfileActivity.class);
		// meimei's phone number as shown on her profile.
		assertEquals("13800138002", ((TextView) profile.findViewById(R.id.tvPhone)).getText().toString());
		tap(profile, R.id.rlSexContainer);
		tap(screens.waitFor(ModifyGenderActivity.class), R.id.rlFemale);
		back(PersonalProfileActivity.class);
		assertTrue(screens.describe().contains("女"));
		WebView fancy = (WebView) index.getFragmentManager().findFragmentByTag("FANCY").getView().findViewById(R.id.wv_fancy);
		assertTrue(shadowOf(fancy).getLastLoadedUrl().endsWith("gender=0"));

		tap(profile, R.id.rlAddressManager);
		// The address list is opened from the profile with intentCode 1024.
		assertEquals(1024, screens.waitFor(AddressListActivity.class).getIntent().getIntExtra("intentCode", 0));
	}

	@Test
	public void levelAndIncomeShowTheUsersFigures() throws Exception {
		logIn(1);
		// LevelAndIncomeActivity is started directly, with user 1 logged in.
		Activity a = screens.start(new Intent(RuntimeEnvironment.getApplication(), LevelAndIncomeActivity.class));
		// Waits for the income "1280" to be filled in. The other figures are then checked in the
		// screen text.
		screens.waitUntil("the income", () -> ((TextView) a.findViewById(R.id.tvProfit)).getText().toString().equals("1280"));
		String shown = screens.describe();
		assertTrue(shown, shown.contains("320") && shown.contains("银牌达人"));
	}

	/**
	 * Page 0 of the pager holds the users followed, page 1 the fans. The grid is taken from the
	 * view of that page's fragment.
	 */
	private GridView grid(FriendListActivity a, int page) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vpFriend);
		return (GridView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page)
				.getView().findViewById(R.id.gvFriends);
	}

	/**
	 * Adds eleven users, ids 4 to 14, each following user 1. With user 1's existing fans this
	 * makes 13: ten on the first page and three on the second.
	 */
	private void seedFans() {
		for (int i = 4; i <= 14; i++) {
			JsonObject u = new JsonObject();
			u.addProperty("id", i);
			u.addProperty("username", "fan" + i);
			u.addProperty("avatar", "");
			server.state.list("users").add(u);
			JsonObject f = new JsonObject();
			f.addProperty("user_id", i);
			f.addProperty("follow_id", 1);
			server.state.list("follows").add(f);
		}
	}

	private FriendListActivity friendLists() throws Exception {
		seedFans();
		logIn(1);
		mine().findViewById(R.id.rlFriends).performClick();
		FriendListActivity lists = screens.waitFor(FriendListActivity.class);
		// Both pages load their lists, so the wait covers both grids before any count is read.
		screens.waitUntil("both lists", () -> grid(lists, 0).getAdapter() != null && grid(lists, 1).getAdapter() != null);
		return lists;
	}

	@Test
	public void friendListsPageAndAFriendsPageOpensTheirListsAndAChat() throws Exception {
		FriendListActivity lists = friendLists();
		assertTrue(screens.describe().contains("我关注的"));
		assertEquals(2, grid(lists, 0).getAdapter().getCount());
		tap(lists, R.id.tvTabRight);
		GridView fans = grid(lists, 1);
		assertEquals(10, fans.getAdapter().getCount());
		// Scrolls to the last of the ten fans so that the pull on the footer counts as a pull at
		// the end of the list.
		fans.setSelection(9);
		screens.settle(100);
		// The pull is made on the grid's parent, the pull-to-refresh container.
		pullFooter((View) fans.getParent());
		screens.waitUntil("the second page", () -> fans.getAdapter().getCount() == 13);

		// Builds and clicks the view of the first followed user, meimei, which opens her page.
		grid(lists, 0).getAdapter().getView(0, null, grid(lists, 0)).performClick();
		FriendAccountActivity friend = screens.waitFor(FriendAccountActivity.class);
		assertTrue(screens.describe().contains("meimei"));
		tap(friend, R.id.rlFriends);
		screens.waitFor(FriendListActivity.class);
		// The friend's own list is titled "TA关注的" instead of "我关注的".
		assertTrue(screens.describe().contains("TA关注的"));
		back(FriendAccountActivity.class);
		tap(friend, R.id.ivRight);
		Activity chat = screens.waitFor(PrivateMessageListActivity.class);
		// The chat opens with meimei, id "2", passing her name along.
		assertEquals("2", chat.getIntent().getStringExtra("otherId"));
		assertEquals("meimei", chat.getIntent().getStringExtra("friendName"));
	}

	@Test
	public void friendGridRebindsPortraitsAndEndsAFailedPull() throws Exception {
		FriendListActivity lists = friendLists();
		tap(lists, R.id.tvTabRight);
		GridView fans = grid(lists, 1);
		// A row that showed a loaded portrait, bound again to a fan with none.
		assertShows(R.drawable.pic_default_bg, rebound(fans.getAdapter(), fans, R.id.ivPortrait, 0, 9));

		fans.setSelection(9);
		screens.settle(100);
		// failing makes the fans route fail and returns the route it replaced. That route is put
		// back below, so the second pull succeeds.
		ApiServer.Route route = failing("/api/people/users_fans");
		pullFooter((View) fans.getParent());
		// The failed pull must still end its footer refresh. Otherwise the second pull would start
		// no new load and the count would never reach 13.
		screens.settle(500);
		server.route("/api/people/users_fans", route);
		pullFooter((View) fans.getParent());
		screens.waitUntil("the second page", () -> fans.getAdapter().getCount() == 13);
	}
}
