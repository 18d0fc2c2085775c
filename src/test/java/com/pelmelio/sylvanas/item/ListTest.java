/*
 * Provides list helpers used by the other item tests and checks a user's topic and item lists.
 * These are followed and managed topics in a two-page pager, and another user's liked and sold
 * items, paging on pull-up and opening their rows. It also checks that failed loads end the
 * footer. Data is added straight to server.state before a screen opens, so its first load already
 * sees the data.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.Screens;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.item.activity.ItemListActivity;
import com.pelmelio.sylvanas.item.activity.TopicImmersionDetailsActivity;
import com.pelmelio.sylvanas.item.activity.TopicListActivity;
import com.pelmelio.sylvanas.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ListTest extends AppTest {

	/** Scrolls the list to its end and pulls up, far enough to load the next page. */
	static void pullUp(Screens screens, AbsListView list, View prvMain) {
		// Selecting the last row scrolls to the end; the 200 ms settle lets the scroll finish
		// before pullFooter drags the footer far enough for the next page.
		list.setSelection(list.getCount() - 1);
		screens.settle(200);
		pullFooter(prvMain);
	}

	/** The list of the pager's page (0 or 1, in the order the pages were made). */
	@SuppressWarnings("unchecked")
	static <T extends View> T page(Activity a, int index, int id) {
		// The index is a position in the support fragment manager's list, so callers rely on the
		// pages being made in order; the unchecked cast lets each caller choose the view type.
		return (T) ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(index).getView().findViewById(id);
	}

	/** The screen this one asked to open (m6's item page is checked by its intent only). */
	static Intent opened(Activity from, Class<?> type) {
		// Each call takes the next intent the activity started, so successive calls must follow
		// the order the screens were started; the class-name check fails early on a wrong target.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private Activity open(Class<?> type, String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("userId", userId);
		return screens.start(intent);
	}

	@Test
	public void followedAndManagedTopicsAndItemsPageAndOpen() throws Exception {
		logIn(1);
		// xiaolin made eleven topics: her managed list has a second page.
		for (int id = 450; id < 461; id++) {
			JsonObject t = new JsonObject();
			t.addProperty("id", id);
			t.addProperty("title", "专题" + id);
			t.addProperty("user_id", 1);
			server.state.list("topics").add(t);
		}
		Activity topics = open(TopicListActivity.class, "1");
		topics.findViewById(R.id.tvTabRight).performClick();
		// The tab tap moves the pager to its second page, where the managed topics are listed.
		assertEquals(1, ((ViewPager) topics.findViewById(R.id.vpTheme)).getCurrentItem());
		screens.waitUntil("both topic lists", () -> ListTest.<AbsListView>page(topics, 1, R.id.lvTopics).getCount() == 10);
		assertTrue(screens.describe().contains("我的专题"));
		AbsListView followed = page(topics, 0, R.id.lvTopics);
		assertEquals(2, followed.getCount());
		assertEquals("送给咖啡控的礼物", ((TextView) followed.getChildAt(0).findViewById(R.id.tvThemeName)).getText());
		// The second followed topic shows its like count, "2", in the heart field.
		assertEquals("2", ((TextView) followed.getChildAt(1).findViewById(R.id.tvHeart)).getText());
		pullUp(screens, page(topics, 1, R.id.lvTopics), page(topics, 1, R.id.prvMain));
		screens.waitUntil("the second page", () -> ListTest.<AbsListView>page(topics, 1, R.id.lvTopics).getCount() == 11);
		followed.performItemClick(followed.getChildAt(1), 1, 1);
		// The row at position 1 opens topic 403's immersion screen, which receives the id as the
		// string extra "topicId".
		assertEquals("403", screens.waitFor(TopicImmersionDetailsActivity.class).getIntent().getStringExtra("topicId"));

		// meimei's items as a friend sees them: what she likes, what she sells (at the selling price).
		JsonArray liked = new JsonArray();
		liked.add(104);
		// liked_items is set on user 2 before the screen opens, so the liked tab loads item 104 as
		// its only row.
		server.state.find("users", 2).add("liked_items", liked);
		Activity items = open(ItemListActivity.class, "2");
		screens.waitUntil("both item lists", () -> ListTest.<AbsListView>page(items, 1, R.id.gvItems).getCount() > 0);
		AbsListView likedItems = page(items, 0, R.id.gvItems);
		assertEquals(1, likedItems.getCount());
		// The sold item shows its selling price as "69.0", a different format from the "69.00"
		// shown on the detail page.
		assertEquals("69.0", ((TextView) ListTest.<AbsListView>page(items, 1, R.id.gvItems).getChildAt(0).findViewById(R.id.tvPrice)).getText());
		likedItems.performItemClick(likedItems.getChildAt(0), 0, 0);
		assertEquals("104", opened(items, ItemDetailActivity_.class).getStringExtra("objectId"));
	}

	@Test
	public void aFailedLoadOrPullEndsItsFooter() throws Exception {
		logIn(1);
		ApiServer.Route route = failing("/api/people/topics_follow");
		Activity topics = open(TopicListActivity.class, "1");
		// The last argument equals the row count of each list: two followed topics here and one
		// liked item below.
		pullsAfterFailuresEndTheFooter(page(topics, 0, R.id.lvTopics), "/api/people/topics_follow", route, 2);

		JsonArray liked = new JsonArray();
		liked.add(104);
		server.state.find("users", 2).add("liked_items", liked);
		route = failing("/api/people/items_follow");
		Activity items = open(ItemListActivity.class, "2");
		pullsAfterFailuresEndTheFooter(page(items, 0, R.id.gvItems), "/api/people/items_follow", route, 1);
	}
}
