/*
 * Shows the "mine" page for a signed-out user, with sign-up and login buttons, and finishes a
 * WeChat OAuth login when the host activity's intent carries WeChat's reply. onActivityCreated
 * reads that reply and starts a chain of three asynchronous requests: access token, WeChat user
 * info, then the backend oauth_login. Each request reports back to whenAsyncTaskFinished, which
 * tells them apart by url and starts the next one. The fields carry the data from one step to the
 * next. After a successful login, the wxSource preference written before WeChat was opened decides
 * where the user goes. Gender changes posted on EventBus re-theme the page.
 */
package com.pelmelio.sylvanas.account.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.activity.LoginActivity;
import com.pelmelio.sylvanas.account.activity.SignUpIndexActivity;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetFullURLTask;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.KeyUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.PhoneUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.init.listener.InitGenderMaterialListener;
import com.pelmelio.sylvanas.push.JpushUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送请求时务必指定此页现在源，方便回调时进行处理
 */
public class NotLoggedinFragment extends Fragment implements
		WhenAsyncTaskFinished,InitGenderMaterialListener {
	private static final String TAG="NotLoggedinFragment";
	TextView bnSignUp, bnLogin;
	ImageView ivBanner;
	/**
	 * Set from the access-token reply and sent by queryWeChatUserInfo, so they must be filled
	 * before that request goes out.
	 */
	String accessToken,openid;
	/**
	 * Set from the user-info reply and read by authLogin.
	 */
	String nickname,sex,province,city,headimgurl,unionid;
	/**
	 * Authorization code taken from the intent extras; queryWeChatAccessToken sends it.
	 */
	String code;
	/**
	 * Origin of the login, read from the wxSource preference only when the intent has extras;
	 * whenAsyncTaskFinished branches on it after the backend login succeeds.
	 */
	String source;
	
	/**
	 * Assigned in onCreateView and handed to TopbarHelper in onActivityCreated, so onCreateView
	 * must run first.
	 */
	View rootView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// greenrobot EventBus throws if an object is registered twice, hence the guard; onDestroy
		// unregisters.
		if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		
		Class<? extends Activity> clazz = getActivity().getClass();
		if (clazz.equals(NotLoginActivity.class)) {
			TopbarHelper.initSettings(getActivity(), rootView, getString(R.string.mine_title));
		} else {
			TopbarHelper.initSettings(getActivity(), rootView, getString(R.string.mine_title));
		}

		bnSignUp.setOnClickListener(new SignUpClickListener());
		bnLogin.setOnClickListener(new LoginBnClickListener());
		
		//从微信页面返回时
		if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null){
			Bundle bundle = getActivity().getIntent().getExtras();
			// The origin was written to wxSource before WeChat was opened and is read back here.
			source = SharedPreferencesUtils.getCachePreferences(getActivity(), "wxSource");
			// Only a WeChat OAuth reply continues the login; other extras are left alone.
			if(NullUtils.null2String(bundle.getString("intentCode")).equals("oauth_login")){//来自微信请求响应
				code = StringUtils.nullStrToEmpty(bundle.get("wechatCode"));
				// Bundle.getInt returns 0 for a missing key, so a reply without errCode counts as
				// success.
				int errCode = bundle.getInt("errCode");
				//微信返回事件输出Log
				Log.d(TAG, "微信登录返回"+",请求来源source=" + source +"]"+" | errCode=["+errCode+"]");
				if(errCode == 0){//微信授权成功且无误
					Log.d(TAG, "当前意图请求发起微信[access_token]请求...");
					// First step of the chain; whenAsyncTaskFinished continues it.
					queryWeChatAccessToken();
				} else {
					ToastUtil.makeToast(getActivity(), R.string.wechat_login_error);
				}
			}
		}
		
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout attributes are not resolved against
		// container.
		rootView = inflater.inflate(R.layout.account_notlogedin_fg, null);
		bnSignUp = (TextView) rootView.findViewById(R.id.bnSignUp);
		bnLogin = (TextView) rootView.findViewById(R.id.bnLogin);
		ivBanner = (ImageView) rootView.findViewById(R.id.ivBanner);
		// The gender stored at splash sets the initial theme; later changes come through
		// onEventMainThread.
		String gender = SharedPreferencesUtils.getSplashGender(getActivity());
		initGenderMaterial(gender);
		return rootView;
	}
	
	/**
	 * EventBus delivers every posted Map<String,String> here on the main thread; only
	 * GENDER_CHANGE acts, and other ids are ignored.
	 */
	public void onEventMainThread(Map<String,String> messageData){
		String messageId = NullUtils.null2String(messageData.get("messageId"));
		switch(messageId){
		case "GENDER_CHANGE":
			String gender= NullUtils.null2String(messageData.get("genderSplash"));
			initGenderMaterial(gender);
			break;
		}
	}

	/**
	 * Only "0" selects the female red drawables; any other value, such as "1" or "", selects the
	 * male blue ones.
	 */
	public void initGenderMaterial(String gender){
		if(gender.equals("0")){
			bnSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_female_red_1));
			bnSignUp.setTextColor(getResources().getColor(R.color.red_female_1));
			ivBanner.setImageDrawable(getResources().getDrawable(R.drawable.banner_mine_nologin_female));
		} else {
			bnSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_male_blue_1));
			bnSignUp.setTextColor(getResources().getColor(R.color.blue_male_1));
			ivBanner.setImageDrawable(getResources().getDrawable(R.drawable.banner_mine_nologin_male));
		}
	}
	
	/* 非登录状态下的注册按钮响应 */
	private class SignUpClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Records in wxSource which host the click came from, for onActivityCreated to read
			// back later.
			setResource();
			Intent intent = new Intent(getActivity(), SignUpIndexActivity.class);
			// Forwards the host's extras so the next screen receives what the host was opened
			// with.
			if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null){
				intent.putExtras(getActivity().getIntent().getExtras());
			}
			getActivity().startActivity(intent);
		}
	}

	/* 非登录状态下的登录按钮响应 */
	private class LoginBnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			setResource();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null){
				intent.putExtras(getActivity().getIntent().getExtras());
			}
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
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

	@Override
	public void whenAsyncTaskFinished(Map resMap, final String url) {
		// The backend reply closes the dialog whatever its outcome. On success the WeChat branches
		// leave it open for the next request.
		if(url.equals("/api/account/oauth_login")){
			ProgressDialogLoader.stopProgressDialog();
		}
		//【网络请求1】获取AccessToken
		if(url.equals("https://api.weixin.qq.com/sns/oauth2/access_token")){
			// errcode is only logged; success is judged by the fields that follow.
			String errcode = NullUtils.doubleStrToIntStr(resMap.get("errcode"));
			Log.d(TAG, "微信[access_token]请求返回"+",errcode=[" + errcode + "]");
			// A reply counts as successful when access_token is present, whatever errcode says.
			if(resMap.get("access_token") != null){
				Log.d(TAG, "即将发起[微信用户信息]查询请求...");
				accessToken = StringUtils.nullStrToEmpty(resMap.get("access_token"));
				openid = StringUtils.nullStrToEmpty(resMap.get("openid"));
				queryWeChatUserInfo();//查询用户信息
			} else {
				Log.e(TAG, "微信登录失败");
				ProgressDialogLoader.stopProgressDialog();
				ToastUtil.makeToast(getActivity(), R.string.wechat_login_error);
			}
			//【网络请求2】查询微信用户信息
		} else if(url.equals("https://api.weixin.qq.com/sns/userinfo")){
			String errcode = NullUtils.doubleStrToIntStr(resMap.get("errcode"));
			Log.d(TAG, "[微信用户信息]查询请求返回"+",errcode=[" + errcode + "]");
			// The user-info reply counts as successful when openid is present.
			if (resMap.get("openid") != null) {
				nickname = StringUtils.nullStrToEmpty(resMap.get("nickname"));
				sex = NullUtils.doubleStrToIntStr(resMap.get("sex"));
				province = StringUtils.nullStrToEmpty(resMap.get("province"));
				city = StringUtils.nullStrToEmpty(resMap.get("city"));
				headimgurl = StringUtils.nullStrToEmpty(resMap.get("headimgurl"));
				unionid = StringUtils.nullStrToEmpty(resMap.get("unionid"));
				// 获取当前用户信息后,执行oauth_login
				authLogin();//登录
			} else {
				ProgressDialogLoader.stopProgressDialog();
				Log.e(TAG, "查询微信用户信息失败");
				ToastUtil.makeToast(getActivity(), R.string.wechat_login_error);
			}
			//【网络请求3】网络请求
		} else {
			// makeData hands back the same map, so map and resMap are one object.
			Map map = makeData(resMap);
			Log.d(TAG, "网络请求返回" + ",url=[" +url+"]");
			String errno = NullUtils.doubleStrToIntStr(map.get("code"));
			String msg = StringUtils.nullStrToEmpty(map.get("message"));
			// oauth登录
			if (url.equals("/api/account/oauth_login")) {
				// A code of "0" means success; any other code shows the server's message as a
				// toast.
				if (errno.equals("0") ) {
					Log.d(TAG, "令牌登录完成.当前登录请求来自source=[" + source + "]");
					// When data or user is missing, the login ends here, with the dialog already
					// closed.
					if (map.get("data") != null) {
						Map body = (Map) map.get("data");
						String token = StringUtils.nullStrToEmpty(body.get("token"));
						String itp_auth_token = StringUtils.nullStrToEmpty(body.get("itp_auth_token"));
						if (body.get("user") != null) {
							Map user = (Map) body.get("user");
							SharedPreferencesUtils.saveUserInfoPreferences(getActivity(),
									token, user,itp_auth_token);
							// With "secLogin", wxSource is cleared and every stacked activity is
							// closed. With "indexLogin", the user goes to the MINE page. Any other
							// value saves the user but navigates nowhere.
							if (source.equals("secLogin")) {//如果请求来自登录页,指定回调返回上一页或首页
								Log.d(TAG, "重置微信来源source");
								SharedPreferencesUtils.setCachePreferences(getActivity(), "wxSource", "");
								Log.d(TAG, "清空已存入Activity,返回原Activity");
								ActivityStack.getInstance().closeAll();
							} else if (source.equals("indexLogin")) {//如果请求来自首页,指定登录完成后进入我的页面
								Intent intent = new Intent(getActivity(), IndexActivity_.class);
								Bundle bundle = new Bundle();
								bundle.putString("pageFlag", "MINE");
								// CLEAR_TOP finishes any activities above an existing
								// IndexActivity_ in the task, so the back stack does not keep the
								// login screens.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    intent.putExtras(bundle); 
							    Log.d(TAG, "跳转IndexActivity[我的]子页");
							    startActivity(intent);
							    Log.d(TAG, "重置微信来源source");
								SharedPreferencesUtils.setCachePreferences(getActivity(), "wxSource", "");
							} 
							//设置极光推送Alias值
							JpushUtils.setAlias(getActivity());
						} else {
							Log.e(TAG,"服务器返回数据异常,无 user 相关信息。body=["+body.keySet()+"]");
						}
					}
				} else {
					Log.e(TAG,"请求失败"+",msg=["+msg+"]");
					ToastUtil.makeToast(getActivity(), msg);
				}
			}
		}
	}
	
	
	/*****************授权快捷登录流程*********************/
	
	/* 【网络请求】查询微信AccessToken */
	private void queryWeChatAccessToken() {
		// Sends WeChat's code as GET parameters. The reply is routed back by this exact url
		// string, which whenAsyncTaskFinished compares against.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
		String appID = "YOUR_WECHAT_APP_ID";
		Map <String,String> mRequestMap = new HashMap<String,String>();
		mRequestMap.put("appid", appID);
		mRequestMap.put("secret", "YOUR_WECHAT_APP_SECRET");
		mRequestMap.put("code", code);
		mRequestMap.put("grant_type", "authorization_code");
		// Shown here and closed by the callback on failure; on success the next request shows it
		// again.
		ProgressDialogLoader.showDefaultProgressDialog(getActivity());
		new CommonAsyncHttpGetFullURLTask(mRequestMap, this,url,getActivity()).execute();
	}
	
	/* 【网络请求】查询微信用户信息 */
	private void queryWeChatUserInfo(){
		String url = "https://api.weixin.qq.com/sns/userinfo";
		Map <String,String> mRequestMap = new HashMap<String,String>();
		// Both values come from the access-token reply, which sets them just before calling this
		// method.
		mRequestMap.put("access_token", accessToken);
		mRequestMap.put("openid", openid);
		ProgressDialogLoader.showDefaultProgressDialog(getActivity());
		new CommonAsyncHttpGetFullURLTask(mRequestMap, this,url,getActivity()).execute();
	}
	
	/* oauth登录 */
	private void authLogin(){
		// The same path string is matched in whenAsyncTaskFinished, so the two must change
		// together.
		String url = "/api/account/oauth_login";
		String tianpinSex = KeyUtils.convertWeChatSex(sex); //微信性别=>天频性别
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("oauth_type", "wechat");	// oauth登录类型
		// unionid from the user-info reply identifies the account to the backend.
		paramsMap.put("oauth_uid", unionid);	// oauth登录id
		paramsMap.put("device_id", PhoneUtils.getDeviceId(getActivity()));
		paramsMap.put("username", nickname);
		paramsMap.put("avatar", headimgurl);
		paramsMap.put("sex", tianpinSex);
		ProgressDialogLoader.showDefaultProgressDialog(getActivity());
		new CommonAsyncHttpPostTask(paramsMap, this, url,getActivity()).execute();
	}
	
	/**
	 * A NotLoginActivity host writes "secLogin"; any other host writes "indexLogin". The check is
	 * exact class equality, so a subclass of NotLoginActivity gets "indexLogin" here.
	 */
	private void setResource(){
		Class<? extends Activity> clazz = getActivity().getClass();
		if (clazz.equals(NotLoginActivity.class)) {//请求来自于登录页
			SharedPreferencesUtils.setCachePreferences(getActivity(), "wxSource", "secLogin");//指定请求来自于登录过程中的选择项
		} else {//请求来自于首页
			SharedPreferencesUtils.setCachePreferences(getActivity(), "wxSource", "indexLogin");//指定请求来自于首页-我
		}
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	private Map makeData(Map resMap) {
		return resMap;
	}
	
}
