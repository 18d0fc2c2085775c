package com.pelmelio.sylvanas.order;

import static com.pelmelio.sylvanas.order.ConfirmOrderTest.buy;
import static com.pelmelio.sylvanas.order.ConfirmOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.order.activity.OrderConfirmationActivity;
import com.pelmelio.sylvanas.order.activity.OrderManagerActivity_;
import com.pelmelio.sylvanas.order.activity.OrderPayActivity;
import com.pelmelio.sylvanas.order.activity.OrderPayResultActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PayTest extends AppTest {

	// Taps the way to pay and returns the result page.
	private Activity pay(Activity payPage, int way) {
		// way is the view id of a pay option, rlWxpay or rlAlipay; the tap pays at once and the
		// result page opens.
		payPage.findViewById(way).performClick();
		return screens.waitFor(OrderPayResultActivity.class);
	}

	private void assertFailed(Activity result, String orderNo, String due) {
		// E.g. 订单20160505000501支付失败，应付款￥168.80 for the WeChat case; due carries two decimals, as
		// the pay page shows them, though the list row shows 168.8.
		assertEquals("订单" + orderNo + "支付失败，应付款￥" + due, text(result, R.id.tvResultAck));
		assertEquals(View.VISIBLE, result.findViewById(R.id.bnRepay).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.bnHome).getVisibility());
	}

	@Test
	public void weChatPayFromTheListAnswersUnpaidThenPaidOnRepay() throws Exception {
		logIn(1);
		Activity orders = screens.start(OrderManagerActivity_.intent(RuntimeEnvironment.getApplication()).get());
		View row = OrdersTest.rows(screens, orders, 0, 1).getChildAt(0);
		assertEquals("需付款：￥168.8", text(row, R.id.tvNeedToPay));
		assertEquals(2, ((ListView) row.findViewById(R.id.lvPresent)).getChildCount());
		row.findViewById(R.id.tvGoAndPay).performClick();
		Activity payPage = screens.waitFor(OrderPayActivity.class);
		assertEquals("实付款：￥168.80", text(payPage, R.id.tvActualPayment));
		Activity result = pay(payPage, R.id.rlWxpay);
		assertFailed(result, "20160505000501", "168.80");
		assertEquals(10, server.state.find("orders", 501).get("state").getAsInt());

		result.findViewById(R.id.bnRepay).performClick();
		WXAPIFactory.nextPayErrCode(0);
		result = pay(screens.waitFor(OrderPayActivity.class), R.id.rlWxpay);
		assertEquals("订单20160505000501已支付成功，实付款￥168.80", text(result, R.id.tvResultAck));
		assertEquals(View.VISIBLE, result.findViewById(R.id.bnOrders).getVisibility());
	}

	@Test
	public void alipayForANewOrderAnswersUnpaidThenPaidOnRepay() throws Exception {
		logIn(1);
		Activity cfm = screens.start(buy(server.state, 103, 1));
		screens.waitUntil("the default address", () -> text(cfm, R.id.tvConsignee).equals("林小"));
		cfm.findViewById(R.id.rlBns).performClick();
		Activity result = pay(screens.waitFor(OrderPayActivity.class), R.id.rlAlipay);
		// Order 522 is the one this purchase created; its number is generated, so it is read from
		// the server state.
		String orderNo = server.state.find("orders", 522).get("order_no").getAsString();
		assertFailed(result, orderNo, "129.00");
		assertTrue(screens.describe().contains("支付失败"));

		result.findViewById(R.id.bnRepay).performClick();
		// paysNext arms only the next pay call, which clears it, so any later payment fails again.
		PayTask.paysNext();
		result = pay(screens.waitFor(OrderPayActivity.class), R.id.rlAlipay);
		assertEquals("订单" + orderNo + "已支付成功，实付款￥129.00", text(result, R.id.tvResultAck));
		// Home goes back to the main screen, closing the order screens.
		result.findViewById(R.id.bnHome).performClick();
		// Home must close the confirmation page as well, not just the pay pages.
		screens.waitUntil("the order screens closed", () -> screens.find(OrderConfirmationActivity.class) == null);
	}
}
