/*
 * Walks through the item page's purchase drawer: quantity limits, the sold-out state, a purchase
 * the server refuses, and buying another shop's item through an in-app web page. page and drawer
 * are fields set by openDrawer or ItemDetailTest.open, so tap and text always act on the page
 * opened most recently.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.init.activity.InternalWebViewActivity;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.item.fragment.ItemDetailPurchaseDrawerFragment;
import com.pelmelio.sylvanas.order.activity.OrderConfirmationActivity;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTest {
	// The Back key itself: the web page handles it in onKeyDown.
	private static void pressBack(Activity a) {
		// A down event followed by an up event, the pair a real key press sends.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private ItemDetailActivity page;
	private ItemDetailPurchaseDrawerFragment drawer;

	// A finger's tap: a view that is not clickable ignores it.
	private void tap(int id) {
		tap(page.findViewById(id));
	}

	private void tap(View v) {
		// performClick would run even on a view that is not clickable, so the check makes a
		// disabled button do nothing, as it would under a finger.
		if (v.isClickable()) {
			v.performClick();
		}
		// Every tap waits 400 ms, so a following tap or assertion sees the drawer's update.
		screens.settle(400);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void openDrawer(String id, String title) throws Exception {
		page = ItemDetailTest.open(screens, id, title);
		tap(R.id.tvPurchase);
		// The drawer fragment is found by its id, fgPurchaseDrawer, and its showing field must be
		// true after the purchase tap.
		drawer = (ItemDetailPurchaseDrawerFragment) page.getSupportFragmentManager().findFragmentById(R.id.fgPurchaseDrawer);
		assertTrue(drawer.showing);
	}

	@Test
	public void buyingAnOwnItemChoosesAQuantityValidatesAndConfirmsTheOrder() throws Exception {
		logIn(2);
		openDrawer("101", "手工陶瓷马克杯");
		assertEquals("20", text(R.id.tvStore));
		// Two at most per user: "+" stops at 2, "-" stops at 1.
		tap(R.id.ivAddQuantity);
		tap(R.id.ivAddQuantity);
		assertEquals("2", text(R.id.tvQuantity));
		tap(R.id.ivReduceQuantity);
		tap(R.id.ivReduceQuantity);
		assertEquals("1", text(R.id.tvQuantity));
		tap(R.id.ivAddQuantity);
		// This is the drawer's own purchase button, found in its rootView, not the page's
		// tvPurchase that opened the drawer.
		tap(drawer.rootView.findViewById(R.id.tvPurchase));
		OrderConfirmationActivity order = screens.waitFor(OrderConfirmationActivity.class);
		Item item = (Item) order.getIntent().getExtras().getParcelableArrayList("items").get(0);
		assertEquals(101, item.getId());
		// The taps trace 1→2, stop at 2, 2→1, stop at 1, then 1→2, so the order carries a quantity
		// of 2.
		assertEquals(2, item.getPurchase_quantity());
	}

	@Test
	public void limitsSoldOutAndARefusedValidation() throws Exception {
		logIn(1);
		// One per user: "+" is off from the start.
		openDrawer("102", "羊毛围巾");
		tap(R.id.ivAddQuantity);
		assertEquals("1", text(R.id.tvQuantity));

		page = ItemDetailTest.open(screens, "103", "香薰蜡烛礼盒");
		assertEquals("已售罄", text(R.id.tvPurchase));
		// A sold-out item's button shows the sold-out text and has no click listener at all.
		assertFalse(page.findViewById(R.id.tvPurchase).hasOnClickListeners());

		// The stock ran low since the page was opened: the server's message shows.
		openDrawer("101", "手工陶瓷马克杯");
		tap(R.id.ivAddQuantity);
		// The stock is cut to 1 after a quantity of 2 was chosen, so the server refuses the
		// purchase and the page stays open with the toast.
		server.state.find("items", 101).addProperty("quantity", 1);
		tap(drawer.rootView.findViewById(R.id.tvPurchase));
		screens.waitUntil("the message", () -> "「手工陶瓷马克杯」库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screens.top() == page);
	}

	@Test
	public void buyingAnotherShopsItemOpensItsPageAndBackStepsThroughIt() throws Exception {
		logIn(1);
		page = ItemDetailTest.open(screens, "104", "复古胶片相机");
		assertEquals("去购买", text(R.id.tvPurchase));
		tap(R.id.tvPurchase);
		InternalWebViewActivity web = screens.waitFor(InternalWebViewActivity.class);
		WebView view = (WebView) web.findViewById(R.id.wvPurchase);
		// The purchase opens the store's item page inside the app instead of the drawer.
		assertEquals("http://www.store.example/m/item/104", shadowOf(view).getLastLoadedUrl());
		// A link followed in the page, then Back twice: to the first page, then to the item.
		shadowOf(view).pushEntryToHistory("http://www.store.example/m/item/104");
		// Two history entries give the web view a page to go back to, so the first Back stays
		// inside the web screen.
		shadowOf(view).pushEntryToHistory("http://www.store.example/m/pay");
		pressBack(web);
		screens.settle(200);
		assertTrue(screens.top() == web);
		pressBack(web);
		assertTrue(screens.waitFor(ItemDetailActivity.class) == page);
	}
}
