/*
 * Lets the user pay an existing order with WeChat Pay or Alipay, then hands the outcome to
 * OrderPayResultActivity. The Order arrives as a Serializable under "order" in the intent extras
 * or the saved state, and initComp shows its number and price and wires the two payment rows. A
 * click posts the order number to a prepay endpoint while a progress dialog is up.
 * whenAsyncTaskFinished dispatches on that endpoint path, caches the order as JSON in preferences
 * under "order_json_str", and either sends a PayReq to the WeChat client or runs Alipay's PayTask
 * on a worker thread. That worker maps Alipay's status to a result code and opens the result page.
 */
package com.pelmelio.sylvanas.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.JSONUtils;
import com.pelmelio.sylvanas.common.utils.NetUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.order.form.order.AliPayConfig;
import com.pelmelio.sylvanas.order.form.order.AliPrePay;
import com.pelmelio.sylvanas.order.form.order.Order;
import com.pelmelio.sylvanas.order.form.order.PayResult;
import com.pelmelio.sylvanas.order.form.order.WxPayConfig;
import com.pelmelio.sylvanas.order.form.order.WxPrePay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面
 */
public class OrderPayActivity extends BaseActivity implements WhenAsyncTaskFinishedNextSprint {

	private static final String TAG = OrderPayActivity.class.getSimpleName();
	
	@InjectId
	TextView tvOrder;
	@InjectId
	TextView tvActualPayment;  // 实付款
	@InjectId
	RelativeLayout rlWxpay;
	@InjectId
	RelativeLayout rlAlipay;
	@InjectId
	LinearLayout rlRoot;

	/**
	 * Order being paid, set by initData or restoreData; initComp and both click listeners read it,
	 * so it must be non-null before initComp runs.
	 */
	Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_activity);
		// Registered with the shared ActivityStack, whose closeAll the result page calls when it
		// goes home.
		ActivityStack.getInstance().addActivity(this);
		// Intent extras take priority; saved state is read here only when the activity was started
		// without extras.
		if (getIntent() != null && getIntent().getExtras() != null) {
			initData(getIntent().getExtras());
		} else {
			restoreData(savedInstanceState);
		}
		initComp();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveData(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreData(savedInstanceState);
	}

	@Override
	public void initComp() {
		// Must run before any of the @InjectId view fields below are used, since nothing else in
		// this class assigns them.
		ParseAnnotationUtils.autoInjectFieldsId(this);

		// 初始化顶部TopBar
		TopbarHelper.initUpAndNoRight(this, rlRoot, getString(R.string.order_pay_title), null);

		// 初始化订单号和实际需支付金额
		tvOrder.setText(String.format(getResources().getString(R.string.order_number), order.getOrder_no()));
		// Pay price is held in hundredths of the currency unit: 1999 is shown as "19.99", and 5 as
		// "0.05".
		String price = String.format("%.2f", order.getPay_price() / 100d);
		tvActualPayment.setText(String.format(getResources().getString(R.string.actual_payment), price));

		rlWxpay.setOnClickListener(new RlWxpayOnclickListener());
		rlAlipay.setOnClickListener(new RlAipayOnclickListener());

	}

	@Override
	public void initData(Bundle bundle) {
		// If the bundle has no "order" entry, order keeps its current value.
		if (bundle != null && bundle.getSerializable("order") != null) {
			order = (Order) bundle.getSerializable("order");
		}
	}

	@Override
	public void restoreData(Bundle bundle) {
		if (bundle != null && bundle.getSerializable("order") != null) {
			order = (Order) bundle.getSerializable("order");
		}
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		bundle.putSerializable("order", order);
		return bundle;
	}

	/**
	 * 异步返回处理方法
	 */
	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {
		ProgressDialogLoader.stopProgressDialog();
		// The path strings must match the ones posted by the two click listeners. A null obj or
		// any other path only dismisses the dialog.
		if (url.equals("/api/order/wxpay/pre/ios") && obj != null) {
			WxPrePay wxPrePay = (WxPrePay) obj;
			// If the code is "0" but data or its pay_config is missing, nothing more happens and
			// no message is shown.
			if (wxPrePay.getCode().equals("0")) {
				if (wxPrePay.getData() != null && wxPrePay.getData().getPay_config() != null) {
					storeOrderInfo(); // 保存order信息
					Log.i(TAG, "即将拉起微信客户端进行支付...");
					sendWxPayReq(wxPrePay.getData().getPay_config());
				}
			} else {
				Log.e(TAG, "预支付失败,order=[" + order + "],错误信息=[" + wxPrePay.getCode() + "|" + wxPrePay.getMessage() + "]");
				// The failure is always logged, but a toast appears only when the server sent a
				// non-empty message.
				if(!NullUtils.null2String(wxPrePay.getMessage()).equals("")){
					ToastUtil.makeToast(this,wxPrePay.getMessage());
				}
			}
		}else if(url.equals("/api/order/alipay/pre") && obj != null){
			AliPrePay aliPrePay = (AliPrePay)obj;
			// Unlike the WeChat branch, a "0" code with missing data or config falls through to
			// the failure branch below.
			if(aliPrePay.getCode().equals("0") && aliPrePay.getData() != null
					&& aliPrePay.getData().getPay_config() != null){
				storeOrderInfo(); // 保存order信息
				sendAliPayReq(aliPrePay.getData().getPay_config());
			} else {
				Log.e(TAG, "预支付失败,order=[" + order + "],错误信息=[" + aliPrePay.getCode() + "|" + aliPrePay.getMessage() + "]");
				if(!TextUtils.isEmpty(aliPrePay.getMessage())){
					ToastUtil.makeToast(this,aliPrePay.getMessage());
				}
			}
		}

	}

	/**
	 * 保存order信息
	 */
	private void storeOrderInfo(){
		// The result page reads this key and then blanks it, so it has to be written before that
		// page starts.
		String orderJsonStr = JSONUtils.writeEntity2JSON(order);
		SharedPreferencesUtils.setCachePreferences(this, "order_json_str",orderJsonStr);
		Log.d(TAG, "保存订单信息到本地 order = " + orderJsonStr);
	}

	/**
	 * 生成微信PayReq支付请求
	 * @param wxPayConfig
	 */
	private PayReq genPayReq(WxPayConfig wxPayConfig){
		PayReq req = new PayReq();

		// Each field is copied unchanged from the server's pay config. The server computed sign
		// over these values, so none of them may be altered here.
		req.appId = NullUtils.null2String(wxPayConfig.getAppid());
		req.partnerId = NullUtils.null2String(wxPayConfig.getPartnerid());
		req.prepayId = NullUtils.null2String(wxPayConfig.getPrepayid());
		req.packageValue = NullUtils.null2String(wxPayConfig.getPackage());
		req.nonceStr = NullUtils.null2String(wxPayConfig.getNoncestr());
		req.timeStamp = NullUtils.null2String(wxPayConfig.getTimestamp());
		req.sign = NullUtils.null2String(wxPayConfig.getSign());

		return req;
	}

	/**
	 * 发送微信支付请求
	 * @param wxPayConfig
	 */
	private void  sendWxPayReq(WxPayConfig wxPayConfig){
		// The installed-client check runs before the connectivity check. The app id is registered
		// and the request sent only when both pass.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderPayActivity.this, null);
		if (!msgApi.isWXAppInstalled()) {
			ToastUtil.makeToast(getApplicationContext(), R.string.wechat_not_installed);
		} else if(!NetUtils.isNetworkConnected(this)){
			ToastUtil.makeToast(OrderPayActivity.this, getString(R.string.net_not_available));
		} else {
			PayReq req = genPayReq(wxPayConfig);
			msgApi.registerApp(NullUtils.null2String(wxPayConfig.getAppid()));
			msgApi.sendReq(req);
		}
	}

	/**
	 * 生成支付宝支付请求字符串
	 * @param aliPayConfig
	 * @return
	 */
	private String genAliPayInfo(AliPayConfig aliPayConfig){
		String orderInfo = aliPayConfig.getPlaintext();
		String sign = aliPayConfig.getSign();  // 签名
		try {
			// Encoding turns characters such as '+', '/' and '=' in the signature into %2B, %2F
			// and %3D. If encoding fails, the raw signature is appended instead.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Appends signature and type in quoted form to the server-built plaintext, giving
		// plaintext&sign="…"&sign_type="…".
		orderInfo += "&sign=\"" + sign + "\"";
		orderInfo += "&sign_type=\"" + aliPayConfig.getSign_type() + "\"";

		return orderInfo;
	}

	/**
	 * 发送支付宝支付请求
	 * @param aliPayConfig
	 */
	private void  sendAliPayReq(final AliPayConfig aliPayConfig){
		// Captured because inside the Runnable, this refers to the Runnable and not to the
		// activity.
		final OrderPayActivity activity = this;

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				String orderInfo = genAliPayInfo(aliPayConfig);
				PayTask alipay = new PayTask(activity);
				// pay blocks until Alipay returns a result, which is why this body runs on its own
				// thread.
				String result = alipay.pay(orderInfo);

				PayResult payResult = new PayResult(result);
				// 支付结果确认页
				final Intent intent = new Intent(activity, OrderPayResultActivity.class);

				// 保存订单信息，供支付结果页读取
				String orderJsonStr = JSONUtils.writeEntity2JSON(order);
				// Written again right before the result page starts, because that page clears the
				// key after reading it.
				SharedPreferencesUtils.setCachePreferences(activity, "order_json_str",orderJsonStr);

				// Only "9000" becomes resultCode "0". "6001" (cancel), "8000" (still confirming)
				// and every other status become "-1", so a pending payment also shows the failure
				// page.
				if (payResult.getResultStatus().equals("9000")) {
					Log.d(TAG, "支付成功!");
					intent.putExtra("resultCode", "0");
				} else if(payResult.getResultStatus().equals("6001")){
					Log.d(TAG, "取消付款!");
					intent.putExtra("resultCode", "-1");
				}else{
					if (TextUtils.equals(payResult.getResultStatus(), "8000")) {
						Log.d(TAG, "支付确认中!");
					} else {
						Log.d(TAG, "支付失败!");
					}
					intent.putExtra("resultCode", "-1");
				}
				activity.startActivity(intent);
				// Finishing removes this page, so the result page's repay button has to start a
				// fresh one with the order.
				activity.finish();
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * 微信支付点击监听
	 */
	private class RlWxpayOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Map<String,String> requestMap = new HashMap<String, String>();
			requestMap.put("order_no", order.getOrder_no());
			ProgressDialogLoader.showDefaultProgressDialog(OrderPayActivity.this);
			// The request carries only the order number. This activity is passed as the callback,
			// and WxPrePay.class matches the cast in whenAsyncTaskFinished.
			new CommonAsyncHttpPostTaskNextSprint(requestMap,OrderPayActivity.this, "/api/order/wxpay/pre/ios", OrderPayActivity.this, WxPrePay.class).execute();
		}
	}

	/**
	 * 支付宝支付点击监听
	 */
	private class RlAipayOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Map<String,String> requestMap = new HashMap<String, String>();
			requestMap.put("order_no", order.getOrder_no());
			ProgressDialogLoader.showDefaultProgressDialog(OrderPayActivity.this);
			// The dialog shown above is dismissed at the start of whenAsyncTaskFinished, and the
			// response class AliPrePay matches the cast there.
			new CommonAsyncHttpPostTaskNextSprint(requestMap, OrderPayActivity.this, "/api/order/alipay/pre", OrderPayActivity.this, AliPrePay.class).execute();
		}
	}

}
