/*
 * Robolectric tests cover order confirmation, coupons and payment against the stub server state,
 * and the class holds static helpers that AddressTest reuses. buy rebuilds the intent the buy step
 * sends from an item in that state, and text reads a TextView's text by id. The tests follow an
 * order from confirmation to payment, or straight to the result page when a coupon covers it. They
 * also check coupons being activated, picked, dropped and refused, and read back both the screen
 * and the order and coupon records the server stored.
 */
package com.pelmelio.sylvanas.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.JSONUtils;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.order.activity.CouponListActivity;
import com.pelmelio.sylvanas.order.activity.OrderConfirmationActivity;
import com.pelmelio.sylvanas.order.activity.OrderDetailActivity;
import com.pelmelio.sylvanas.order.activity.OrderPayActivity;
import com.pelmelio.sylvanas.order.activity.OrderPayResultActivity;
import com.pelmelio.sylvanas.stub.State;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ConfirmOrderTest extends AppTest {

	// The intent the item's buy step sends, with the item as the detail page prepared it.
	static Intent buy(State state, int itemId, int quantity) {
		// The item is parsed from its stored JSON, then given the fields the detail page would
		// have set before buying.
		Item item = JSONUtils.readJson2Entity(state.find("items", itemId).toString(), Item.class);
		// A discounted item uses its discount price as the unit price, any other item its plain
		// price.
		item.setUnit_price(item.isIs_discount() ? item.getDiscount_price() : item.getPrice());
		item.setFirstImgUrl(item.getImgs().get(0).getUrl());
		item.setPurchase_quantity(quantity);
		ArrayList<Item> items = new ArrayList<Item>();
		items.add(item);
		Bundle bundle = new Bundle();
		// The confirmation reads the whole list of items from the "items" parcelable extra.
		bundle.putParcelableArrayList("items", items);
		return new Intent(RuntimeEnvironment.getApplication(), OrderConfirmationActivity.class).putExtras(bundle);
	}

	static String text(Activity a, int id) {
		// Searching from the decor view finds the id anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void confirmFromTheBuyStepCreatesTheOrderAndOpensPayment() throws Exception {
		logIn(1);
		Activity cfm = screens.start(buy(server.state, 101, 2));
		screens.waitUntil("the default address and the coupons", () -> text(cfm, R.id.tvConsignee).equals("林小")
				&& text(cfm, R.id.tvAvailableNums).equals("1张可用"));
		assertEquals("广东省广州市天河区天河路100号", text(cfm, R.id.tvAddress));
		// Two of item 101 come to ￥138.00, so the unit price buy resolved is ￥69.00.
		assertEquals("商品总价：￥138.00", text(cfm, R.id.tvTotalPrice));
		assertEquals("￥138.00", text(cfm, R.id.tvActualPayment));
		((EditText) cfm.findViewById(R.id.etRemark)).setText("周末送");
		cfm.findViewById(R.id.rlBns).performClick();
		Activity pay = screens.waitFor(OrderPayActivity.class);
		// The last stored order is the one the confirm tap created, checked field by field against
		// what the screen showed.
		JsonObject order = server.state.list("orders").get(server.state.list("orders").size() - 1).getAsJsonObject();
		assertEquals(10, order.get("state").getAsInt());
		assertEquals("林小", order.get("consignee").getAsString());
		assertEquals("周末送", order.get("buyer_remark").getAsString());
		assertEquals("订单号：" + order.get("order_no").getAsString(), text(pay, R.id.tvOrder));
		assertEquals("实付款：￥138.00", text(pay, R.id.tvActualPayment));
	}

	// xiaolin buys two mugs and opens the coupons from the confirmation, once the usable one shows.
	private Activity couponsForTwoMugs() throws Exception {
		logIn(1);
		Activity cfm = screens.start(buy(server.state, 101, 2));
		screens.waitUntil("the coupons", () -> text(cfm, R.id.tvAvailableNums).equals("1张可用"));
		cfm.findViewById(R.id.rlCoupon).performClick();
		Activity coupons = screens.waitFor(CouponListActivity.class);
		screens.waitUntil("the usable coupon", () -> ((ListView) coupons.findViewById(R.id.lvCoupons)).getChildCount() == 1);
		return coupons;
	}

	// Opens the coupons from the confirmation and, once its rows show, taps one to go back.
	private void pickCoupon(Activity cfm, int rows, int row) throws Exception {
		cfm.findViewById(R.id.rlCoupon).performClick();
		ListView lv = (ListView) screens.waitFor(CouponListActivity.class).findViewById(R.id.lvCoupons);
		screens.waitUntil("the coupons", () -> lv.getChildCount() == rows);
		lv.getChildAt(row).performClick();
		screens.waitFor(OrderConfirmationActivity.class);
	}

	@Test
	public void couponsAreListedActivatedPickedAndDroppedWithTheTotalFollowing() throws Exception {
		Activity coupons = couponsForTwoMugs();
		Activity cfm = screens.find(OrderConfirmationActivity.class);
		ListView lv = (ListView) coupons.findViewById(R.id.lvCoupons);
		EditText cdkey = (EditText) coupons.findViewById(R.id.etCouponNum);
		cdkey.setText("GIFT2015");
		coupons.findViewById(R.id.tvActivate).performClick();
		// The first code is refused with a toast, and the list keeps its single coupon.
		screens.waitUntil("the refusal", () -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
		cdkey.setText("GIFT2016");
		coupons.findViewById(R.id.tvActivate).performClick();
		// The accepted code adds a second row, placed after the existing coupon.
		screens.waitUntil("the activated coupon", () -> lv.getChildCount() == 2);
		assertEquals("无门槛减10", text(lv.getChildAt(1), R.id.tvCoupon));
		lv.getChildAt(0).performClick();
		screens.waitFor(OrderConfirmationActivity.class);
		assertEquals("满100减20", text(cfm, R.id.tvCouponTitle));
		assertEquals("优惠：-￥20.00", text(cfm, R.id.tvDiscount));
		// ￥138.00 less the ￥20.00 coupon leaves ￥118.00.
		assertEquals("￥118.00", text(cfm, R.id.tvActualPayment));

		// Tapping the chosen coupon again drops it.
		pickCoupon(cfm, 2, 0);
		assertEquals("未使用优惠券", text(cfm, R.id.tvCouponTitle));
		assertEquals("￥138.00", text(cfm, R.id.tvActualPayment));

		pickCoupon(cfm, 2, 1);
		cfm.findViewById(R.id.rlBns).performClick();
		Activity pay = screens.waitFor(OrderPayActivity.class);
		// With the second coupon, ￥138.00 less ￥10.00 is ￥128.00, and coupon 505 is stored as used
		// once the order is made.
		assertEquals("实付款：￥128.00", text(pay, R.id.tvActualPayment));
		assertTrue(server.state.find("coupons", 505).get("is_used").getAsBoolean());
	}

	@Test
	public void anOrderACouponCoversWholeOpensTheResultNotPayment() throws Exception {
		// An amount of 13800 against the ￥138.00 total leaves ￥0.00 to pay, so amounts here are in
		// hundredths of a yuan.
		server.state.list("coupons").add(JsonParser.parseString(
				"{id:509,title:'全免',remark:'',amount:13800,threshold:0,valid_to_date:'',is_used:false,user_id:1}"));
		logIn(1);
		Activity cfm = screens.start(buy(server.state, 101, 2));
		screens.waitUntil("the coupons", () -> text(cfm, R.id.tvAvailableNums).equals("2张可用"));
		pickCoupon(cfm, 2, 1);
		screens.waitUntil("nothing to pay", () -> text(cfm, R.id.tvActualPayment).equals("￥0.00"));
		cfm.findViewById(R.id.rlBns).performClick();
		screens.waitFor(OrderPayResultActivity.class);
		// Turned on its side, the result page still shows the order.
		Activity result = screens.recreate();
		// resultCode travels in the intent, so it survives the recreate.
		assertEquals("0", result.getIntent().getStringExtra("resultCode"));
		assertTrue(screens.describe().contains("已支付成功"));
		// Payment is skipped entirely: no payment activity was ever started.
		assertEquals(null, screens.find(OrderPayActivity.class));
		result.findViewById(R.id.bnOrders).performClick();
		Activity detail = screens.waitFor(OrderDetailActivity.class);
		screens.waitUntil("the order", () -> !text(detail, R.id.tvOrderState).isEmpty());
		assertEquals("待收货", text(detail, R.id.tvOrderState));
		// The order is already paid, so its detail hides the pay bar.
		assertEquals(View.GONE, detail.findViewById(R.id.rlPay).getVisibility());
	}

	@Test
	public void aCouponRefusedWhenPickedIsAskedForAgainOnTheNextTap() throws Exception {
		Activity coupons = couponsForTwoMugs();
		ListView lv = (ListView) coupons.findViewById(R.id.lvCoupons);
		// Used in another order meanwhile: the server refuses it at each tap.
		for (com.google.gson.JsonElement c : server.state.list("coupons")) {
			c.getAsJsonObject().addProperty("is_used", true);
		}
		for (int tap = 0; tap < 2; tap++) {
			// The toast is reset before each tap, so the wait sees that tap's own refusal.
			ShadowToast.reset();
			lv.getChildAt(0).performClick();
			screens.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
			// After each refusal the coupon list stays on top rather than returning to the
			// confirmation.
			assertTrue(screens.top() == coupons);
		}
	}
}
