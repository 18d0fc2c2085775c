/*
 * Robolectric tests drive the topic screens against the stub server's JSON state, using the
 * inherited screens helper to start activities and wait until asynchronous loads land. The first
 * test goes from the followed-topic list into an immersive topic and flips it page by page with
 * synthetic drags. On the way it opens an item's detail and unlikes the topic from the last page.
 * The second test rebuilds the topic activity, then feeds a page list built by hand straight to
 * the topic adapter to check views that are bound twice.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.GJsonUtils;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.item.activity.TopicImmersionDetailsActivity;
import com.pelmelio.sylvanas.item.activity.TopicListActivity;
import com.pelmelio.sylvanas.item.adapter.TopicImmersionItemListAdatper;
import com.pelmelio.sylvanas.item.cache.PictureData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.flipview.FlipView;

public class TopicTest extends AppTest {

	// A drag up (next page) or down (previous page) across the page.
	private void flip(FlipView fv, boolean next) {
		// A drag from y=300 to y=100 moves the finger up, which the FlipView takes as the next
		// page. Swapping the ends goes back a page, and x stays at 100 so only the vertical axis
		// moves.
		float from = next ? 300 : 100, to = next ? 100 : 300;
		// The three events share downTime 0 and advance the event time by 10 ms each, so the
		// 200-pixel move reads as one quick drag.
		fv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
		fv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, to, 0));
		fv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, to, 0));
		// Settling for 100 ms lets the flip and the new page's binding finish before the caller
		// reads the screen.
		screens.settle(100);
	}

	@Test
	public void immersiveTopicFlipsThroughItsPagesAndItemsOpenTheirDetail() throws Exception {
		// Logging in first means the list's requests carry user 1, matching the userId extra put
		// on the intent.
		logIn(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class);
		intent.putExtra("userId", "1");
		Activity list = screens.start(intent);
		// Page 0 of the list holds the followed topics, and a count of 2 means both have arrived.
		AbsListView followed = ListTest.page(list, 0, R.id.lvTopics);
		screens.waitUntil("the followed topics", () -> followed.getCount() == 2);
		// Row 1 is clicked with position and id 1, the second followed topic, which opens the
		// immersive detail.
		followed.performItemClick(followed.getChildAt(1), 1, 1);
		TopicImmersionDetailsActivity topic = screens.waitFor(TopicImmersionDetailsActivity.class);
		FlipView fv = (FlipView) topic.findViewById(R.id.fvTopic);
		// The FlipView has no children until the topic's data is bound, so describing the screen
		// earlier would read nothing.
		screens.waitUntil("the topic", () -> fv.getChildCount() > 0);
		topic.findViewById(R.id.rlNotice).performClick();
		String index = screens.describe();
		// The first page must carry the topic's title, author and tag text, and must not show the
		// tag the other topic has.
		assertTrue(index, index.contains("冬日暖心礼物") && index.contains("by meimei") && index.contains("手作"));
		assertFalse(index.contains("家居"));

		// One flip forward reaches the first item page, which shows the item's name and price.
		flip(fv, true);
		assertTrue(screens.describe().contains("羊毛围巾\n  299.00"));
		fv.findViewById(R.id.tvDetailLabel).performClick();
		// ListTest.opened hands back the intent the topic fired toward item detail; objectId 102
		// and pageFlag TOPIC are what the item page receives.
		Intent item = ListTest.opened(topic, ItemDetailActivity_.class);
		assertEquals("102", item.getStringExtra("objectId"));
		assertEquals("TOPIC", item.getStringExtra("pageFlag"));
		// Flips 2 to 14 each show their "n/14" counter, so after the loop the flipper sits on its
		// last page.
		for (int page = 2; page <= 14; page++) {
			flip(fv, true);
			assertTrue(screens.describe().contains(page + "/14"));
		}
		// The last page: the topic's first four items, then all, and its like button.
		assertTrue(screens.describe().contains("￥69.00"));
		AbsListView related = (AbsListView) fv.findViewById(R.id.gvItems);
		// The related grid first holds four items, and tapping tvMore brings it to five.
		assertEquals(4, related.getCount());
		fv.findViewById(R.id.tvMore).performClick();
		assertEquals(5, related.getCount());
		fv.findViewById(R.id.ivLike).performClick();
		// The wait ends only when topic 403's follower list in the stub state drops to one entry,
		// so the like tap reached the server.
		screens.waitUntil("the unlike", () -> server.state.find("topics", 403).getAsJsonArray("followers").size() == 1);

		topic.onBackPressed();
		screens.waitFor(TopicListActivity.class);
	}

	@Test
	public void aRecreatedTopicAsksForItsPagesAndRecycledPagesShowOnlyTheirOwn() throws Exception {
		PictureData.thumbnail = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicImmersionDetailsActivity.class);
		intent.putExtra("topicId", "403").putExtra("topicName", "冬日暖心礼物");
		// setup() runs create, start and resume directly rather than through the list, so the
		// intent itself carries topicId and topicName.
		ActivityController<TopicImmersionDetailsActivity> controller = Robolectric.buildActivity(TopicImmersionDetailsActivity.class, intent).setup();
		screens.waitUntil("the topic", () -> ((FlipView) controller.get().findViewById(R.id.fvTopic)).getChildCount() > 0);
		// Turned on its side, the page is made again from its saved state.
		controller.recreate();
		// recreate leaves a new activity in the controller, so every view has to be looked up
		// again from it.
		TopicImmersionDetailsActivity topic = controller.get();
		FlipView fv = (FlipView) topic.findViewById(R.id.fvTopic);
		screens.waitUntil("the topic again", () -> fv.getChildCount() > 0);

		// The pages as the topic page lists them, with a second picture page of template 2.
		Map data = GJsonUtils.jsonToMap(server.state.find("topics", 403).toString());
		// The topic's content array becomes the page list. The topic map itself, with content
		// removed, goes in front as the intro page, and the page now at index 2 is appended again
		// so two positions share the same data.
		List pages = new ArrayList((List) data.remove("content"));
		pages.add(0, data);
		pages.add(pages.get(2));
		TopicImmersionItemListAdatper adapter = new TopicImmersionItemListAdatper(pages, new ArrayList(), topic, "403");
		View intro = adapter.getView(0, null, fv);
		// Binding position 0 twice into the same view must still leave exactly three tag views.
		adapter.getView(0, intro, fv);
		assertEquals(3, ((ViewGroup) intro.findViewById(R.id.trTag)).getChildCount());
		// The ivPic view bound for position 2 and then reused for the last position must show the
		// default background.
		assertShows(R.drawable.pic_default_bg, rebound(adapter, fv, R.id.ivPic, 2, pages.size() - 1));
		// This activity was built by the controller, not by screens, so it is paused, stopped and
		// destroyed here by hand.
		controller.pause().stop().destroy();
	}
}
