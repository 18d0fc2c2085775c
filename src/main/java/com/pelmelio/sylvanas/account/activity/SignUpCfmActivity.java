/*
 * Collects the username and password after phone verification and registers the account. signUp
 * checks the input locally, then posts to the register endpoint with this activity as the
 * callback. whenAsyncTaskFinished stores the returned token and user, may open the index page,
 * sets the push alias and closes every activity the registration flow put on ActivityStack. The
 * "wxSource" cache value written before the flow began decides whether the index page is opened.
 */
package com.pelmelio.sylvanas.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.EncryptUtil;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.PhoneUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.push.JpushUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机验证成功后
 * 设置用户名、密码等基本信息的页面
 * 
 * */
public class SignUpCfmActivity extends BaseActivity implements
		WhenAsyncTaskFinished {
	private static final String TAG = "SignUpICfmActivity";

	@InjectId
	RelativeLayout rlRoot;
	
	@InjectId
	EditText etUsername;
	
	@InjectId
	EditText etPass;
	
	@InjectId
	EditText etRePass;
	
	@InjectId
	Button bnSubmit;
	
	String objectId;
	Class sourceClazz;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.account_signup_cfm_activity);
	    // Registering here lets closeAll, at the end of a successful registration, finish this
	    // screen together with the earlier step.
	    ActivityStack.getInstance().addActivity(SignUpCfmActivity.this);
		initComp();
		initData(savedInstanceState);
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String url) {
		
		// The dialog opened in signUp is dismissed first, whether the request succeeded or failed.
		ProgressDialogLoader.stopProgressDialog();
		
		Map map=makeData(resMap);
		// The code is normalized to an integer string before it is compared with "0".
		String errno = NullUtils.doubleStrToIntStr(map.get("code"));
		String msg =StringUtils.nullStrToEmpty(map.get("message"));
		
		if (url.equals("/api/account/register")) {
			if (errno.equals("0")== true) { // 注册成功
				
				// A success code without "data", or without "user" inside it, saves nothing and
				// leaves the user on this screen.
				if (map.get("data") != null) {
					Map body = (Map) map.get("data");
					String token = StringUtils.nullStrToEmpty(body.get("token"));
					String itpAuthToken = StringUtils.nullStrToEmpty(body
							.get("itp_auth_token"));

					if (body.get("user") != null) {
						Map user = (Map) body.get("user");

						SharedPreferencesUtils.saveUserInfoPreferences(this,
								token, user, itpAuthToken);

						String source = SharedPreferencesUtils
								.getCachePreferences(this,
										"wxSource");

						Log.d(TAG, "注册成功,请求来源source=[" + source + "]");
						
						// Only "indexLogin" opens the index page on its MINE tab, and CLEAR_TOP
						// finishes activities above an existing instance; for any other source the
						// flow just closes and returns to whatever was below it.
						if (source.equals("indexLogin")) {
							Intent intent = new Intent(SignUpCfmActivity.this,
									IndexActivity_.class);
							Bundle bundle = new Bundle();
							bundle.putString("pageFlag",
									"MINE");
							intent.putExtras(bundle);
							
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} 
						JpushUtils.setAlias(this);
						ActivityStack.getInstance().closeAll();
					} else {
						Log.e(TAG, "服务器返回数据异常,无 user 相关信息。body=["+body+"]");
					}

				}
			} else {//注册失败，给出服务器返回的提示信息
				
				ToastUtil.makeToast(SignUpCfmActivity.this, msg);
			}

		}

	}

	@Override
	public void initComp() {
		// Must run after setContentView because the annotated fields are filled from the inflated
		// layout, and the listener binding below uses them.
		ParseAnnotationUtils.autoInjectFieldsId(this);
		
		TopbarHelper.init(SignUpCfmActivity.this, rlRoot, getString(R.string.mine_signup_title),
				View.VISIBLE, null, null, View.INVISIBLE, null);
		bnSubmit.setOnClickListener(new BnSubmitClickListener());
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void restoreData(Bundle bundle) {
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		return null;
	}

	// 注册
	private void signUp() {
		String username = StringUtils.nullStrToEmpty(etUsername.getText());
		String password = StringUtils.nullStrToEmpty(etPass.getText());
		String repass = StringUtils.nullStrToEmpty(etRePass.getText());
		String deviceId = PhoneUtils.getDeviceId(SignUpCfmActivity.this);
		
		// The checks run in this order, so differing passwords are reported even when the username
		// is empty; with both fields empty they match and the username check fires. A matching
		// pair like "abc12" then fails the length rule because 5 < 6.
		if(!repass.equals(password)){
			ToastUtil.makeToast(SignUpCfmActivity.this, R.string.repass_invalid);
			return;// 两次密码不一致，无需发送后台请求
		}
		
		if (StringUtils.isEmpty(username)) {
			ToastUtil.makeToast(SignUpCfmActivity.this, R.string.signup_no_name);
			return;// 帐号为空，无需发送后台请求
		}
		if (StringUtils.isEmpty(password)||password.length()<6) {
			ToastUtil.makeToast(SignUpCfmActivity.this, R.string.signup_no_pass);
			return;// 密码为空或过短，无需发送后台请求
		}

		Map requestMap = new HashMap();
		requestMap.put("username",username);
		// The password goes into the request as the MD5 value from EncryptUtil, next to the
		// username and device id.
		requestMap.put("password",EncryptUtil.getMd5Value(password));
		requestMap.put("device_id",deviceId);

		// 转幅提示
		ProgressDialogLoader.showDefaultProgressDialog(SignUpCfmActivity.this);
		new CommonAsyncHttpPostTask(requestMap, SignUpCfmActivity.this,
				"/api/account/register",SignUpCfmActivity.this).execute();

	}

	// 数据格式化
	private Map makeData(Map resMap) {
		return resMap;
	}

	// 绑定注册按钮的监听器
	private class BnSubmitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			signUp();
		}
	}

}
