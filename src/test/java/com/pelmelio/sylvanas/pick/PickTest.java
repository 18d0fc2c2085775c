/*
 * Exercises the pick flow against the test server: the PICK tab's gender-specific tags, the tag
 * levels, the result list with its paging, sorting and price bands, the immersion pager with likes
 * behind the login gate, and leaving by a double Back. pickTab() stores the gender preference
 * before starting the index screen, and results() clears FacebookResultCache before opening
 * results. goods() flattens the list's rows into gifts, and pull() imitates a finger dragging up
 * past the end. Several tests edit the server's state or hold its lock to delay answers.
 */
package com.pelmelio.sylvanas.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.activity.IndexActivity;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;
import com.pelmelio.sylvanas.item.activity.AlbumDetailActivity;
import com.pelmelio.sylvanas.item.activity.IdeaDetailActivity_;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.item.form.Album;
import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.item.form.Topic;
import com.pelmelio.sylvanas.pick.activity.PickResultActivity;
import com.pelmelio.sylvanas.pick.activity.PickResultImmersionActivity;
import com.pelmelio.sylvanas.pick.activity.PickTagsActivity;
import com.pelmelio.sylvanas.pick.cache.FacebookResultCache;
import com.pelmelio.sylvanas.pick.fragment.PickResultImmersionFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PickTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private IndexActivity pickTab(String gender) throws Exception {
		// The stored gender chooses the tag set: "0" gives twelve tags without 女朋友, while "1"
		// leads from tv11 to a 女朋友 level.
		SharedPreferencesUtils.setUserInfoPreferences(app, "genderSplash", gender);
		IndexActivity index = (IndexActivity) screens.start(new Intent(app, IndexActivity_.class).putExtra("pageFlag", "PICK"));
		screens.waitUntil("the tags", () -> ((TextView) index.findViewById(R.id.tv43)).getAlpha() == 1);
		return index;
	}

	// The results for these tags, opened as the Done button opens them.
	private PickResultActivity results(String tagIds) throws Exception {
		// clear() acts on static state, which outlives each test; clearing it first keeps earlier
		// results out.
		FacebookResultCache.clear();
		PickResultActivity result = (PickResultActivity) screens.start(new Intent(app, PickResultActivity.class).putExtra("tagIds", tagIds));
		screens.waitUntil("the results", () -> list(result).getAdapter() != null);
		return result;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lvResult);
	}

	// The goods on the list, row by row.
	private static List<Item> goods(Activity a) {
		List<Item> out = new ArrayList<Item>();
		// Each adapter entry is either a List of gifts, several to a row, or an Album, Topic or
		// other object; only the lists are flattened, so 10 goods share fewer rows, with an Album
		// at entry 5 and a Topic at 6 in between.
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			Object row = list(a).getAdapter().getItem(i);
			if (row instanceof List) {
				out.addAll((List<Item>) row);
			}
		}
		return out;
	}

	// Pulls up past the end of the content, as a finger does; gives what shows before the release.
	private String pull(Activity a) {
		ViewGroup prv = (ViewGroup) a.findViewById(R.id.prvMain);
		// Scrolling the first child far past any real height leaves it at its bottom, so the drag
		// below reads as a pull up rather than a scroll.
		prv.getChildAt(0).scrollTo(0, 100000);
		String shown = null;
		// Each move is {action, y} at x 100: down at 600, moved to 500 and 300, released at 300, a
		// 300-pixel drag toward the top.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } };
		for (int[] m : moves) {
			// describe() is taken just before the UP event, while the footer still shows its
			// pulled text, e.g. 没有更多了 once the results are exhausted.
			shown = m[0] == MotionEvent.ACTION_UP ? screens.describe() : shown;
			prv.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 100, m[1], 0));
		}
		screens.settle(1000);
		return shown;
	}

	private void tapTag(Activity tags, String name) {
		GridView grid = (GridView) tags.findViewById(R.id.gvTags);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView tv = (TextView) grid.getChildAt(i).findViewById(R.id.tvTag);
			if (tv.getText().toString().equals(name)) {
				tv.performClick();
			}
		}
		screens.settle(600);
	}

	private static double price(PickResultImmersionActivity imm, int page) {
		return ((PickResultImmersionFragment) imm.fragmentList.get(page)).item.getPrice();
	}

	@Test
	public void pickTabShowsTheTwelveTagsOfTheStoredGender() throws Exception {
		pickTab("0");
		String shown = screens.describe();
		for (String tag : new String[] { "男朋友", "妈妈", "爸爸", "老公", "同事", "闺蜜", "老师", "孩子", "长辈", "朋友", "客户", "自己" }) {
			assertTrue(tag, shown.contains(tag));
		}
		assertFalse(shown.contains("女朋友"));
	}

	@Test
	public void pickingSubTagsLevelByLevelEndsInTheGiftsOfThePickedTags() throws Exception {
		pickTab("1").findViewById(R.id.tv11).performClick();
		PickTagsActivity tags = screens.waitFor(PickTagsActivity.class);
		screens.waitUntil("the second level", () -> screens.describe().contains("居家"));
		assertTrue(screens.describe().contains("女朋友\n  TA是什么样的人?"));

		// A single-choice level goes on as soon as a tag is picked.
		tapTag(tags, "文艺");
		screens.waitUntil("the third level", () -> screens.describe().contains("手作"));
		assertTrue(screens.describe().contains("TA平时喜欢什么?"));
		assertEquals(View.GONE, tags.findViewById(R.id.rlDone).getVisibility());
		assertTrue(pull(tags).endsWith("已经是最后一层了"));

		// Several may be picked here; a second tap unpicks.
		tapTag(tags, "读书");
		tapTag(tags, "手作");
		// The second tap on 手作 unpicks it, so only 读书 stays picked when Done is pressed.
		tapTag(tags, "手作");
		assertEquals(View.VISIBLE, tags.findViewById(R.id.rlDone).getVisibility());
		tags.findViewById(R.id.bnDone).performClick();
		PickResultActivity result = screens.waitFor(PickResultActivity.class);
		screens.waitUntil("the gifts", () -> list(result).getAdapter() != null);
		assertEquals(6, goods(result).size());
		for (Item item : goods(result)) {
			// Each gift's tag_ids, as JSON text, must contain the quoted id "230"; the quotes keep
			// ids such as 2301 from matching.
			assertTrue(item.getTitle(), server.state.find("items", item.getId()).get("tag_ids").toString().contains("\"230\""));
		}
		assertTrue(screens.describe().contains("文艺青年的礼物清单"));
		assertFalse(screens.describe().contains("手作的温度"));
		assertTrue(tags.isFinishing());
	}

	@Test
	public void firstPickMaskShowsUntilClosedOnce() throws Exception {
		IndexActivity index = pickTab("1");
		index.findViewById(R.id.tv11).performClick();
		PickTagsActivity tags = screens.waitFor(PickTagsActivity.class);
		assertEquals(View.VISIBLE, tags.findViewById(R.id.ivMask).getVisibility());
		tags.findViewById(R.id.ivMask).performClick();
		assertEquals(View.GONE, tags.findViewById(R.id.ivMask).getVisibility());
		tags.finish();
		screens.waitFor(IndexActivity.class);
		index.findViewById(R.id.tv11).performClick();
		assertEquals(View.GONE, screens.waitFor(PickTagsActivity.class).findViewById(R.id.ivMask).getVisibility());
	}

	@Test
	public void resultsPageOnAndTheirAlbumTopicAndItemsOpen() throws Exception {
		// The first page gives 10 goods with an Album at entry 5 and a Topic at 6; one pull brings
		// 4 more, 14 in all, and later pulls add none.
		PickResultActivity result = results("230,231,232");
		assertEquals(10, goods(result).size());
		assertTrue(list(result).getAdapter().getItem(5) instanceof Album);
		assertTrue(list(result).getAdapter().getItem(6) instanceof Topic);
		pull(result);
		assertEquals(14, goods(result).size());
		pull(result);
		assertTrue(pull(result).endsWith("没有更多了"));
		assertEquals(14, goods(result).size());

		list(result).getChildAt(5).performClick();
		// Entries 5 and 6 open album 280 and topic 290, each passed as the objectId extra.
		assertEquals("280", screens.waitFor(AlbumDetailActivity.class).getIntent().getStringExtra("objectId"));
		screens.top().finish();
		screens.waitFor(PickResultActivity.class);
		list(result).getChildAt(6).performClick();
		assertEquals("290", screens.waitFor(IdeaDetailActivity_.class).getIntent().getStringExtra("objectId"));
		screens.top().finish();
		screens.waitFor(PickResultActivity.class);

		// A gift opens the immersion pages on that gift, even if a GC runs in between.
		list(result).getChildAt(0).findViewById(R.id.ivRight).performClick();
		System.gc();
		PickResultImmersionActivity imm = screens.waitFor(PickResultImmersionActivity.class);
		assertEquals(1, imm.vpImmersion.getCurrentItem());
		assertTrue(screens.describe().startsWith("PickResultImmersionActivity\n  黑胶唱片"));
	}

	@Test
	public void sortAndPriceFilterReorderAndNarrowTheGifts() throws Exception {
		PickResultActivity result = results("230,231,232");
		// ivRight2 opens the sort and price popup; rlOrderHighPrice orders by price, highest
		// first.
		result.findViewById(R.id.ivRight2).performClick();
		View filter = shadowOf(app).getLatestPopupWindow().getContentView();
		filter.findViewById(R.id.rlOrderHighPrice).performClick();
		screens.settle(1000);
		List<Item> goods = goods(result);
		assertEquals(10, goods.size());
		for (int i = 1; i < goods.size(); i++) {
			assertTrue(goods.get(i - 1).getPrice() >= goods.get(i).getPrice());
		}

		// Immersion keeps the order, for the next page too; its list button returns to the list.
		result.findViewById(R.id.ivRight).performClick();
		PickResultImmersionActivity imm = screens.waitFor(PickResultImmersionActivity.class);
		// Page 9 is the last of the 10 pages, so moving there makes the pager load the next 4, 14
		// pages in all.
		imm.vpImmersion.setCurrentItem(9);
		screens.waitUntil("the next page", () -> imm.vpImmersion.getAdapter().getCount() == 14);
		// i from 11 to 13 compares pages 10 and 11, 11 and 12, 12 and 13, the newly loaded ones;
		// the step from page 9 to 10 is not checked.
		for (int i = 11; i < 14; i++) {
			assertTrue(price(imm, i - 1) >= price(imm, i));
		}
		imm.findViewById(R.id.ivRight).performClick();
		screens.waitFor(PickResultActivity.class);
		assertEquals(14, goods(result).size());

		result.findViewById(R.id.ivRight2).performClick();
		// filter was taken at the first opening and is used again, so the popup keeps one content
		// view; tvPrice shows the bands and rlPrice2 is 100 to under 200, as the loop checks.
		filter.findViewById(R.id.tvPrice).performClick();
		filter.findViewById(R.id.rlPrice2).performClick();
		screens.settle(1000);
		goods = goods(result);
		assertEquals(4, goods.size());
		for (Item item : goods) {
			assertTrue(item.getPrice() >= 100 && item.getPrice() < 200);
		}
		pull(result);
		assertTrue(pull(result).endsWith("没有更多了"));

		// A new order starts over from the first page, and its pages load again.
		result.findViewById(R.id.ivRight2).performClick();
		filter.findViewById(R.id.rlOrderLowPrice).performClick();
		screens.settle(1000);
		// 10 goods again, more than the 4 the band allows, so the new order also drops the price
		// band.
		assertEquals(10, goods(result).size());
		pull(result);
		assertEquals(14, goods(result).size());
	}

	@Test
	public void immersionPagesOnAndLikesThroughTheLoginGateAndOpensTheDetail() throws Exception {
		PickResultActivity result = results("230,231,232");
		result.findViewById(R.id.ivRight).performClick();
		PickResultImmersionActivity imm = screens.waitFor(PickResultImmersionActivity.class);
		assertTrue(screens.describe().startsWith("PickResultImmersionActivity\n  降噪耳机"));
		ImageView heart = (ImageView) imm.fragmentList.get(0).getView().findViewById(R.id.ivHeart);
		// A like while logged out opens the login gate; Back returns to the pager with nothing
		// liked.
		heart.performClick();
		screens.waitFor(NotLoginActivity.class).onBackPressed();
		screens.waitFor(PickResultImmersionActivity.class);

		logIn(1);
		heart.performClick();
		// The heart shows icon_heart_act_2 once the like is answered; user 1's liked_items becomes
		// [245] and like_num goes from 12 to 13.
		screens.waitUntil("liked", () -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.icon_heart_act_2);
		assertEquals("[245]", server.state.find("users", 1).get("liked_items").toString());
		assertEquals(13, server.state.find("items", 245).get("like_num").getAsInt());

		// The last page loads the next one, and the rebuilt pages keep the like.
		imm.vpImmersion.setCurrentItem(9);
		screens.waitUntil("the next page", () -> imm.vpImmersion.getAdapter().getCount() == 14);
		imm.vpImmersion.setCurrentItem(0);
		screens.settle(500);
		// Loading the next page rebuilds the pages, so the heart is looked up again in
		// fragmentList; the old view no longer belongs to the page.
		ImageView rebuilt = (ImageView) imm.fragmentList.get(0).getView().findViewById(R.id.ivHeart);
		assertEquals(R.drawable.icon_heart_act_2, shadowOf(rebuilt.getDrawable()).getCreatedFromResId());
		rebuilt.performClick();
		screens.waitUntil("unliked", () -> shadowOf(rebuilt.getDrawable()).getCreatedFromResId() == R.drawable.icon_heart_dft_2);
		assertEquals(12, server.state.find("items", 245).get("like_num").getAsInt());

		imm.fragmentList.get(0).getView().findViewById(R.id.ivPicture).performClick();
		assertEquals("245", screens.waitFor(ItemDetailActivity_.class).getIntent().getStringExtra("objectId"));
	}

	@Test
	public void backTwiceLeavesTheResultsForThePickTab() throws Exception {
		PickResultActivity result = results("230");
		result.onBackPressed();
		// settle lets the toast appear before it is read; the first Back only warns and leaves the
		// results on top.
		screens.settle(200);
		assertEquals("再按一次返回重新挑选", ShadowToast.getTextOfLatestToast());
		assertEquals(result, screens.top());
		result.onBackPressed();
		IndexActivity index = screens.waitFor(IndexActivity.class);
		// The second Back shows the index's PICK fragment and drops the cached results, so
		// getWeakRefResultList gives null.
		assertTrue(index.getFragmentManager().findFragmentByTag("PICK").isVisible());
		assertEquals(null, FacebookResultCache.getWeakRefResultList());
	}

	@Test
	public void aGenderWithFewerTagsThanLabelsShowsThoseItHas() throws Exception {
		// Only the first five female tags are left.
		JsonArray tags = server.state.list("pick_tags");
		int kept = 0;
		for (int i = 0; i < tags.size(); i++) {
			// String.valueOf gives the element's JSON text, so a gender stored as the string "0"
			// reads as "\"0\""; && short-circuits, so kept counts only gender-0 tags, and i--
			// keeps the loop on the tag that slides into the removed one's place.
			if (String.valueOf(tags.get(i).getAsJsonObject().get("gender")).equals("\"0\"") && ++kept > 5) {
				tags.remove(i--);
			}
		}
		SharedPreferencesUtils.setUserInfoPreferences(app, "genderSplash", "0");
		screens.start(new Intent(app, IndexActivity_.class).putExtra("pageFlag", "PICK"));
		// In the twelve-tag order, 同事 is fifth and 闺蜜 sixth, so showing the one and not the other
		// means exactly five tags.
		screens.waitUntil("five tags", () -> screens.describe().contains("同事"));
		assertFalse(screens.describe().contains("闺蜜"));
	}

	@Test
	public void immersionUncachedKeepsThePriceBandALikeAnsweredAfterLeavingIsDroppedAndAPageMadeAgainShows() throws Exception {
		// Opened from the list with a price band, its cached results gone.
		FacebookResultCache.clear();
		Intent intent = new Intent(app, PickResultImmersionActivity.class).putExtra("tagIds", "230,231,232");
		screens.start(intent.putExtra("minPrice", "100").putExtra("maxPrice", "200"));
		PickResultImmersionActivity imm = screens.waitFor(PickResultImmersionActivity.class);
		assertEquals(4, imm.fragmentList.size());
		for (int i = 0; i < 4; i++) {
			assertTrue(price(imm, i) >= 100 && price(imm, i) < 200);
		}

		logIn(1);
		// The server answers the like once the results are left.
		synchronized (server.state) {
			// The like's request stays unanswered while the lock is held, so both Backs run with
			// it pending.
			imm.fragmentList.get(0).getView().findViewById(R.id.ivHeart).performClick();
			imm.onBackPressed();
			imm.onBackPressed();
			screens.settle(200);
		}
		screens.waitFor(IndexActivity.class);
		// The like reaches the server only after the pages are gone; settle(300) gives its late
		// answer time to arrive and be dropped.
		screens.waitUntil("the like", () -> server.state.find("users", 1).has("liked_items"));
		screens.settle(300);

		results("230,231,232").findViewById(R.id.ivRight).performClick();
		screens.waitFor(PickResultImmersionActivity.class);
		// recreate() makes the screen's pages again; the first page must still show its gift and
		// price 1999.00, with describe() as the failure message.
		screens.recreate();
		assertTrue(screens.describe(), screens.describe().contains("降噪耳机\n  1999.00"));
	}
}
