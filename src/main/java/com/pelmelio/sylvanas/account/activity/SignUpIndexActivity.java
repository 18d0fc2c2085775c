/*
 * First registration step: it sends an SMS code to the entered phone, runs a 60-second resend
 * countdown and verifies the code. Both requests go through CommonAsyncHttpPostTask and come back
 * in whenAsyncTaskFinished, which branches on the endpoint path. A successful send records its
 * time and starts a Timer whose ticks are posted to mHandler, which updates the countdown label on
 * the main thread. A successful verify forwards the launching intent to SignUpCfmActivity.
 */
package com.pelmelio.sylvanas.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.PhoneUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.common.utils.ValidateUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送短信验证码，
 * 短信验证成功后，跳转到 SignUpCfmActivity
 * */
public class SignUpIndexActivity extends BaseActivity implements
		WhenAsyncTaskFinished {
	
	/**
	 * Seconds left in the resend countdown; it is decremented and reset only inside mHandler.
	 */
	private int counter = 60;
	Timer timer;
	/**
	 * Starts at 1000 ms so the first click always passes the six-second check in
	 * SendSmsClickListener; it is set to the current time only when a send succeeds.
	 */
	long lastTimeRequest = 1000;
	/**
	 * Minimum gap in milliseconds between a successful send and the next accepted send click.
	 */
	private static final int TIME_INTERVAL = 6000;
	Handler mHandler;
	@InjectId
	RelativeLayout rlRoot;
	@InjectId
	EditText etPhone;
	
	@InjectId
	EditText etCode;
	
	@InjectId
	Button bnNext;
	
	@InjectId
	TextView tvSendMsg;
	
	String objectId;
	Class sourceClazz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_signup_index_activity);
		ActivityStack.getInstance().addActivity(SignUpIndexActivity.this);
		initComp();
		initData(savedInstanceState);
		// The Handler is created here, on the main thread, so the messages the timer posts are
		// handled where views may be changed.
		initMHandler();
		Timer timer = new Timer();  
		// Requests the soft keyboard for the phone field 500 ms after creation, from a Timer
		// thread.
		timer.schedule(new TimerTask() {  
			public void run() {
				InputMethodManager inputManager =  
	                      (InputMethodManager)etPhone.getContext().  
	                      getSystemService(Context.INPUT_METHOD_SERVICE);  
	                    inputManager.showSoftInput(etPhone, 0);  
			}
			
		}, 500 );  
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports page start and resume to the Umeng analytics agent, matched by the page end and
		// pause calls in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String url) {
		
		ProgressDialogLoader.stopProgressDialog();
		
		Map map=makeData(resMap);
		String errno = NullUtils.doubleStrToIntStr(map.get("code"));
		String msg = StringUtils.nullStrToEmpty(map.get("message"));
		
		if (url.equals("/api/account/register/send_sms")) {
			if (errno.equals("0")== true) { // 短信发送成功
				lastTimeRequest = new Date().getTime();
				
				//每秒刷新一次倒计时
				timer = new Timer();
				// Ticks start after 500 ms and repeat every second. Each tick reads counter before
				// posting, so the countdown ends one tick after it reaches 0: at 1 the handler
				// shows "0s", the next tick sees 0, posts once more so the handler resets to 60,
				// then cancels the timer.
				timer.schedule(new TimerTask() {
					public void run() {
						boolean stop = counter <= 0; // 计时结束，停止计时器
						mHandler.sendEmptyMessage(0);
						if (stop) {
							timer.cancel();
						}
					}
				}, 500, 1000);

				// Both outcomes show the server's message; a failed send leaves lastTimeRequest
				// unchanged, so the user may retry at once.
				ToastUtil.makeToast(SignUpIndexActivity.this, msg);
			} else {
				ToastUtil.makeToast(SignUpIndexActivity.this, msg);
			}

		} else if (url.equals("/api/account/register/verify_sms")) {
			if (errno.equals("0")== true) { // 验证短信验证码成功
				
				//OK，跳转到密码设置等基本信息填写的页面
				Intent intent=getIntent();
				intent.setClass(SignUpIndexActivity.this, SignUpCfmActivity.class);//切换入口Activity
				startActivity(intent);
				
				
			} else {
					ToastUtil.makeToast(SignUpIndexActivity.this, msg);
			}
		}
	}

	@Override
	public void initComp() {
		ParseAnnotationUtils.autoInjectFieldsId(this);
		TopbarHelper.init(SignUpIndexActivity.this, rlRoot, getString(R.string.mine_signup_title),
				View.VISIBLE, null, null, View.INVISIBLE, null);
		
		tvSendMsg.setOnClickListener(new SendSmsClickListener());
		
		bnNext.setOnClickListener(new VerifySmsClickListener());
	}

	@Override
	public void initData(Bundle saveInstanceData) {

	}

	@Override
	public void restoreData(Bundle bundle) {
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		return null;
	}
	
	private void initMHandler(){
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 60秒倒计时
				if (counter == 0) {
					counter = 60;
					
					tvSendMsg.setText(getResources().getString(R.string.init_send_sms));
					tvSendMsg.setTextColor(getResources().getColor(R.color.blue_dark_sky));//恢复可以点击的颜色
					tvSendMsg.setClickable(true);
					
				} else {
					counter--;
					tvSendMsg.setText(counter + "s");
					tvSendMsg.setTextColor(getResources().getColor(R.color.gray_dark_1));//不可点击的颜色
					tvSendMsg.setClickable(false);//重新计时之前，不可点击
				}
			}
		};
	}

	// 发送短信验证码
	private void sendSms() {
		String phoneNum = StringUtils.nullStrToEmpty(etPhone.getText());
		String deviceId = PhoneUtils.getDeviceId(SignUpIndexActivity.this);
		
		// ValidateUtils decides whether the phone format is valid; on rejection neither the dialog
		// nor the request is started.
		if(!ValidateUtils.validatePhoneNumber(phoneNum)){
			ToastUtil.makeToast(SignUpIndexActivity.this, R.string.signup_no_phone);
			return;// 手机号码无效，无需发送后台请求
		}
		
		Map requestMap = new HashMap();
		requestMap.put("phone",phoneNum);
		requestMap.put("device_id", deviceId);
		
		// 转幅提示
		ProgressDialogLoader.showDefaultProgressDialog(SignUpIndexActivity.this);

		new CommonAsyncHttpPostTask(requestMap, this,
				"/api/account/register/send_sms",SignUpIndexActivity.this).execute();
	}

	//校验短信验证码，成功后跳转到下一个页面。
	private void verifySms() {
		String code = StringUtils.nullStrToEmpty(etCode.getText());
		String deviceId = PhoneUtils.getDeviceId(SignUpIndexActivity.this);

		// Only emptiness is checked locally; whether the code is correct is left to the server,
		// which receives it with the device id.
		if (StringUtils.isEmpty(code)) {
			ToastUtil.makeToast(SignUpIndexActivity.this, R.string.signup_no_code);
			return;// 验证码为空，无需发送后台请求
		}

		Map requestMap = new HashMap();
		requestMap.put("captcha", code);
		requestMap.put("device_id", deviceId);

		// 转幅提示
		ProgressDialogLoader.showDefaultProgressDialog(SignUpIndexActivity.this);

		new CommonAsyncHttpPostTask(requestMap, this,
				"/api/account/register/verify_sms",SignUpIndexActivity.this).execute();
	}

	// 数据格式化
	private Map makeData(Map resMap) {
		return resMap;
	}

	// 绑定发送短信按钮的监听器
	private class SendSmsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks within six seconds of the last successful send are ignored without feedback;
			// during the countdown the label is also set unclickable.
			if(new Date().getTime() - lastTimeRequest >= TIME_INTERVAL){
				sendSms();
			}
		}
	}

	// 绑定验证短信验证码按钮的监听器
	private class VerifySmsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			verifySms();
		}
	}

}
