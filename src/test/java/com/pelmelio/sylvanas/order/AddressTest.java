/*
 * Robolectric tests cover delivery addresses as reached from order confirmation and from the
 * profile's address manager, against the stub server's state. confirm logs in and opens the
 * confirmation with the intent ConfirmOrderTest.buy builds, and list opens the address list from
 * its address bar. Popups and toasts are read through Robolectric shadows. The tests cover
 * picking, adding through the form's checks and the area selector, editing, and deleting from the
 * list and from the form. They also cover the manager mode that only edits, and a list that shows
 * no old rows while a reload is held back.
 */
package com.pelmelio.sylvanas.order;

import static com.pelmelio.sylvanas.order.ConfirmOrderTest.buy;
import static com.pelmelio.sylvanas.order.ConfirmOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.order.activity.AddressListActivity;
import com.pelmelio.sylvanas.order.activity.EditAddressActivity;
import com.pelmelio.sylvanas.order.activity.NewAddressActivity;
import com.pelmelio.sylvanas.order.activity.OrderConfirmationActivity;
import com.pelmelio.sylvanas.order.activity.OrderPayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTest {

	private Activity confirm(int userId) throws Exception {
		logIn(userId);
		// One of item 105 is enough to reach the confirmation page.
		return screens.start(buy(server.state, 105, 1));
	}

	// The address list opened from the confirmation's address bar, once its rows show.
	private ListView list(Activity cfm, int rows) throws Exception {
		cfm.findViewById(R.id.rlAddr).performClick();
		ListView lv = (ListView) screens.waitFor(AddressListActivity.class).findViewById(R.id.lvAddress);
		// The wait counts laid-out children, so it ends only once the rows are on screen, not
		// merely in the adapter.
		screens.waitUntil(rows + " addresses", () -> lv.getChildCount() == rows);
		return lv;
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private PopupWindow popup() {
		// Each tap that opens a popup replaces this latest-window value, so it is read again after
		// every such tap.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void save(Activity form, String toast) throws Exception {
		form.findViewById(R.id.bnSave).performClick();
		// Matching the exact toast text tells apart the successive form checks, which all come
		// from the same save button.
		screens.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anotherAddressPickedFromTheListIsShownAndOrdered() throws Exception {
		Activity cfm = confirm(1);
		ListView lv = list(cfm, 2);
		// Child 1 is the second stored address.
		lv.getChildAt(1).performClick();
		screens.waitFor(OrderConfirmationActivity.class);
		assertEquals("林大", text(cfm, R.id.tvConsignee));
		// Turned on its side, the page keeps the picked address.
		Activity turned = screens.recreate();
		screens.settle(500);
		assertEquals("林大", text(turned, R.id.tvConsignee));
		assertEquals("广东省深圳市福田区深南大道200号", text(turned, R.id.tvAddress));
		turned.findViewById(R.id.rlBns).performClick();
		screens.waitFor(OrderPayActivity.class);
		// The last entry in the stub's orders list is the order the tap just created.
		JsonObject order = server.state.list("orders").get(server.state.list("orders").size() - 1).getAsJsonObject();
		assertEquals("林大", order.get("consignee").getAsString());
	}

	@Test
	public void aFirstAddressIsAddedThroughTheAreaSelectorAfterTheFormsChecksAndBecomesTheDefault() throws Exception {
		Activity cfm = confirm(2);
		assertEquals("您还没有收货地址，点击新建", text(cfm, R.id.tvNoConsignee));
		cfm.findViewById(R.id.rlAddr).performClick();
		Activity form = screens.waitFor(NewAddressActivity.class);
		// The form reports missing fields one at a time in this order: name, phone, detail
		// address, area. So each save after filling one field shows the next message.
		save(form, "请填写收货人姓名");
		type(form, R.id.tvConsignee, "王美美");
		save(form, "请填写手机号码");
		type(form, R.id.tvPhone, "1380013");
		save(form, "请填写详细地址");
		type(form, R.id.tvAddress, "中山西路1号");
		save(form, "请选择所在地区");

		form.findViewById(R.id.rlArea).performClick();
		View area = popup().getContentView();
		((ListView) area.findViewById(R.id.lvProvince)).performItemClick(null, 1, 1);
		((ListView) area.findViewById(R.id.lvCity)).performItemClick(null, 1, 1);
		area.findViewById(R.id.bnConfirm).performClick();
		// The area field joins province, city and district with spaces, while the confirmation's
		// address joins them with none.
		assertEquals("浙江省 宁波市 海曙区", text(form, R.id.tvArea));

		// The server refuses the short phone number; the form stays.
		form.findViewById(R.id.bnSave).performClick();
		// 1500 ms is long enough for the refusal to come back, and the form must still be on top
		// after it.
		screens.settle(1500);
		assertSame(form, screens.top());
		type(form, R.id.tvPhone, "13800138002");
		form.findViewById(R.id.bnSave).performClick();
		screens.waitFor(OrderConfirmationActivity.class);
		assertEquals("王美美", text(cfm, R.id.tvConsignee));
		assertEquals("浙江省宁波市海曙区中山西路1号", text(cfm, R.id.tvAddress));
		JsonObject added = server.state.list("addresses").get(server.state.list("addresses").size() - 1).getAsJsonObject();
		assertEquals(2, added.get("user_id").getAsInt());
		assertEquals("315000", added.get("post_code").getAsString());
		// User 2 had no address, so the first one saved is stored as the default.
		assertTrue(added.get("is_default").getAsBoolean());
	}

	@Test
	public void anEditedAddressIsSavedAndUsed() throws Exception {
		Activity cfm = confirm(1);
		list(cfm, 2).getChildAt(1).findViewById(R.id.ivEdit).performClick();
		Activity form = screens.waitFor(EditAddressActivity.class);
		assertEquals("广东省 深圳市 福田区", text(form, R.id.tvArea));
		type(form, R.id.tvConsignee, "林大大");
		form.findViewById(R.id.bnSave).performClick();
		screens.waitFor(OrderConfirmationActivity.class);
		assertEquals("林大大", text(cfm, R.id.tvConsignee));
		// Address 502 is the one shown at row 1.
		assertEquals("林大大", server.state.find("addresses", 502).get("real_name").getAsString());
	}

	@Test
	public void addressesAreDeletedFromTheListAndFromTheEditForm() throws Exception {
		Activity cfm = confirm(1);
		ListView lv = list(cfm, 2);
		lv.getChildAt(0).performLongClick();
		popup().getContentView().findViewById(R.id.bnDelete).performClick();
		popup().getContentView().findViewById(R.id.bn_yes).performClick();
		screens.waitUntil("one address left", () -> lv.getChildCount() == 1);
		// Deleting the first row leaves address 502 and marks it as the default.
		assertTrue(server.state.find("addresses", 502).get("is_default").getAsBoolean());

		lv.getChildAt(0).findViewById(R.id.ivEdit).performClick();
		Activity form = screens.waitFor(EditAddressActivity.class);
		form.findViewById(R.id.rlDelete).performClick();
		popup().getContentView().findViewById(R.id.bn_yes).performClick();
		screens.waitFor(AddressListActivity.class);
		screens.waitUntil("no address left", () -> lv.getChildCount() == 0);
		screens.top().onBackPressed();
		screens.waitFor(OrderConfirmationActivity.class);
		// With no address left, the confirmation falls back to the new-address prompt.
		assertEquals("您还没有收货地址，点击新建", text(cfm, R.id.tvNoConsignee));
	}

	@Test
	public void theProfilesAddressManagerOnlyEdits() throws Exception {
		logIn(1);
		// intentCode 1024 opens the list in manager mode, titled for managing rather than picking.
		Activity manager = screens.start(new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)
				.putExtra("intentCode", 1024));
		ListView lv = (ListView) manager.findViewById(R.id.lvAddress);
		screens.waitUntil("the addresses", () -> lv.getChildCount() == 2);
		assertEquals("管理收货地址", text(manager, R.id.tvTitle));
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.ivCheckbox).getVisibility());
		// performClick returning false shows the row has no click listener here, so nothing is
		// picked.
		assertFalse(lv.getChildAt(0).performClick());
		lv.getChildAt(0).findViewById(R.id.ivEdit).performClick();
		Activity form = screens.waitFor(EditAddressActivity.class);
		assertEquals("保存", text(form, R.id.bnSave));
		type(form, R.id.tvAddress, "天河路101号");
		form.findViewById(R.id.bnSave).performClick();
		// Saving in manager mode closes the form, so the wait is on its destruction rather than on
		// another screen.
		screens.waitUntil("the edit saved", () -> form.isDestroyed());
		assertEquals("天河路101号", server.state.find("addresses", 501).get("address").getAsString());
	}

	@Test
	public void aHeldRowOnlyOpensItsMenuAndAReloadingListShowsNoStaleRows() throws Exception {
		Activity cfm = confirm(1);
		ListView lv = list(cfm, 2);
		View row = lv.getChildAt(0);
		// The finger is held down past the long-press timeout and then lifted, so the long press
		// fires and the release must not also count as a click that picks the address.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		screens.settle(ViewConfiguration.getLongPressTimeout() + 500);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		screens.settle(200);
		assertTrue(screens.top() instanceof AddressListActivity && popup().isShowing());

		// Until the list comes again after a delete, or back from the edit form, no old row shows.
		Runnable answer = holding("/api/address/list");
		popup().getContentView().findViewById(R.id.bnDelete).performClick();
		popup().getContentView().findViewById(R.id.bn_yes).performClick();
		screens.waitUntil("the address deleted", () -> server.state.find("addresses", 501) == null);
		screens.settle(300);
		// After the delete the old rows are gone even though the reload has not yet been answered.
		assertEquals(0, lv.getChildCount());
		answer.run();
		screens.waitUntil("one address left", () -> lv.getChildCount() == 1);
		lv.getChildAt(0).findViewById(R.id.ivEdit).performClick();
		Activity form = screens.waitFor(EditAddressActivity.class);
		// Going back from the form happens while this thread holds the server.state lock, and the
		// list must show no rows until the lock is released.
		synchronized (server.state) {
			form.onBackPressed();
			screens.settle(300);
			assertEquals(0, lv.getChildCount());
		}
		screens.waitUntil("the address again", () -> lv.getChildCount() == 1);
	}
}
