/*
 * Receives the WeChat login answer, passes it on in an Intent and closes itself. onResp ignores
 * anything but an auth answer, picks the target page from the cached wxSource value, and sends the
 * auth code, the error code and intentCode to it. Because of CLEAR_TOP and SINGLE_TOP, the page
 * already open receives the answer rather than a fresh copy.
 */
package com.pelmelio.sylvanas.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录回调: 把授权结果交给承载NotLoggedinFragment的页面(登录页或首页[我的])，
 * 由NotLoggedinFragment在onActivityCreated里读取。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
		// finish follows handleIntent at once; this activity shows nothing and only relays.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (!(resp instanceof SendAuth.Resp)) {
			return;
		}
		Intent intent;
		// Only the exact value secLogin selects the login page; any other value sends the answer
		// to the main screen with pageFlag MINE.
		if (SharedPreferencesUtils.getCachePreferences(this, "wxSource").equals("secLogin")) {
			intent = new Intent(this, NotLoginActivity.class);
		} else {
			intent = new Intent(this, IndexActivity_.class);
			intent.putExtra("pageFlag", "MINE");
		}
		intent.putExtra("intentCode", "oauth_login");
		intent.putExtra("wechatCode", ((SendAuth.Resp) resp).code);
		// errCode goes along even on failure, so the receiver must check it before using
		// wechatCode.
		intent.putExtra("errCode", resp.errCode);
		// The existing host instance gets the answer through onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
