/*
 * Drives the order manager's three tabs and the order detail page against the test server, whose
 * state the tests read and edit. rows() clicks a tab and polls until its list holds a given count,
 * and detail() opens a row and waits for its state text; start() logs in before the screen opens.
 * The flows page the done list, cancel, track and confirm orders, and reload an order changed at
 * the server while its page was away.
 */
package com.pelmelio.sylvanas.order;

import static com.pelmelio.sylvanas.order.ConfirmOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.Screens;
import com.pelmelio.sylvanas.order.activity.LogisticsActivity;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity;
import com.pelmelio.sylvanas.order.activity.OrderDetailActivity;
import com.pelmelio.sylvanas.order.activity.OrderDetailActivity_;
import com.pelmelio.sylvanas.order.activity.OrderManagerActivity;
import com.pelmelio.sylvanas.order.activity.OrderManagerActivity_;
import com.pelmelio.sylvanas.order.fragment.OrderManagerForPayFragment;
import com.pelmelio.sylvanas.order.fragment.OrderManagerForReceiveFragment;
import com.pelmelio.sylvanas.order.fragment.OrderManagerPayDoneFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrdersTest extends AppTest {
	/**
	 * TABS and TAB_IDS run in parallel (0 to pay, 1 to receive, 2 done): rows() uses one index for
	 * both the tab to click and the fragment class to look for, so the two arrays must keep the
	 * same order.
	 */
	private static final Class<?>[] TABS = { OrderManagerForPayFragment.class, OrderManagerForReceiveFragment.class,
			OrderManagerPayDoneFragment.class };
	private static final int[] TAB_IDS = { R.id.rlForPay, R.id.rlForReceive, R.id.rlPayDone };

	// The list of a tab of the order screen, once it holds this many orders.
	static ListView rows(Screens screens, Activity orders, int tab, int count) throws Exception {
		orders.findViewById(TAB_IDS[tab]).performClick();
		// A one-slot array because a lambda can't assign a local; the fragments are searched again
		// on every poll, since the tab's fragment and its view may only exist some time after the
		// click.
		ListView[] lv = new ListView[1];
		screens.waitUntil(count + " orders", () -> {
			for (Fragment f : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
				if (TABS[tab].isInstance(f)) {
					lv[0] = (ListView) f.getView().findViewById(R.id.lvOrders);
				}
			}
			// Only an exact count ends the wait, so rows(..., 0) checks an empty tab, and a list
			// that first shows fewer rows keeps it waiting.
			return lv[0] != null && lv[0].getAdapter().getCount() == count;
		});
		return lv[0];
	}

	private Activity start(int userId) {
		logIn(userId);
		return screens.start(OrderManagerActivity_.intent(RuntimeEnvironment.getApplication()).get());
	}

	private Activity detail(ListView rows, int row, String state) throws Exception {
		// The order is opened through its goods area, llPresent, and the page counts as loaded
		// once its state text equals state, e.g. 待付款 for the one row of tab 0.
		rows.getChildAt(row).findViewById(R.id.llPresent).performClick();
		Activity detail = screens.waitFor(OrderDetailActivity.class);
		screens.waitUntil(state, () -> text(detail, R.id.tvOrderState).equals(state));
		return detail;
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theListsShowEachStateAndTheDoneOnesPageOnAPullUp() throws Exception {
		Activity orders = start(3);
		rows(screens, orders, 0, 0);
		rows(screens, orders, 1, 0);
		ListView done = rows(screens, orders, 2, 10);
		assertEquals("订单号：20160511000521", text(done.getChildAt(0), R.id.tvOrderNo));
		assertEquals(View.GONE, done.getChildAt(0).findViewById(R.id.tvGoAndPay).getVisibility());
		// Selecting row 9, the last of the ten, and letting the list settle brings its end into
		// view before the footer, held by the list's parent, is pulled.
		done.setSelection(9);
		screens.settle(200);
		pullFooter((View) done.getParent());
		// 11 rows: the ten of the first page plus the one order the next page holds.
		screens.waitUntil("the last page", () -> done.getAdapter().getCount() == 11);
	}

	@Test
	public void anOrderToPayShowsItsDetailAndIsCancelled() throws Exception {
		Activity orders = start(1);
		Activity detail = detail(rows(screens, orders, 0, 1), 0, "待付款");
		assertEquals("订单号：20160505000501", text(detail, R.id.tvOrderNo));
		assertEquals("￥168.8", text(detail, R.id.tvRealPay2));
		assertEquals("备注：请包装好", text(detail, R.id.tvRemark));
		assertTrue(screens.describe().contains("手工陶瓷马克杯") && screens.describe().contains("手账本套装"));
		detail.findViewById(R.id.ivRight).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tvCancelOrder).performClick();
		confirm();
		screens.waitFor(OrderManagerActivity.class);
		// After cancelling, the order's state at the server reads 0 and the to-pay tab, which held
		// one order, shows none.
		assertEquals(0, server.state.find("orders", 501).get("state").getAsInt());
		rows(screens, orders, 0, 0);
	}

	@Test
	public void aShippedOrderShowsItsLogisticsAndItsReceiptIsConfirmed() throws Exception {
		Activity orders = start(1);
		Activity detail = detail(rows(screens, orders, 1, 2), 1, "待收货");
		assertEquals("运单号：SF1000000503", text(detail, R.id.tvExpressOrderNo));
		detail.findViewById(R.id.rlExpress).performClick();
		Activity logistics = screens.waitFor(LogisticsActivity.class);
		ListView steps = (ListView) logistics.findViewById(R.id.lvLogistics);
		screens.waitUntil("the steps", () -> steps.getChildCount() == 3);
		assertEquals("快件正在派送中", text(steps.getChildAt(0), R.id.tvContext));
		logistics.onBackPressed();
		screens.waitFor(OrderDetailActivity.class);

		detail.findViewById(R.id.tvConfirm).performClick();
		confirm();
		// Confirming receipt moves the order from tab 1 to tab 2: two to receive become one, and
		// the done list grows to two.
		screens.waitUntil("done", () -> text(detail, R.id.tvOrderState).equals("已完成"));
		detail.onBackPressed();
		screens.waitFor(OrderManagerActivity.class);
		rows(screens, orders, 1, 1);
		rows(screens, orders, 2, 2);
	}

	// The order's detail page, as a list row or the result page opens it, once the order shows.
	private Activity detail(String orderNo) throws Exception {
		Activity detail = screens.start(OrderDetailActivity_.intent(RuntimeEnvironment.getApplication()).orderNo(orderNo).get());
		screens.waitUntil("the order", () -> !text(detail, R.id.tvOrderState).isEmpty());
		return detail;
	}

	// The order moves on at the server (paid, shipped) while the page is away; back, it asks again.
	private void shippedWhileAway(Activity detail, int orderId) throws Exception {
		// The order is edited in the server's state directly, so only a fresh request by the page
		// can reveal the change.
		JsonObject order = server.state.find("orders", orderId);
		order.addProperty("state", 30);
		order.addProperty("logistic_platform", "shunfeng");
		order.addProperty("logistic_no", "SF1000000" + orderId);
		ListView items = (ListView) detail.findViewById(R.id.lvPresent);
		items.performItemClick(items.getChildAt(0), 0, 0);
		screens.waitFor(ItemDetailActivity.class).onBackPressed();
		screens.waitFor(OrderDetailActivity.class);
		// The new waybill number, e.g. SF1000000501 for orderId 501, shows only if the page asked
		// again on its return.
		screens.waitUntil("the new state", () -> text(detail, R.id.tvExpressOrderNo).contains("SF1000000" + orderId));
	}

	@Test
	public void theMenuWaitsForTheOrderAndAStateReachedElsewhereShowsItsControls() throws Exception {
		logIn(1);
		// While the server state's lock is held the page's request stays unanswered, so the menu
		// is tapped before the order has loaded and the page is closed still waiting.
		synchronized (server.state) {
			Activity waiting = screens.start(OrderDetailActivity_.intent(RuntimeEnvironment.getApplication()).orderNo("20160505000501").get());
			waiting.findViewById(R.id.ivRight).performClick();
			waiting.finish();
		}
		Activity toPay = detail("20160505000501");
		assertEquals(View.GONE, toPay.findViewById(R.id.rlExpress).getVisibility());
		shippedWhileAway(toPay, 501);
		assertEquals(View.VISIBLE, toPay.findViewById(R.id.rlExpress).getVisibility());
		assertEquals(View.VISIBLE, toPay.findViewById(R.id.flConfirmReceive).getVisibility());
		toPay.finish();

		Activity paid = detail("20160504000502");
		// In the page's first state the confirm button is disabled; it becomes enabled once the
		// order ships.
		assertTrue(!paid.findViewById(R.id.tvConfirm).isEnabled());
		shippedWhileAway(paid, 502);
		assertTrue(paid.findViewById(R.id.tvConfirm).isEnabled());
		paid.findViewById(R.id.tvConfirm).performClick();
		confirm();
		screens.waitUntil("done", () -> text(paid, R.id.tvOrderState).equals("已完成"));
	}
}
