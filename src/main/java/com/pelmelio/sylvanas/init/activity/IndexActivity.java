/*
 * Home screen. After the views are bound, init appends the three bar items and shows the tab named
 * by the launch intent. Menu clicks, new intents and returns from settings all go through the
 * private showTab. That method keeps each tab's fragment under its key as a tag, shows one tab and
 * hides the rest, and recolors the bar icons. It also rebuilds the MINE fragment when the login
 * state stored by SharedPreferencesUtils no longer matches it. The tab shown is stored in curKey,
 * which the back button uses.
 */
package com.pelmelio.sylvanas.init.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.AccountMenuBarItemLoader;
import com.pelmelio.sylvanas.account.fragment.AccountFragment;
import com.pelmelio.sylvanas.account.fragment.NotLoggedinFragment;
import com.pelmelio.sylvanas.common.baseclass.BaseFragmentActivity;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.item.FancyMenuBarItemLoader;
import com.pelmelio.sylvanas.item.fragment.FancyFragment;
import com.pelmelio.sylvanas.pick.PickMenuBarItemLoader;
import com.pelmelio.sylvanas.pick.fragment.PickFragment;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 首页: 底部菜单栏 + 三个Tab(FANCY, PICK, MINE)。Tab的Fragment只创建一次，切换时hide/show，
 * 以Tab的key为tag放在getFragmentManager()里。
 */
@EActivity(R.layout.init_index_activity)
public class IndexActivity extends BaseFragmentActivity {

	// Same order in the three arrays.
	private static final String[] KEYS = { "FANCY", "PICK", "MINE" };
	/**
	 * ICONS_1 is the icon for the tab being shown, and ICONS_0 the icon for every other tab.
	 */
	private static final int[] ICONS_0 = { R.drawable.icon_fancy_0, R.drawable.icon_pick_0, R.drawable.icon_mine_0 };
	private static final int[] ICONS_1 = { R.drawable.icon_fancy_1, R.drawable.icon_pick_1, R.drawable.icon_mine_1 };

	@ViewById(R.id.llMenubar)
	public LinearLayout llMenubar;

	/**
	 * Null until the first showTab call; onActivityResult does nothing while it is null.
	 */
	private String curKey;

	@Override
	@AfterViews
	protected void init() {
		// The bar items appear in call order; FancyMenuBarItemLoader appends its item with
		// addView.
		new FancyMenuBarItemLoader().loadMenuBarItem(llMenubar, this);
		new PickMenuBarItemLoader().loadMenuBarItem(llMenubar, this);
		new AccountMenuBarItemLoader().loadMenuBarItem(llMenubar, this);
		// MINE is rebuilt only when the intent carries intentCode "oauth_login".
		showTab(pageFlag(getIntent()), isOauthLogin(getIntent()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// NotLoggedinFragment reads getActivity().getIntent(), so the new extras must replace the old.
		setIntent(intent);
		showTab(pageFlag(intent), isOauthLogin(intent));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001: back from settings (maybe logged out); showTab swaps MINE when the login changed.
		if (requestCode == 1001 && curKey != null) {
			// Re-showing the same tab runs the login check on MINE again.
			showTab(curKey);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		Fragment fancy = getFragmentManager().findFragmentByTag("FANCY");
		// FancyFragment returns true when it handled the back press itself (closing its search).
		if ("FANCY".equals(curKey) && fancy != null && ((FancyFragment) fancy).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	public void hideMenubar() {
		llMenubar.setVisibility(View.GONE);
	}

	public void showMenubar() {
		llMenubar.setVisibility(View.VISIBLE);
	}

	/** 切换Tab(菜单栏点击时调用) */
	public void showTab(String key) {
		// Menu clicks never rebuild MINE for a WeChat answer, so this path also removes any
		// intentCode extra that is left.
		showTab(key, false);
	}

	/**
	 * Shows the tab's fragment (created on first use) and hides the others. The MINE fragment is
	 * replaced when it no longer fits the login status, or when renewMine is set (a WeChat answer
	 * NotLoggedinFragment must read in onActivityCreated).
	 */
	private void showTab(String key, boolean renewMine) {
		if (!renewMine) {
			// The WeChat answer went to the MINE page built with it; one built later must not see it again.
			getIntent().removeExtra("intentCode");
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (String k : KEYS) {
			Fragment f = fm.findFragmentByTag(k);
			// For example: MINE holds a NotLoggedinFragment, and the user has since logged in.
			// isLogin is now true and the fragment is not an AccountFragment, so it is removed. If
			// MINE is the target, it is re-added below as an AccountFragment; otherwise it is
			// created the next time MINE is shown.
			if (f != null && k.equals("MINE") && (renewMine || (f instanceof AccountFragment) != isLogin())) {
				ft.remove(f);
				f = null;
			}
			// Other tabs are hidden, not removed, so their fragments keep their state.
			if (!k.equals(key)) {
				if (f != null) ft.hide(f);
			} else if (f == null) {
				// The tag lets findFragmentByTag find this fragment on later calls.
				ft.add(R.id.flContent, newFragment(k), k);
			} else {
				ft.show(f);
			}
		}
		// Also runs from onNewIntent/onActivityResult, which may come after the state was saved.
		ft.commitAllowingStateLoss();
		// The commit runs later, so a fragment added just now is not yet found by tag;
		// onBackPressed checks for null for this reason.
		curKey = key;
		for (int i = 0; i < llMenubar.getChildCount(); i++) {
			View item = llMenubar.getChildAt(i);
			ImageView ivItemIcon = (ImageView) item.findViewById(R.id.ivItemIcon);
			for (int j = 0; j < KEYS.length; j++) {
				// Items are matched by view tag, not by position, and an item whose tag is not in
				// KEYS keeps its icon.
				if (KEYS[j].equals(item.getTag())) {
					ivItemIcon.setImageResource(KEYS[j].equals(key) ? ICONS_1[j] : ICONS_0[j]);
				}
			}
		}
	}

	private Fragment newFragment(String key) {
		if (key.equals("PICK")) return new PickFragment();
		// The login state is read when the fragment is created; later changes are handled by the
		// removal check in showTab.
		if (key.equals("MINE")) return isLogin() ? new AccountFragment() : new NotLoggedinFragment();
		return new FancyFragment();
	}

	private boolean isLogin() {
		// "Y" is written by saveUserInfoPreferences, and the logout clear removes it.
		return SharedPreferencesUtils.getUserInfoPreferences(this, "login_status").equals("Y");
	}

	// FANCY unless the intent names PICK or MINE.
	private static String pageFlag(Intent intent) {
		// A missing extra becomes "", which falls through to FANCY like any unknown value.
		String pageFlag = NullUtils.null2String(intent.getStringExtra("pageFlag"));
		return pageFlag.equals("PICK") || pageFlag.equals("MINE") ? pageFlag : "FANCY";
	}

	private static boolean isOauthLogin(Intent intent) {
		return "oauth_login".equals(intent.getStringExtra("intentCode"));
	}
}
