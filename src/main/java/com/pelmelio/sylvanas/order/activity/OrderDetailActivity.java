/*
 * Shows one order's details, loaded by the orderNo extra, and lets the user pay, confirm receipt,
 * cancel, view logistics or go home. Each onResume sends a GET to /api/order/info, and the Object
 * callback stores the reply's data in orderDetailData and calls updateUi. updateUi fills the
 * shared fields and picks one of three layouts by the order's state code. The top-right menu is
 * ignored until that first reply arrives, and the click listeners on the pay bar, confirm button
 * and express row are attached only by the layout methods. POSTs to /api/order/receipt and
 * /api/order/cancel return through the Map callback, which posts ORDER_STATE_CHANGED and then
 * reloads or closes the page.
 */
package com.pelmelio.sylvanas.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.DateUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.order.adapter.OrderManagerPresentBaseListAdapter;
import com.pelmelio.sylvanas.order.form.order.Order;
import com.pelmelio.sylvanas.order.form.order.OrderDetail;
import com.pelmelio.sylvanas.order.form.order.OrderDetail.Data;
import com.pelmelio.sylvanas.order.form.order.OrderListItem;
import com.pelmelio.sylvanas.order.utils.OrderUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 订单详情Activity
 */
@EActivity(R.layout.order_detail_activity)
public class OrderDetailActivity extends BaseActivity implements
		WhenAsyncTaskFinishedNextSprint, WhenAsyncTaskFinished, OnClickListener{
	private static final String TAG = OrderDetailActivity.class.getSimpleName();
	@ViewById(R.id.tvRemark) TextView tvRemark;
	@ViewById(R.id.rlExpress) RelativeLayout rlExpress;
	@ViewById(R.id.flConfirmReceive) FrameLayout flConfirmReceive;
	@ViewById(R.id.rlPay) RelativeLayout rlPay;
	@ViewById(R.id.rlTop) RelativeLayout rlTop;
	@ViewById(R.id.tvConsignee) TextView tvConsignee;
	@ViewById(R.id.tvPhone) TextView tvPhone;
	@ViewById(R.id.tvAddress) TextView tvAddress;
	/**
	 * Supplied by the starting intent; onResume skips the load when it is null or empty, and the
	 * same value is sent as order_no with the receipt and cancel requests.
	 */
	@Extra String orderNo;
	@ViewById(R.id.tvOrderState) TextView tvOrderState;
	@ViewById(R.id.tvOrderNo) TextView tvOrderNo;
	@ViewById(R.id.tvOrderTime) TextView tvOrderTime;
	@ViewById(R.id.llRealPay2) LinearLayout llRealPay2;
	@ViewById(R.id.tvRealPay2) TextView tvRealPay2;
	@ViewById(R.id.tvCost) TextView tvCost;
	@ViewById(R.id.tvPostage) TextView tvPostage;
	@ViewById(R.id.tvPreferential) TextView tvPreferential;
	@ViewById(R.id.ivExpressArrow) ImageView ivExpressArrow;
	@ViewById(R.id.llPay) LinearLayout llPay;
	@ViewById(R.id.tvConfirm) TextView tvConfirm;
	@ViewById(R.id.tvExpress) TextView tvExpress;
	@ViewById(R.id.tvExpressOrderNo) TextView tvExpressOrderNo;
	@ViewById(R.id.tvActualPaymentInPic) TextView tvActualPaymentInPic;
	@ViewById(R.id.tvGoAndPay) TextView tvGoAndPay;
	@ViewById(R.id.llPresent) LinearLayout llPresent;
	@ViewById(R.id.lvPresent) ListView lvPresent;
	/**
	 * Used by the list's item-click handler to look up the tapped entry.
	 */
	private OrderManagerPresentBaseListAdapter adapter;
	/**
	 * Built on the first menu tap and then reused, so which items it shows is fixed by the order
	 * state at that first tap.
	 */
	private PopupWindow popupWindow;
	/**
	 * Data from the last successful /api/order/info reply; null until one arrives, and read by the
	 * menu, onClick and viewLogistics.
	 */
	private Data orderDetailData;
	
	@Override
	@AfterViews
	public void initComp() {
		// Stopped in whenAsyncTaskFinished(Object, String) once the info reply comes back.
		ProgressDialogLoader.showDefaultProgressDialog(this);
		// The second listener serves both the right-hand icon and the three popup items, because
		// it is also set on them below, and it tells them apart by view id.
		TopbarHelper.init(this, rlTop, getString(R.string.order_detail), View.VISIBLE,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				}, getResources().getDrawable(R.drawable.icon_dot), View.VISIBLE, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getId() == R.id.ivRight) {
							// Before the order info has come there is no menu to show.
							if(orderDetailData == null) {
								return;
							}
							if(popupWindow == null) {
								View view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_detail_popup, null);
								TextView tvCancelOrder = (TextView) view.findViewById(R.id.tvCancelOrder);
								TextView tvViewLogistics = (TextView) view.findViewById(R.id.tvViewLogistics);
								TextView tvBackHome = (TextView) view.findViewById(R.id.tvBackHome);
								// States hide menu entries: 10 hides logistics, 30 hides cancel,
								// 20 and 40 hide both, and any other value keeps all three; for
								// example, state 30 with a logistic number leaves logistics and
								// back-home.
								int orderState = orderDetailData.getState();
								if(orderState == 10) {
									tvViewLogistics.setVisibility(View.GONE);
								} else if(orderState == 30) {
									tvCancelOrder.setVisibility(View.GONE);
								} else if(orderState == 40 || orderState == 20) {
									tvCancelOrder.setVisibility(View.GONE);
									tvViewLogistics.setVisibility(View.GONE);
								}
								// Logistics also needs both a platform and a number, whatever the
								// state.
								if(TextUtils.isEmpty(orderDetailData.getLogistic_platform()) || TextUtils.isEmpty(orderDetailData.getLogistic_no())) {
									tvViewLogistics.setVisibility(View.GONE);
								}
								tvCancelOrder.setOnClickListener(this);
								tvViewLogistics.setOnClickListener(this);
								tvBackHome.setOnClickListener(this);
								popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							}
							popupWindow.setOutsideTouchable(true);
							popupWindow.setFocusable(true);
							// A non-null background is what lets setOutsideTouchable dismiss the
							// popup on a tap outside it.
							popupWindow.setBackgroundDrawable(new BitmapDrawable());
							popupWindow.showAsDropDown(v);
						} else {
							// Any popup item closes the menu before it acts.
							popupWindow.dismiss();
							switch (v.getId()) {
							case R.id.tvCancelOrder:
								Log.d(TAG, "cancel order");
								popupWindow.dismiss();
								// Cancelling needs a yes in this dialog; cancelOrder itself asks
								// nothing.
								new AlertDialog.Builder(OrderDetailActivity.this).setTitle("温馨提醒").setMessage("您确定要取消订单吗？")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												cancelOrder();
											}
										}).setNegativeButton("取消", null).create().show();
								break;
							case R.id.tvViewLogistics:
								Log.d(TAG, "view logistics");
								popupWindow.dismiss();
								viewLogistics();
								break;
							case R.id.tvBackHome:
								popupWindow.dismiss();
								Log.d(TAG, "back home");
								backHome();
								break;
							}
						}
					}

				});
	}

	@Override
	public void initData(Bundle bundle) {
		// The reply is parsed as OrderDetail and handed to whenAsyncTaskFinished(Object, String).
		Map<String,String> requestMap = new HashMap<String,String>();
		requestMap.put("order_no", orderNo);
		new CommonAsyncHttpGetTaskNextSprint(requestMap, this,
				"/api/order/info", OrderDetailActivity.this, OrderDetail.class).execute();
	}

	/**
	 * Nothing is kept across recreation; onResume reloads the order from orderNo instead.
	 */
	@Override
	public void restoreData(Bundle savedInstanceState) {

	}

	@Override
	public Bundle saveData(Bundle outState) {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means that coming back from OrderPayActivity or
		// LogisticsActivity shows the current state.
		if(!TextUtils.isEmpty(orderNo)) {
			initData(null);
		}
	}
	
	private void goBack() {
		finish();
	}
	
	private void updateUi(final Data detail) {
		tvOrderState.setText(OrderUtils.getOrderState(this, detail.getState()));
		tvOrderNo.setText(String.format(getString(R.string.order_detail_order_no), detail.getOrder_no()));
		// create_time must be in "yyyy-MM-dd HH:mm:ss"; the time of day is dropped and only year,
		// month and day are shown, joined by dots.
		Date orderDate = DateUtils.str2Date(detail.getCreate_time(), "yyyy-MM-dd HH:mm:ss");
		tvOrderTime.setText(String.format(getString(R.string.order_manager_time), DateUtils.date2Str(
				orderDate, "yyyy.MM.dd")));
		// Consignee names longer than 9 characters are cut by StringUtils.dotAfterLength.
		tvConsignee.setText(StringUtils.dotAfterLength(detail.getConsignee(), 9));
		tvPhone.setText(detail.getPhone());
		tvAddress.setText(detail.getAddress());
		// The list view gets its own adapter on the next line, but both wrap the same items list,
		// so a position from the list finds the same entry here.
		adapter = new OrderManagerPresentBaseListAdapter(this, detail.getItems());
		lvPresent.setAdapter(new OrderManagerPresentBaseListAdapter(this, detail.getItems()));
		lvPresent.setOnItemClickListener(new OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			     /**获取当前所点击的列表项**/
			    OrderListItem.Item item = (OrderListItem.Item)adapter.getItem(position);
			    // Only entries whose category is "item" open the item page; taps on other entries
			    // do nothing.
			    if(item.getCategory().equals("item")) {
			    	ItemDetailActivity_.intent(OrderDetailActivity.this).itemId(item.getItem_id()).pageFlag("MINE").start();
			    }
			}
		});
		tvRemark.setText(String.format(getString(R.string.order_detail_remark), detail.getBuyer_remark()));
		// 10 goes to the pay layout, 20 and 30 to the receive layout, and 40 to the done layout;
		// any other value keeps whatever the last load or the layout XML left visible.
		switch (detail.getState()) {
			case 10:
				showWaitingForPayViews(detail);
				break;
			case 20:
			case 30:
				showWaitingForReceiveViews(detail);
				break;
			case 40:
				showDoneViews(detail);
				break;
		}
	}
	
	/**
	 * Amounts are stored in hundredths and divided by 100, so a pay_price of 1999 is passed to the
	 * price format as 19.99.
	 */
	private void showWaitingForPayViews(Data detail) {
		rlExpress.setVisibility(View.GONE);
		flConfirmReceive.setVisibility(View.GONE);
		int deepPink = getResources().getColor(R.color.red_l2);
		tvCost.setTextColor(deepPink);
		tvCost.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getPrice()/100));
		tvPostage.setTextColor(deepPink);
		// Postage is always shown as 0, whatever the order holds.
		tvPostage.setText(String.format(getString(R.string.order_manager_price_rmb), (double)0));
		int green = getResources().getColor(R.color.green_light_2);
		tvPreferential.setTextColor(green);
		// The "-" is prepended to the format pattern itself, so the discount reads as a negative
		// amount.
		tvPreferential.setText(String.format("-" + getString(R.string.order_manager_price_rmb), (double)detail.getCoupon_price()/100));
		tvRealPay2.setTextColor(deepPink);
		tvRealPay2.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getPay_price()/100));
		rlPay.setVisibility(View.VISIBLE);
		tvActualPaymentInPic.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getPay_price()/100));
		// A tap on the pay bar reaches onClick, which builds an Order for OrderPayActivity.
		llPay.setOnClickListener(this);
		
	}
	
	/**
	 * Used for states 20 and 30; the confirm button is enabled only for 30.
	 */
	private void showWaitingForReceiveViews(Data detail) {
		rlPay.setVisibility(View.GONE);
		// Hidden while the order was shown as awaiting payment.
		rlExpress.setVisibility(View.VISIBLE);
		flConfirmReceive.setVisibility(View.VISIBLE);
		llRealPay2.setVisibility(View.VISIBLE);
		int gray_l2 = getResources().getColor(R.color.gray_l2);
		tvRealPay2.setTextColor(gray_l2);
		tvRealPay2.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getPay_price()/100));
		
		tvCost.setTextColor(gray_l2);
		tvCost.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getPrice()/100));
		tvPostage.setTextColor(gray_l2);
		tvPostage.setText(String.format(getString(R.string.order_manager_price_rmb), (double)0));
		tvPreferential.setTextColor(gray_l2);
		tvPreferential.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getCoupon_price()/100));
		
		// With no platform, the row shows the no-express text and hides the number and arrow, but
		// it still gets the click listener at the end.
		if(TextUtils.isEmpty(detail.getLogistic_platform())) {
			tvExpress.setTextColor(getResources().getColor(R.color.gray_l2));
			tvExpress.setText(R.string.order_detail_no_express);
			tvExpressOrderNo.setVisibility(View.GONE);
			ivExpressArrow.setVisibility(View.GONE);
		} else {
			tvExpress.setTextColor(Color.BLACK);
			tvExpress.setText(getString(R.string.order_detail_view_logistics));
			tvExpressOrderNo.setVisibility(View.VISIBLE);
			tvExpressOrderNo.setText(String.format(getString(R.string.order_detail_express_no), detail.getLogistic_no()));
			ivExpressArrow.setVisibility(View.VISIBLE);
		}
		if(detail.getState() == 30) {
			// Undoes the dimmed, disabled look of a page first shown in state 20.
			tvConfirm.getBackground().mutate().setAlpha(255);
			tvConfirm.setTextColor(getResources().getColor(R.color.red_l2));
			tvConfirm.setEnabled(true);
			tvConfirm.setOnClickListener(this);
		} else {
			Drawable drawable = tvConfirm.getBackground();
			// mutate keeps this alpha change from spreading to other views that share the
			// drawable's state; 153 of 255 dims it to 60 percent.
			drawable.mutate().setAlpha(153);
			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < 16) {
				tvConfirm.setBackgroundDrawable(drawable);
			} else {
				tvConfirm.setBackground(drawable);
			}
			tvConfirm.setTextColor(getResources().getColor(R.color.red_l2_a6));
			tvConfirm.setEnabled(false);
		}
		rlExpress.setOnClickListener(this);
	}
	
	/**
	 * The express row and confirm area are hidden, so nothing in this layout sets a click
	 * listener.
	 */
	private void showDoneViews(Data detail) {
		rlPay.setVisibility(View.GONE);
		llRealPay2.setVisibility(View.VISIBLE);
		int gray_l2 = getResources().getColor(R.color.gray_l2);
		tvRealPay2.setTextColor(gray_l2);
		
		tvCost.setTextColor(gray_l2);
		tvCost.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getPrice()/100));
		tvPostage.setTextColor(gray_l2);
		tvPostage.setText(String.format(getString(R.string.order_manager_price_rmb), (double)0));
		tvPreferential.setTextColor(gray_l2);
		tvPreferential.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getCoupon_price()/100));
		tvRealPay2.setText(String.format(getString(R.string.order_manager_price_rmb), (double)detail.getPay_price()/100));
		
		rlExpress.setVisibility(View.GONE);
		flConfirmReceive.setVisibility(View.GONE);
	}

	@Override
	public void whenAsyncTaskFinished(Object obj, String requestUrl) {
		// The dialog is stopped on any reply. Only a non-null reply with code 0 updates the page,
		// so a failed load leaves the previous content in place.
		ProgressDialogLoader.stopProgressDialog();
		if(requestUrl.equals("/api/order/info") && obj != null) {
			OrderDetail orderDetail = (OrderDetail) obj;
			if(orderDetail.getCode() == 0) {
				orderDetailData = orderDetail.getData();
				updateUi(orderDetailData);
			}
		}
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String requestUrl) {
		if(requestUrl.equals("/api/order/receipt") && resMap != null) {
			// The code value is passed through NullUtils.doubleStrToIntStr before it is compared
			// with "0".
			if(NullUtils.doubleStrToIntStr(resMap.get("code")).equals("0")) {
				// Posted on the default EventBus as a plain String for any subscriber; the page
				// then reloads to show the new state.
				EventBus.getDefault().post("ORDER_STATE_CHANGED");
				initData(null);
			} else {
				Log.d(TAG, (String)resMap.get("message"));
				ToastUtil.makeToast(this, (String)resMap.get("message"));
			}
		} else if(requestUrl.equals("/api/order/cancel") && resMap != null) {
			if(NullUtils.doubleStrToIntStr(resMap.get("code")).equals("0")) {
				EventBus.getDefault().post("ORDER_STATE_CHANGED");
				finish();
			} else {
				// The event is posted even when cancelling fails, and the server's message is
				// shown as a toast.
				EventBus.getDefault().post("ORDER_STATE_CHANGED");
				ToastUtil.makeToast(this, (String)resMap.get("message"));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * The receipt request is sent only after a yes in the dialog; its reply reaches the Map
	 * callback.
	 */
	private void receipt() {
		new AlertDialog.Builder(this).setTitle("温馨提醒").setMessage("您确定要确认收货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String,String> requestMap = new HashMap<String,String>();
				requestMap.put("order_no", orderNo);
				new CommonAsyncHttpPostTask(requestMap, OrderDetailActivity.this, "/api/order/receipt",
						OrderDetailActivity.this).execute();
			}
		}).setNegativeButton("取消", null).create().show();
	}

	private void cancelOrder() {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("order_no", orderNo);
		new CommonAsyncHttpPostTask(requestMap, OrderDetailActivity.this,
						"/api/order/cancel", OrderDetailActivity.this).execute();
	}

	private void viewLogistics() {
		// Reads orderDetailData, so it must run only after the info reply has arrived.
		LogisticsActivity_.intent(OrderDetailActivity.this).logisticsPlatform(orderDetailData.getLogistic_platform()).logisticNo(orderDetailData.getLogistic_no()).start();
	}

	private void backHome() {
		Intent intent = new Intent(this, IndexActivity_.class);
		intent.putExtra("pageFlag", "FANCY");
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing IndexActivity_ in the task is brought forward
		// and the activities above it, this one included, are finished; pageFlag "FANCY" goes with
		// the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Requires a non-empty items list: title, quantity and price come from the first item
		// only, while pay_price covers the whole order.
		case R.id.llPay:
			Order order = new Order();
			order.setOrder_no(orderDetailData.getOrder_no());
			order.setPay_price(orderDetailData.getPay_price());
			OrderListItem.Item item = orderDetailData.getItems().get(0);
			order.setTitle(item.getTitle());
			order.setQuantity(item.getQuantity());
			order.setPrice(item.getPrice());
			Intent intent = new Intent(this, OrderPayActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			break;
		case R.id.tvConfirm:
			receipt();
			break;
		case R.id.rlExpress:
			viewLogistics();
			break;
		}
		
	}
	
}
