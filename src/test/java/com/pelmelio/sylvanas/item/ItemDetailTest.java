/*
 * Covers the item detail page. The tests check prices, pictures with their index dots, the HTML
 * detail, the may-like grid, comment paging, and the Q&A tab with its section jump and call
 * button. They also check sharing, a page opened on an empty item answer, and a picture pager that
 * recycles pages. open and text are shared with ItemLikeTest and PurchaseTest; open returns only
 * after the title is on screen, so callers always read a filled page.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.Screens;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.stub.ApiServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ItemDetailTest extends AppTest {

	/** Opens an item as the pick results and lists do, and waits for its page to fill. */
	static ItemDetailActivity open(Screens screens, String id, String title) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity_.class);
		intent.putExtra("objectId", id);
		screens.start(intent);
		// The wait is on the title text, not on the start, so every field has been filled by the
		// item answer before any assertion reads it.
		screens.waitUntil(title, () -> screens.describe().contains(title));
		// The screen on top is returned instead of start's result, so a page opened from another
		// item's page is still the one handed back.
		return (ItemDetailActivity) screens.top();
	}

	static String text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheItemWithPicturesPricesDetailAndMayLikeItems() throws Exception {
		ItemDetailActivity page = open(screens, "101", "手工陶瓷马克杯");
		// The page wraps the description in curly quotes.
		assertEquals("“适合送给朋友的手工陶瓷马克杯”", text(page, R.id.tvDesc));
		assertEquals("69.00", text(page, R.id.tvPrice));
		TextView origin = (TextView) page.findViewById(R.id.tvOriginPrice);
		assertEquals("￥89.00", origin.getText().toString());
		// The original price is drawn struck through, which shows as STRIKE_THRU_TEXT_FLAG in its
		// paint flags.
		assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(2, ((ViewPager) page.findViewById(R.id.vpImages)).getAdapter().getCount());
		// Two pictures give two pager pages and two index dots.
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.llIndex)).getChildCount());

		// The detail tab: the HTML detail, the own-shop guarantee and the "may like" items (not
		// this one, nothing sold out), each opening its own page.
		String html = shadowOf((WebView) page.findViewById(R.id.wvHtmlContent)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("手工陶瓷马克杯的详细介绍"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.llCommitment).getVisibility());
		GridView mayLike = (GridView) page.findViewById(R.id.gvMaylikeItems);
		// Six items are offered; this one and sold-out items are left out, as the earlier comment
		// says.
		assertEquals(6, mayLike.getAdapter().getCount());
		mayLike.performItemClick(mayLike.getChildAt(0), 0, 0);
		screens.waitUntil("item 102", () -> screens.describe().contains("羊毛围巾"));
		// Item 102's page is read from the top screen, because the may-like tap opened a new page.
		assertEquals("299.00", text(screens.top(), R.id.tvPrice));

		// Another shop's item: plain price, no original price, no Q&A tab, no guarantee.
		page = open(screens, "104", "复古胶片相机");
		assertEquals("699.00", text(page, R.id.tvPrice));
		assertEquals(View.GONE, page.findViewById(R.id.tvOriginPrice).getVisibility());
		// The Q&A tab is INVISIBLE, not GONE, so it keeps its place in the tab row.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tvConsulting).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.llCommitment).getVisibility());
	}

	@Test
	public void commentsTabPagesAndTheQaTabJumpsToASectionAndCalls() throws Exception {
		ItemDetailActivity page = open(screens, "101", "手工陶瓷马克杯");
		page.findViewById(R.id.tvCommentTitle).performClick();
		screens.settle(500);
		ListView comments = (ListView) page.findViewById(R.id.lvComment);
		TextView more = (TextView) page.findViewById(R.id.tvMore);
		// Newest first, 15 a page, all rows shown; a reply names whom it answers.
		assertEquals(15, comments.getChildCount());
		assertTrue(screens.describe().contains("值得收藏"));
		assertTrue(screens.describe().contains("xiaolin\n  回复 meimei：\n  物流有点慢"));
		more.performClick();
		// 15 on the first page + 2 on the second = 17; after that the more link reports the end
		// and stops being clickable.
		screens.waitUntil("page 2", () -> comments.getAdapter().getCount() == 17);
		assertEquals("没有更多评论了", more.getText().toString());
		assertTrue(!more.isClickable());

		page.findViewById(R.id.tvConsulting).performClick();
		screens.settle(500);
		assertTrue(screens.describe().contains("收到商品7天内可申请无理由退换"));
		page.findViewById(R.id.tvAbPay).performClick();
		screens.settle(500);
		// The page scrolls to the section and both menus mark it.
		assertTrue(page.findViewById(R.id.slGift).getScrollY() > 0);
		int white = page.getResources().getColor(R.color.white_pure);
		assertEquals(white, ((TextView) page.findViewById(R.id.tvRlPay)).getCurrentTextColor());
		assertEquals(white, ((TextView) page.findViewById(R.id.tvAbPay)).getCurrentTextColor());

		page.findViewById(R.id.tvServiceNum).performClick();
		screens.settle(100);
		// The service number starts an outside ACTION_CALL intent, the first one recorded in this
		// test, whose data is the tel: URI.
		Intent call = screens.outside.get(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void shareSendsTheItemTitleAndLink() throws Exception {
		open(screens, "101", "手工陶瓷马克杯").findViewById(R.id.ivShare).performClick();
		screens.settle(100);
		// Sharing starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent with the
		// subject and link.
		Intent share = screens.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("送你一份礼物：手工陶瓷马克杯", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.shop.example/item/101"));
	}

	@Test
	public void anItemAnswerWithNoDataLeavesThePageAndPagedPicturesLeaveThePager() throws Exception {
		// The info route is replaced by one answering null; the saved Route is kept so it can be
		// put back later.
		ApiServer.Route info = server.route("/api/item/info", req -> null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity_.class);
		screens.start(intent.putExtra("objectId", "101"));
		assertTrue(screens.top() instanceof ItemDetailActivity);
		// The test itself finishes the page left open by the empty answer before the next part
		// runs.
		screens.top().finish();
		screens.settle(100);

		// Passing the saved Route back to server.route restores the real item answers.
		server.route("/api/item/info", info);
		JsonObject third = new JsonObject();
		third.addProperty("url", "http://img.example/i/101-3.jpg");
		// A third picture is added to item 101's imgs in server state, so the pager gets three
		// pages.
		server.state.find("items", 101).getAsJsonArray("imgs").add(third);
		ViewPager pager = (ViewPager) open(screens, "101", "手工陶瓷马克杯").findViewById(R.id.vpImages);
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		// Jumping to page 2 and back to page 0 leaves two child views, because ViewPager keeps
		// only pages within one of the current page and removes the third.
		assertEquals(2, pager.getChildCount());
	}
}
