/*
 * Lets the user pick, deselect or activate a coupon for the cart items passed in, and returns the
 * choice to the calling screen. On start it posts the cart items to the available-coupons
 * endpoint. All three POST requests report back through whenAsyncTaskFinished, which dispatches on
 * the request URL. Tapping a row first stores it as the selection, then asks the server to
 * validate it against the items. A pass returns the coupon and the server's PriceSet to the
 * caller; a refusal restores the coupon the screen was opened with, and activating a code reloads
 * the list.
 */
package com.pelmelio.sylvanas.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.JSONUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.order.form.coupon.ActivateCoupon;
import com.pelmelio.sylvanas.order.form.coupon.Coupon;
import com.pelmelio.sylvanas.order.form.coupon.CouponListData;
import com.pelmelio.sylvanas.order.form.coupon.CouponValidate;
import com.pelmelio.sylvanas.order.form.coupon.PriceSet;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListActivity extends BaseActivity implements
		WhenAsyncTaskFinishedNextSprint {
	// Log标签
	private static final String TAG = CouponListActivity.class.getSimpleName();
	// 根布局
	@InjectId
	RelativeLayout rlRoot;
	// 激活
	@InjectId
	TextView tvActivate;
	// 优惠券号码
	@InjectId
	EditText etCouponNum;
	// 优惠券列表显示Listview
	@InjectId
	ListView lvCoupons;

	// 选中的优惠券（可有可无）
	Coupon coupon;
	// 优惠券列表相关数据
	List<Coupon> couponList = new ArrayList<Coupon>();
	// 优惠券列表适配器
	BaseAdapter couponAdapter;
	// 购物车商品信息[计算优惠券时]
	ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * The window feature is requested before setContentView, as Android requires. Intent extras
	 * win over saved state here, but on recreation onRestoreInstanceState runs after onCreate and
	 * calls restoreData again, so a saved selection still replaces the one read from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不显示系统默认的Title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 设置布局
		setContentView(R.layout.coupon_index_activity);
		// Activity 加入ActivityStack中
		ActivityStack.getInstance().addActivity(this);
		// 初始化数据
		if (getIntent() != null && getIntent().getExtras() != null) {
			initData(getIntent().getExtras());
		} else {
			restoreData(savedInstanceState);
		}
		// 初始化组件信息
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
		// Fills the @InjectId fields; the list callback and the click listener below rely on them,
		// so this must run first.
		ParseAnnotationUtils.autoInjectFieldsId(this);
		TopbarHelper.initUpAndNoRight(this, rlRoot,
				getString(R.string.coupon_index_title), null);
		// 加载优惠券列表
		loadCouponList();
		// 激活优惠券
		tvActivate.setOnClickListener(new CouponActivateOnclickListener());
	}

	/**
	 * A missing key leaves the field default: coupon stays null, so no row is checked, and items
	 * stays empty, so requests carry no "items" key.
	 */
	@Override
	public void initData(Bundle bundle) {
		if (bundle != null) {
			if (bundle.getSerializable("coupon") != null) {
				coupon = (Coupon) bundle.getSerializable("coupon");
			}
			if (bundle.getParcelableArrayList("items") != null) {
				items = bundle.getParcelableArrayList("items");
			}
		}
	}

	@Override
	public void restoreData(Bundle bundle) {
		if (bundle != null) {
			if (bundle.getSerializable("coupon") != null) {
				coupon = (Coupon) bundle.getSerializable("coupon");
			}
			if (bundle.getParcelableArrayList("items") != null) {
				items = bundle.getParcelableArrayList("items");
			}
		}
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		// Both keys are written even when null; restoreData skips null values, so defaults survive
		// a round trip.
		bundle.putSerializable("coupon", coupon);
		bundle.putParcelableArrayList("items", items);
		return bundle;
	}

	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {
		// 关闭加载框
		ProgressDialogLoader.stopProgressDialog();
		// The progress dialog is closed for every callback, whatever its URL; a null obj is
		// ignored for all URLs.
		if (url.equals("/api/order/coupon/my_available_list") && obj != null) {
			CouponListData couponListData = (CouponListData) obj;
			if (couponListData.getCode().equals("0")
					&& couponListData.getData() != null) {
				couponList = couponListData.getData();
				// The adapter reads couponList on each call, so swapping the reference and
				// notifying is enough; the first successful load creates and attaches the adapter.
				if (couponAdapter == null) {
					couponAdapter = new CouponLvDataAdapter();
					lvCoupons.setAdapter(couponAdapter);
				} else {
					couponAdapter.notifyDataSetChanged();
				}
			}
		} else if (url.equals("/api/order/coupon/activate") && obj != null) {
			ActivateCoupon activateCoupon = (ActivateCoupon) obj;
			// Only code "0" is handled as success; any other code shows the server message.
			if (activateCoupon.getCode().equals("0")) {
				Log.i(TAG, "代金券激活成功");
				// 清空优惠券列表
				couponList.clear();
				// Emptying and redrawing first leaves no stale rows on screen while the reload
				// below is in flight.
				if (couponAdapter != null) {
					couponAdapter.notifyDataSetChanged();
				}
				// 重新加载优惠券列表
				loadCouponList();
			} else {
				if (NullUtils.null2String(activateCoupon.getMessage()) != null) {
					ToastUtil.makeToast(this, activateCoupon.getMessage());
				}
			}
		} else if (url.equals("/api/order/coupon_validate") && obj != null) {
			CouponValidate couponValidate = (CouponValidate) obj;
			if (couponValidate.getCode().equals("0")) {
				Log.i(TAG, "代金券校验[通过]");
				// A passed validation returns the selected coupon together with the server's
				// PriceSet.
				goBack(couponValidate.getData());
			} else {
				Log.i(TAG, "代金券校验[未通过]");
				// The refused coupon is not the selection: the one the order came with is.
				coupon = (Coupon) getIntent().getSerializableExtra("coupon");
				if (NullUtils.null2String(couponValidate.getMessage()) != null) {
					ToastUtil.makeToast(this, couponValidate.getMessage());
				}
			}
		}
	}

	/**
	 * ListView优惠券列表布局
	 */
	private class ViewHolder {
		ImageView ivCheckbox;
		TextView tvCoupon;
		TextView tvArrange;
		TextView tvDate;
		TextView tvStatus;
	}

	/**
	 * ListView优惠券适配器
	 */
	private class CouponLvDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a new row inflates the layout once and keeps its views in a
			// ViewHolder tag, and a recycled row reuses them. Every field below, and the click
			// listener bound to this position's coupon, is therefore set on each call to overwrite
			// the previous row.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(CouponListActivity.this)
						.inflate(R.layout.coupon_index_lv_item, null);
				ImageView ivCheckbox = (ImageView) convertView
						.findViewById(R.id.ivCheckbox);
				TextView tvCoupon = (TextView) convertView
						.findViewById(R.id.tvCoupon);
				TextView tvArrange = (TextView) convertView
						.findViewById(R.id.tvArrange);
				TextView tvDate = (TextView) convertView
						.findViewById(R.id.tvDate);
				TextView tvStatus = (TextView) convertView
						.findViewById(R.id.tvStatus);

				vh.ivCheckbox = ivCheckbox;
				vh.tvCoupon = tvCoupon;
				vh.tvArrange = tvArrange;
				vh.tvDate = tvDate;
				vh.tvStatus = tvStatus;
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Coupon curCoupon = couponList.get(position);
			// The row is checked only when its id matches the current selection; with no selection
			// every row shows the default box.
			if (coupon != null && coupon.getId() == curCoupon.getId()) {
				vh.ivCheckbox.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_checkbox_act_1));
			} else {
				vh.ivCheckbox.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_checkbox_dft_1));
			}
			vh.tvArrange.setText(NullUtils.null2String(curCoupon.getRemark()));
			vh.tvCoupon.setText(NullUtils.null2String(curCoupon.getTitle()));
			String endDate = null;
			// A missing or empty valid-to date is shown as the always-valid string instead.
			if (NullUtils.null2String(curCoupon.getValid_to_date()).equals("")) {
				endDate = getResources().getString(
						R.string.coupon_always_valid);
			} else {
				endDate = NullUtils.null2String(curCoupon.getValid_to_date());
			}
			vh.tvDate.setText(endDate);
			vh.tvStatus
					.setText(curCoupon.isIs_used() ? getResources().getString(
							R.string.coupon_used) : getResources().getString(
							R.string.coupon_unused));
			// 点击选中优惠券
			convertView
					.setOnClickListener(new SelectCouponOnclickListener(
							curCoupon));
			return convertView;
		}
	}

	/**
	 * 激活优惠券
	 */
	private class CouponActivateOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An empty code only warns and focuses the field; no request is sent.
			if (NullUtils.null2String(etCouponNum.getText()).equals("")) {
				ToastUtil.makeToast(CouponListActivity.this, getResources()
						.getString(R.string.coupon_cdkey_empty));
				etCouponNum.requestFocus();
			} else {
				// 构建请求参数
				Map<String, Object> requestMap = new HashMap<String, Object>();
				// The entered text is the only parameter. Unlike selection, this request shows no
				// progress dialog.
				requestMap.put("cdkey",
						NullUtils.null2String(etCouponNum.getText()));
				// 异步请求优惠券激活结果
				new CommonAsyncHttpPostTaskNextSprint(requestMap,
						CouponListActivity.this,
						"/api/order/coupon/activate",
						CouponListActivity.this, ActivateCoupon.class)
						.execute();
			}
		}
	}

	/**
	 * 选中优惠券
	 */
	private class SelectCouponOnclickListener implements View.OnClickListener {
		/**
		 * The tapped row's coupon; it shadows the activity's field, hence the qualified
		 * CouponListActivity.this.coupon below.
		 */
		Coupon coupon;

		private SelectCouponOnclickListener(Coupon coupon) {
			this.coupon = coupon;
		}

		@Override
		public void onClick(View v) {
			// Tapping any coupon other than the current selection, or any coupon when none is
			// selected, starts validation. Tapping the selected one clears the choice and returns
			// null at once, with no request.
			if (!(CouponListActivity.this.coupon != null && coupon.getId() == CouponListActivity.this.coupon
					.getId())) {
				// The selection is stored before validation. If validation fails, coupon goes back
				// to the order's own.
				CouponListActivity.this.coupon = coupon;
				// 构建请求参数
				Map<String, Object> requestMap = new HashMap<String, Object>();
				// Each cart item becomes a map of item_id and quantity, and the list is sent as
				// one JSON string; one item with id 5 and quantity 2 becomes a one-element array
				// holding item_id 5 and quantity 2. With no items the key is omitted.
				if (items != null && items.size() > 0) {
					List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < items.size(); i++) {
						Map<String, Object> curItem = new HashMap<String, Object>();
						curItem.put("item_id", items.get(i).getId());
						curItem.put("quantity", items.get(i)
								.getPurchase_quantity());
						itemList.add(curItem);
					}
					// 将待购买商品参数序列化处理
					String itemsStr = JSONUtils.writeEntity2JSON(itemList);
					requestMap.put("items", itemsStr);
				}
				requestMap.put("coupon_id", coupon.getId());
				// 订单来源App
				requestMap.put("origin", "4");
				// 异步请求优惠券信息
				ProgressDialogLoader.showDefaultProgressDialog(CouponListActivity.this);
				new CommonAsyncHttpPostTaskNextSprint(requestMap,
						CouponListActivity.this,
						"/api/order/coupon_validate",
						CouponListActivity.this, CouponValidate.class)
						.execute();
			} else {
				CouponListActivity.this.coupon = null;
				goBack(null);
			}
		}
	}

	/**
	 * Reuses the starting intent, so its other extras stay. It overwrites "coupon", which is null
	 * after deselection, adds "priceSet" only when one is given, and finishes with result code
	 * 1012.
	 */
	private void goBack(PriceSet priceSet) {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("coupon", coupon);
		if (priceSet != null) {
			bundle.putSerializable("priceSet", priceSet);
		}
		intent.putExtras(bundle);
		setResult(1012, intent);
		finish();
	}

	/**
	 * 加载优惠券列表
	 */
	private void loadCouponList() {
		// 构建请求参数
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// Builds the same item maps as validation, but puts the list itself into "items" rather
		// than a JSON string.
		if (items != null && items.size() > 0) {
			List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> curItem = new HashMap<String, Object>();
				curItem.put("item_id", items.get(i).getId());
				curItem.put("quantity", items.get(i).getPurchase_quantity());
				itemList.add(curItem);
			}
			requestMap.put("items", itemList);
		}
		// 订单来源App
		requestMap.put("origin", "4");

		// 异步请求优惠券列表信息
		new CommonAsyncHttpPostTaskNextSprint(requestMap, this,
				"/api/order/coupon/my_available_list", this, CouponListData.class)
				.execute();
	}
}
