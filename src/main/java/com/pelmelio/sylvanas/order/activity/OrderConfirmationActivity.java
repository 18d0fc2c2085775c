/*
 * Builds the order confirmation screen for the items passed in, lets the buyer pick a delivery
 * address and a coupon, and submits the order. onCreate fills the fields from intent extras or
 * saved state, then initComp binds views, shows the first item, computes a local price and posts
 * the coupon query, while a new screen also fetches the default address. Results from the address
 * and coupon screens come back through onActivityResult, and every server reply arrives in
 * whenAsyncTaskFinished, which tells them apart by request path. The fields address, coupon,
 * priceSet and availableNum drive the address row, the coupon row and the price totals, and a
 * successful create leads to either the payment screen or the result screen.
 */
package com.pelmelio.sylvanas.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.image.GlobalLayoutListener;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.JSONUtils;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.order.form.address.Address;
import com.pelmelio.sylvanas.order.form.address.DefaultAddress;
import com.pelmelio.sylvanas.order.form.coupon.Coupon;
import com.pelmelio.sylvanas.order.form.coupon.CouponListData;
import com.pelmelio.sylvanas.order.form.coupon.PriceSet;
import com.pelmelio.sylvanas.order.form.order.CreateOrder;
import com.pelmelio.sylvanas.order.form.order.Order;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建订单页面
 */
public class OrderConfirmationActivity extends BaseActivity implements WhenAsyncTaskFinishedNextSprint {

	private static final String TAG = OrderConfirmationActivity.class.getSimpleName();

	@InjectId
	RelativeLayout rlRoot; // 标题栏
	@InjectId
	RelativeLayout rlAddr; // 地址栏
	@InjectId
	TextView tvConsignee; // 收货人姓名
	@InjectId
	TextView tvPhone; // 收货人手机
	@InjectId
	TextView tvAddress; // 收货人地址
	@InjectId
	LinearLayout llLocation; // 地址信息 容器
	@InjectId
	LinearLayout llConsignee; // 收货人信息 容器
	@InjectId
	TextView tvNoConsignee; // 空地址提示信息

	@InjectId
	RelativeLayout rlCoupon; // 优惠券栏信息
	@InjectId
	TextView tvCouponTitle; // 优惠券标题信息
	@InjectId
	TextView tvAvailableNums; // 可选优惠券个数

	@InjectId
	LinearLayout rlBns; // 支付栏信息

	@InjectId
	EditText etRemark; // 订单备注
	@InjectId
	ImageView ivPicture;// 商品图片
	@InjectId
	TextView tvItemInfo; // 商品信息
	@InjectId
	TextView tvUnitPrice; // 商品单价
	@InjectId
	TextView tvItemNumbers; // 商品个数
	@InjectId
	TextView tvTotalPrice; // 商品总价
	@InjectId
	TextView tvDiscount; // 优惠信息
	/**
	 * Freight row; it always shows 0.00 because calculateAllPrice never sets a freight amount.
	 */
	@InjectId
	TextView tvFreight;

	/**
	 * Amount to pay in the checkout bar; tvActualPaymentInPic gets the same string.
	 */
	@InjectId
	TextView tvActualPayment;
	@InjectId
	TextView tvPay;

	@InjectId
	TextView tvActualPaymentInPic;

	/**
	 * Items to order, replaced by the "items" list from extras or saved state; initComp reads
	 * index 0, so the list must not be empty by then.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	private Address address;
	/**
	 * Address count reported back by the address list with result code 1008; it stays zero until
	 * then, and together with a null address it decides between the new-address form and the list.
	 */
	private int addresssSize;
	private Coupon coupon;
	/**
	 * Server-computed amounts in cents for the chosen coupon; null means the totals are summed
	 * locally from the items.
	 */
	private PriceSet priceSet;
	/**
	 * Number of usable coupons; only a non-empty coupon list reply raises it, and zero or less
	 * shows the no-coupon text.
	 */
	private int availableNum;
	/**
	 * Constant sent as "origin" with both the coupon query and the create request.
	 */
	private String origin = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_confirmation_activity);
		ActivityStack.getInstance().addActivity(OrderConfirmationActivity.this);
		// Intent extras take precedence over saved state here. On recreation,
		// onRestoreInstanceState runs after onCreate and overwrites the fields again, but initComp
		// has already used the earlier values.
		if (getIntent() != null && getIntent().getExtras() != null) {
			initData(getIntent().getExtras());
		} else {
			restoreData(savedInstanceState);
		}

		initComp();

		// A page made again shows the address saved with it (onRestoreInstanceState); only a new
		// one asks for the default.
		if (savedInstanceState == null) {
			queryDefatultAddress();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveData(outState);
	}

	/**
	 * Fills the fields again and redraws the address row from the restored address; the coupon row
	 * and totals stay as initComp drew them.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreData(savedInstanceState);
		loadAddressInfo(address);
	}

	@Override
	public void initComp() {
		// Fills every @InjectId view field; no view may be touched before this runs.
		ParseAnnotationUtils.autoInjectFieldsId(this);
		TopbarHelper.initUpAndNoRight(this, rlRoot, getString(R.string.order_cfm_title), null);
		// 初始化商品信息
		Item item = items.get(0);
		// Only the first item fills these rows, even when several are ordered.
		tvItemInfo.setText(NullUtils.null2String(item.getTitle()));
		tvItemNumbers.setText("" + item.getPurchase_quantity());
		// The unit price shows two decimals, so 15.5 becomes ￥15.50.
		String unitPrice = String.format("%.2f", item.getUnit_price());
		tvUnitPrice.setText("￥" + unitPrice);

		// 计算初始价格
		this.calculateAllPrice(null);

		// 加载商品图片
		if (!StringUtils.isEmpty(item.getFirstImgUrl())) {
			// The URL is handed to a GlobalLayoutListener on the view's tree observer, so loading
			// is tied to the layout pass instead of starting here.
			ViewTreeObserver vto = ivPicture.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(
					new GlobalLayoutListener(ivPicture, item.getFirstImgUrl(), OrderConfirmationActivity.this,null));
		}

		// 查询可用优惠券
		queryAvailableCoupons();

		rlAddr.setOnClickListener(new AddressOnclickListener());

		rlCoupon.setOnClickListener(new CouponOnclickListener());

		rlBns.setOnClickListener(new CreateOrderOnclickListener());
	}

	@Override
	public void initData(Bundle bundle) {
		if (bundle != null) {
			// Each value is taken only when present, so a missing key keeps the field's current
			// value; availableNum becomes 0 when absent because getInt returns 0 for a missing
			// key.
			if (bundle.getParcelableArrayList("items") != null) {
				items = bundle.getParcelableArrayList("items");
			}
			if (bundle.getSerializable("address") != null) {
				address = (Address) bundle.getSerializable("address");
			}
			if (bundle.getSerializable("coupon") != null) {
				this.coupon = (Coupon) bundle.getSerializable("coupon");
			}
			if (bundle.getSerializable("priceSet") != null) {
				this.priceSet = (PriceSet) bundle.getSerializable("priceSet");
			}
			this.availableNum = bundle.getInt("availableNum");
		}
	}

	@Override
	public void restoreData(Bundle bundle) {
		// Reads the same keys that saveData writes.
		if (bundle != null) {
			if (bundle.getParcelableArrayList("items") != null) {
				items = bundle.getParcelableArrayList("items");
			}
			if (bundle.getSerializable("address") != null) {
				address = (Address) bundle.getSerializable("address");
			}
			if (bundle.getSerializable("coupon") != null) {
				this.coupon = (Coupon) bundle.getSerializable("coupon");
			}
			if (bundle.getSerializable("priceSet") != null) {
				this.priceSet = (PriceSet) bundle.getSerializable("priceSet");
			}
			this.availableNum = bundle.getInt("availableNum");
		}
	}

	@Override
	public Bundle saveData(Bundle bundle) {
		// These keys must match the ones read by initData and restoreData; a null address, coupon
		// or priceSet is stored as null and then skipped on reading.
		bundle.putParcelableArrayList("items", items);
		bundle.putSerializable("address", address);
		bundle.putSerializable("coupon", coupon);
		bundle.putSerializable("priceSet", priceSet);
		bundle.putInt("availableNum", availableNum);
		return bundle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1005 is the address list request, 1004 the new-address form and 1011 the coupon list,
		// the same codes the click listeners start them with.
		if (requestCode == 1005) {
			// With result 1009 the returned address may be absent, which clears the field and
			// shows a prompt.
			if (resultCode == 1009) {
				Address address = null;
				if (data != null && data.getExtras() != null) {
					address = (Address) data.getExtras().getSerializable("address");
				}
				loadAddressInfo(address);
			}
			// Result 1008 also records the address count, so a null address then shows the select
			// prompt rather than the new-address one.
			if (resultCode == 1008) {
				if (data != null && data.getExtras() != null) {
					this.addresssSize = data.getExtras().getInt("size");
					Address address = (Address) data.getExtras().getSerializable("address");
					loadAddressInfo(address);
				}
			}
		} else if (requestCode == 1004) {
			// Any result code is accepted here; a result with no extras leaves the address null.
			Address address = null;
			if (data != null && data.getExtras() != null) {
				address = (Address) data.getExtras().getSerializable("address");
			}
			loadAddressInfo(address);
		} else if (requestCode == 1011) {
			if (resultCode == 1012) {
				// priceSet is cleared first so a reply without one falls back to the local totals;
				// when the result has extras the coupon is replaced, even by null.
				this.priceSet = null;
				if (data != null && data.getExtras() != null) {
					coupon = (Coupon) data.getExtras().getSerializable("coupon");
					if (data.getExtras().getSerializable("priceSet") != null) {
						this.priceSet = (PriceSet) data.getExtras().getSerializable("priceSet");
					}
				}
				loadCoupon();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class AddressOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With no address and no known count the new-address form opens; otherwise the list
			// opens, given the current address id when one is set.
			if (address == null && addresssSize == 0) {
				Intent intent = new Intent(OrderConfirmationActivity.this, NewAddressActivity.class);
				startActivityForResult(intent, 1004);
			} else {
				Intent intent = new Intent(OrderConfirmationActivity.this, AddressListActivity.class);
				Bundle bundle = new Bundle();
				if (address != null) {
					bundle.putString("addressId", NullUtils.null2String(address.getId()));
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, 1005);
			}
		}

	}

	private class CreateOrderOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			createOrder();
		}

	}

	private class CouponOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Passes the current coupon and the items to the list screen; the choice returns
			// through request 1011.
			Intent intent = new Intent(OrderConfirmationActivity.this, CouponListActivity.class);
			Bundle bundle = new Bundle();
			if (coupon != null) {
				bundle.putSerializable("coupon", coupon);
			}
			if (items != null) {
				bundle.putParcelableArrayList("items", items);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 1011);
		}

	}

	@Override
	public void whenAsyncTaskFinished(Object obj, String url) {
		// The dialog is stopped for every reply, though only createOrder shows one.
		ProgressDialogLoader.stopProgressDialog();
		// Replies are told apart by request path, and a null obj is ignored for each of them.
		if (url.equals("/api/address/default") && (obj != null)) {
			DefaultAddress defaultAddress = (DefaultAddress) obj;
			if (defaultAddress.getCode().equals("0")) {
				loadAddressInfo(defaultAddress.getData());
			}
		} else if (url.equals("/api/order/create") && (obj != null)) {
			CreateOrder createOrder = (CreateOrder) obj;
			if (createOrder.getCode().equals("0")) {
				Order order = createOrder.getData();
				// 创建订单成功,将订单表单对象序列化成JSON
				String orderJSONStr = JSONUtils.writeEntity2JSON(order);
				// The created order is cached as JSON under "order_json_str" before the screen
				// moves on.
				SharedPreferencesUtils.setCachePreferences(OrderConfirmationActivity.this, "order_json_str",
						orderJSONStr);

				// 跳转之前发送订单状态改变事件
				EventBus.getDefault().post("ORDER_STATE_CHANGED");

				// An order with nothing to pay (a coupon covers it whole) skips payment and opens the
				// result screen with resultCode "0".
				if (createOrder.getData().getPay_price() == 0) {
					Intent intent = new Intent(OrderConfirmationActivity.this, OrderPayResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("resultCode", "0");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Otherwise the whole Order goes to the payment screen as a Serializable
					// extra.
					Log.i(TAG, "创建订单成功order =[" + createOrder.getData() + "],跳转支付页面");
					Intent intent = new Intent(OrderConfirmationActivity.this, OrderPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", createOrder.getData());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else {
				Log.e(TAG, "订单创建失败,[" + createOrder + "]");
				// A toast appears only when the server sent a non-empty message.
				if (!NullUtils.null2String(createOrder.getMessage()).equals("")) {
					ToastUtil.makeToast(OrderConfirmationActivity.this, createOrder.getMessage());
				}
			}
		}

		// A separate if rather than else-if, but the path tests above exclude this path, so only
		// one branch runs per reply.
		if (url.equals("/api/order/coupon/my_available_list") && (obj != null)) {
			CouponListData couponListData = (CouponListData) obj;
			if (couponListData.getCode().equals("0") && couponListData.getData() != null
					&& couponListData.getData().size() > 0) {
				// An empty or failed list leaves availableNum as it was, which is 0 on a new
				// screen.
				availableNum = couponListData.getData().size();
			}
			// loadCoupon runs for any non-null coupon reply, and it also recomputes the totals.
			this.loadCoupon();
		}
	}

	private void loadAddressInfo(Address addr) {
		// The field is set first so the click listener and createOrder use the address shown, null
		// included.
		this.address = addr;
		// Three states: no address and no known count asks the buyer to add one, no address with a
		// count asks to select one, otherwise the address is shown; INVISIBLE keeps the hidden
		// views' space in the layout.
		if (addr == null && addresssSize == 0) {

			llLocation.setVisibility(View.INVISIBLE);
			llConsignee.setVisibility(View.INVISIBLE);
			tvAddress.setVisibility(View.INVISIBLE);
			tvPhone.setVisibility(View.INVISIBLE);
			tvConsignee.setVisibility(View.INVISIBLE);
			tvNoConsignee.setVisibility(View.VISIBLE);
			tvNoConsignee.setText(getResources().getString(R.string.new_address_notice));
		} else if (addr == null && addresssSize != 0) {

			llLocation.setVisibility(View.INVISIBLE);
			llConsignee.setVisibility(View.INVISIBLE);
			tvAddress.setVisibility(View.INVISIBLE);
			tvPhone.setVisibility(View.INVISIBLE);
			tvConsignee.setVisibility(View.INVISIBLE);
			tvNoConsignee.setVisibility(View.VISIBLE);
			tvNoConsignee.setText(getResources().getString(R.string.select_address_notice));
		} else {
			// Each part goes through null2String and they are joined with no separators, province
			// then city, county and street.
			String province = NullUtils.null2String(addr.getProvince());
			String city = NullUtils.null2String(addr.getCity());
			String county = NullUtils.null2String(addr.getCounty());
			String addressDetail = NullUtils.null2String(addr.getAddress());
			// 设置地址
			tvAddress.setText(province + city + county + addressDetail);

			String consigneeContent = NullUtils.null2String(addr.getReal_name());
			// The name passes through dotAfterLength with a limit of 9 before display.
			consigneeContent = StringUtils.dotAfterLength(consigneeContent, 9);
			tvConsignee.setText(consigneeContent);
			tvPhone.setText(addr.getPhone());

			llLocation.setVisibility(View.VISIBLE);
			llConsignee.setVisibility(View.VISIBLE);
			tvAddress.setVisibility(View.VISIBLE);
			tvPhone.setVisibility(View.VISIBLE);
			tvConsignee.setVisibility(View.VISIBLE);
			tvNoConsignee.setVisibility(View.INVISIBLE);
		}
	}

	private void loadCoupon() {
		// Zero or fewer coupons greys the title and hides the count; with coupons but none chosen
		// the title turns red and shows the count; a chosen coupon shows its own title.
		if (availableNum <= 0) {
			tvCouponTitle.setText(getResources().getString(R.string.no_available_coupon));
			tvCouponTitle.setTextColor(getResources().getColor(R.color.gray_dark_1));
			tvAvailableNums.setVisibility(View.INVISIBLE);
		} else {
			if (coupon == null) {
				tvCouponTitle.setText(getResources().getString(R.string.not_use_coupon));
				tvCouponTitle.setTextColor(getResources().getColor(R.color.red_l2));
				String noticeStr = String.format(getResources().getString(R.string.available_coupon_num), availableNum);
				tvAvailableNums.setVisibility(View.VISIBLE);
				tvAvailableNums.setText(noticeStr);
			} else {
				tvCouponTitle.setText(coupon.getTitle());
				tvCouponTitle.setTextColor(getResources().getColor(R.color.gray_dark_1));
				tvAvailableNums.setVisibility(View.INVISIBLE);
			}
		}
		// Totals are recomputed on each call so they follow the current priceSet.
		this.calculateAllPrice(priceSet);

	}

	private void calculateAllPrice(PriceSet priceSets) {
		double totalPrice = 0.0; // 商品总价
		double totalDiscount = 0.0; // 总优惠
		double totalFreight = 0.0; // 邮费
		double actPrice = 0.0; // 实际支付价格
		// Without server amounts the total is summed from the items, e.g. 2 × 15.50 + 1 × 9.00 =
		// 40.00; the discount stays 0, so the amount to pay equals the total.
		if (priceSets == null) {
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					Item item = items.get(i);
					int itemNums = item.getPurchase_quantity(); // 单个商品个数
					double itemOriginPrice = item.getUnit_price(); // 单个商品原价
					totalPrice = totalPrice + itemNums * itemOriginPrice;
				}
				actPrice = totalPrice - totalDiscount;
			}
		} else {
			// Server amounts are used only when items is non-null; dividing by 100.0 keeps the
			// cents even for whole-number getters, so price 4000, coupon_price 500 and pay_price
			// 3500 show 40.00, 5.00 and 35.00.
			if (items != null) {
				// 服务端金额以分为单位
				totalPrice = priceSets.getPrice() / 100.0;
				totalDiscount = priceSets.getCoupon_price() / 100.0;
				actPrice = priceSets.getPay_price() / 100.0;
			}
		}
		// 设置商品总价
		String totalPriceStr = String.format(getResources().getString(R.string.order_total_price),
				String.format("%.2f", totalPrice));
		// 设置减免价
		String discountStr = String.format(getResources().getString(R.string.order_total_discount),
				String.format("%.2f", totalDiscount));
		// 设置邮寄费
		String freightStr = String.format(getResources().getString(R.string.order_total_freight),
				String.format("%.2f", totalFreight));
		// 设置实际支付费用
		String actPriceStr = "￥" + String.format("%.2f", actPrice);

		// Both amount-to-pay views get the same string.
		tvTotalPrice.setText(totalPriceStr);
		tvDiscount.setText(discountStr);
		tvFreight.setText(freightStr);
		tvActualPayment.setText(actPriceStr); // 结算栏上的实际费用
		tvActualPaymentInPic.setText(actPriceStr); // 商品信息中的实际费用
	}

	/**
	 * Fetches the default address without a progress dialog; the reply goes to the
	 * "/api/address/default" branch.
	 */
	private void queryDefatultAddress() {
		new CommonAsyncHttpGetTaskNextSprint(null, OrderConfirmationActivity.this,
				"/api/address/default", OrderConfirmationActivity.this, DefaultAddress.class).execute();
	}

	private void queryAvailableCoupons() {
		// Items are sent as a list of maps with item_id and quantity; with no items only origin is
		// sent.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		if (items != null && items.size() > 0) {
			List<Object> itemList = new ArrayList<Object>();
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> curItem = new HashMap<String, Object>();
				curItem.put("item_id", items.get(i).getId());
				curItem.put("quantity", items.get(i).getPurchase_quantity());
				itemList.add(curItem);
			}
			reqMap.put("items", itemList);
		}
		reqMap.put("origin", origin);
		new CommonAsyncHttpPostTaskNextSprint(reqMap, OrderConfirmationActivity.this,
				"/api/order/coupon/my_available_list", OrderConfirmationActivity.this, CouponListData.class).execute();
	}

	private void createOrder() {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		if (items != null && items.size() > 0) {
			List<Object> itemList = new ArrayList<Object>();
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> curItem = new HashMap<String, Object>();
				curItem.put("item_id", items.get(i).getId());
				curItem.put("quantity", items.get(i).getPurchase_quantity());
				itemList.add(curItem);
			}
			// Unlike the coupon query, the item list goes here as one JSON string under "items".
			String itemsJSONStr = JSONUtils.writeEntity2JSON(itemList);
			reqMap.put("items", itemsJSONStr);

			// Items are checked before the address, so an empty list gives the item toast even
			// when no address is set.
			if (address != null) {
				reqMap.put("address_id", address.getId());
				reqMap.put("origin", origin);
				if (coupon != null) {
					reqMap.put("coupon_id", coupon.getId());
				}
				// The remark is added only when non-empty.
				if (!NullUtils.null2String(etRemark.getText()).equals("")) {
					reqMap.put("buyer_remark", NullUtils.null2String(etRemark.getText()));
				}
				// The dialog shown here is stopped in whenAsyncTaskFinished.
				ProgressDialogLoader.showDefaultProgressDialog(OrderConfirmationActivity.this);
				new CommonAsyncHttpPostTaskNextSprint(reqMap, OrderConfirmationActivity.this,
						"/api/order/create", OrderConfirmationActivity.this, CreateOrder.class).execute();
			} else {
				ToastUtil.makeToast(OrderConfirmationActivity.this,
						getResources().getString(R.string.address_not_valid));
			}

		} else {
			ToastUtil.makeToast(OrderConfirmationActivity.this, getResources().getString(R.string.item_empty));
		}
	}
}
