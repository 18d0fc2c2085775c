/*
 * Shows a WeChat button that starts WeChat's OAuth authorization through the WeChat SDK. It first
 * checks that WeChat is installed and a network is available, then records the login origin in the
 * wxSource preference. WeChat's reply is not handled here; NotLoggedinFragment reads it from its
 * host's intent extras together with the wxSource value written here.
 */
package com.pelmelio.sylvanas.account.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.NetUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WeChatLogInFragment extends Fragment {
	private static final String TAG = "NotLoggedinFragment";

	/**
	 * Created on the first click and reused for later clicks.
	 */
	private IWXAPI mWeixinAPI; // 微信客户端请求句柄
	ProgressDialog progressDialog;
	ImageView ivWeChat;
	
	View rootView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener needs ivWeChat, which onCreateView sets.
		ivWeChat.setOnClickListener(new WeChatLogInClickListener());
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.account_wechatlogin_fg, null);
		ivWeChat = (ImageView)rootView.findViewById(R.id.ivWeChat);
		return rootView;
	}
	
	private class WeChatLogInClickListener implements View.OnClickListener{
		public void onClick(View v) {
			loginWithWeixin();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	private void loginWithWeixin() {
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(
					getActivity().getApplicationContext(), "YOUR_WECHAT_APP_ID",
					false);
		}
		// Checks run in order: installed first, then network. Only when both pass is wxSource
		// written and the request sent, so a failed check leaves the previous wxSource value.
		if (!mWeixinAPI.isWXAppInstalled()) { // 检查是否安装微信客户端
			ToastUtil.makeToast(getActivity().getApplicationContext(),
					R.string.wechat_not_installed);
		} else if (!NetUtils.isNetworkConnected(getActivity())) { // 检查网络状态
			ToastUtil.makeToast(getActivity(),
					getString(R.string.net_not_available));
		} else {
			SharedPreferencesUtils.setCachePreferences(getActivity(), "wxSource",
					getActivity() instanceof NotLoginActivity ? "secLogin" : "indexLogin");
			mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID"); // 将appid注册到微信里
			// 调用接口进行登录
			final SendAuth.Req req = new SendAuth.Req();
			// Profile scope is needed because the follow-up sns/userinfo request reads nickname,
			// sex and avatar.
			req.scope = "snsapi_userinfo"; // 应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
			// OAuth returns state unchanged with the reply.
			req.state = "tianpin";
			mWeixinAPI.sendReq(req); // 发送授权登录请求
		}
	}
	
}
