/*
 * Shows NotLoggedinFragment in flContent and registers itself with ActivityStack. A fresh launch
 * puts in a new fragment, and so does each new intent. After a restore, the fragment the system
 * brought back is kept.
 */
package com.pelmelio.sylvanas.init.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.fragment.NotLoggedinFragment;
import com.pelmelio.sylvanas.common.cache.ActivityStack;

/**
 * 登录选择页(承载NotLoggedinFragment)，由LoginStatusDetector打开。不能是@EActivity:
 * NotLoggedinFragment按getActivity().getClass()判断请求来源。
 */
public class NotLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_not_login_activity);
		// A login from here ends with ActivityStack.closeAll(), which closes this page.
		ActivityStack.getInstance().addActivity(this);
		// After a restore the fragment manager brings the fragment back itself.
		if (savedInstanceState == null) {
			showFragment();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// WeChat answer: a new fragment reads the new extras in onActivityCreated.
		setIntent(intent);
		showFragment();
	}

	private void showFragment() {
		// replace removes the fragment already in flContent, so only one is ever shown. State loss
		// is allowed because onNewIntent can arrive after the state has been saved.
		getFragmentManager().beginTransaction()
				.replace(R.id.flContent, new NotLoggedinFragment()).commitAllowingStateLoss();
	}
}
