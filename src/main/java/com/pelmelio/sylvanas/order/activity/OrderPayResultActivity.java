/*
 * Shows the outcome of one order's payment: success when resultCode is "0", failure for any other
 * value. The order is read from the JSON the pay screen cached under "order_json_str". That entry
 * is blanked once read, so after that the order survives only in saved instance state. Success
 * offers home and the order list; failure offers repay and order detail. Both the back key and the
 * home button go to the index screen with the stack cleared.
 */
package com.pelmelio.sylvanas.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.utils.JSONUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.order.form.order.Order;

/**
 * 支付结果页面
 */
public class OrderPayResultActivity extends BaseActivity {

	private static final String TAG = OrderPayResultActivity.class.getSimpleName();
	
	@InjectId
	LinearLayout rlRoot;
	@InjectId
	ImageView ivResult;
	@InjectId
	TextView tvResultAck;
	@InjectId
	Button bnOrderDetail;
	@InjectId
	Button bnRepay;
	@InjectId
	Button bnHome;
	@InjectId
	Button bnOrders;

	/**
	 * "0" means success, and "-1" is what the pay screen sends otherwise. It stays null if neither
	 * extras nor saved state provide it.
	 */
	String resultCode; // 支付结果码
	Order  order;         // 订单对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_result_activity);
		ActivityStack.getInstance().addActivity(this);
		// initData reads resultCode from the extras and the order from the preference cache.
		if (getIntent() != null && getIntent().getExtras() != null) {
			initData(getIntent().getExtras());
		} else {
			restoreData(savedInstanceState);
		}
		// Made again after the cached order was read and cleared: the saved state holds it.
		if (order == null) {
			restoreData(savedInstanceState);
		}
		initComp();
	}

	@Override
	public void onBackPressed() {
		// Back never returns to the pay page and always routes home.
		goHome();  // 返回键时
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
		ParseAnnotationUtils.autoInjectFieldsId(this);

		// 格式化金额
		String price = String.format("%.2f",order.getPay_price()/100d);
		StringBuffer title = new StringBuffer();

		// Only exactly "0" counts as success; "-1", "" or any other value shows the failure
		// layout. resultCode must be non-null here.
		if(resultCode.equals("0")){

			title.append(getString(R.string.order_pay_result_success_title));
			// 图标
			ivResult.setImageDrawable(this.getResources().getDrawable(R.drawable.pic_payresult_success));
			// 显示文字
			tvResultAck.setText(String.format(getResources().getString(R.string.pay_success_notice),
					order.getOrder_no(), price));
			// On success, retry and detail buttons are hidden and home and the order list are
			// shown; the failure branch does the reverse.
			bnRepay.setVisibility(View.GONE);
			bnOrderDetail.setVisibility(View.GONE);
			bnHome.setVisibility(View.VISIBLE);
			bnOrders.setVisibility(View.VISIBLE);
		} else {

			title.append(getString(R.string.order_pay_result_fail_title));
			// 图标
			ivResult.setImageDrawable(this.getResources().getDrawable(R.drawable.pic_payresult_fail));
			// 显示文字
			tvResultAck.setText(String.format(getResources().getString(R.string.pay_fail_notice),
					order.getOrder_no(), price));
			bnRepay.setVisibility(View.VISIBLE);
			bnOrderDetail.setVisibility(View.VISIBLE);
			bnHome.setVisibility(View.GONE);
			bnOrders.setVisibility(View.GONE);
		}

		// 初始化顶部TopBar
		TopbarHelper.init(this,rlRoot, title.toString(), View.INVISIBLE, null, null, View.INVISIBLE, null);

		bnOrders.setOnClickListener(new BnOrdersOnclickListener());
		bnHome.setOnClickListener(new BnHomeOnclickListener());
		// Order detail reuses the orders listener, so both buttons open OrderDetailActivity_ for
		// this order number.
		bnOrderDetail.setOnClickListener(new BnOrdersOnclickListener());
		bnRepay.setOnClickListener(new BnRepayOnclickListener());

	}

	@Override
	public void initData(Bundle bundle) {
		if(bundle!= null){
			// A missing extra becomes "", which initComp treats as failure.
			resultCode = NullUtils.null2String(bundle.getString("resultCode"));
		}
		String orderJsonStr = SharedPreferencesUtils.getCachePreferences(this, "order_json_str");
		// An empty or missing cache entry leaves order unchanged.
		if(!NullUtils.null2String(orderJsonStr).equals("")){
			this.order = JSONUtils.readJson2Entity(orderJsonStr, Order.class);
			Log.i(TAG, "initData 恢复订单数据order=[" + order + "],清空本地文件缓存");
			// Blanked so that a later launch does not pick up this order.
			SharedPreferencesUtils.setCachePreferences(this, "order_json_str", "");       // 获取后清理此键值对
		}
	}

	@Override
	public void restoreData(Bundle bundle) {
		if(bundle != null){
			// When called from onRestoreInstanceState, this replaces the resultCode and order set
			// in onCreate with the saved values.
			resultCode = NullUtils.null2String(bundle.getString("resultCode"));
			if(bundle.getSerializable("order") != null){
				order = (Order) bundle.getSerializable("order");
			}
		}
		// Falls back to the preference cache only when neither the bundle nor an earlier step
		// supplied an order.
		if (order == null) {
			String orderJsonStr = SharedPreferencesUtils.getCachePreferences(this, "order_json_str");
			if (!NullUtils.null2String(orderJsonStr).equals("")) {
				this.order = JSONUtils.readJson2Entity(orderJsonStr, Order.class);
				Log.i(TAG, "restoreData 恢复订单数据order=[" + order + "],清空本地文件缓存");
				SharedPreferencesUtils.setCachePreferences(this, "order_json_str", "");       // 获取后清理此键值对
			}
		}
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		bundle.putSerializable("order", order);
		bundle.putString("resultCode",resultCode);
		return bundle;
	}

	private class BnOrdersOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// 跳转至订单详情
			OrderDetailActivity_.intent(OrderPayResultActivity.this)
					.orderNo(order.getOrder_no()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
			finish();
		}
	}

	private class BnHomeOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			goHome();
		}
	}

	// 首页
	private void goHome(){
		// CLEAR_TOP finishes the activities above an existing IndexActivity_ in the task.
		Intent intent = new Intent(this, IndexActivity_.class);
		Bundle bundle = new Bundle();
		// The "pageFlag" value is passed to IndexActivity_ as given.
		bundle.putString("pageFlag", "FANCY");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清空之前的各个页面
		intent.putExtras(bundle);
		Log.d(TAG, "跳转IndexActivity页" );
		startActivity(intent);
		// Called after startActivity, so the index screen is already requested when the registered
		// activities, this one included, are closed.
		ActivityStack.getInstance().closeAll();    // 结束所有之前的activity
	}

	private class BnRepayOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.i(TAG, "重新支付order =[" + order + "],跳转支付页面");
			// 跳转至支付页
			Intent intent = new Intent(OrderPayResultActivity.this, OrderPayActivity.class);
			Bundle bundle = new Bundle();
			// Passes the order the way OrderPayActivity.initData expects it: a Serializable under
			// "order".
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();   // 结束本页
		}
	}
}
