/*
 * Tests the FANCY page of the index screen. A web view loads a home address that carries the
 * gender stored in preferences, and its links to items, albums and topics open native screens. A
 * search panel pages gift results in a grid and shows topics in a second tab. Gender changes
 * arrive as a map posted on the EventBus, and the last test checks that the page's fragment leaves
 * the bus when its screen finishes. searchSuitable leaves the first page of results shown, and
 * back() returns to the index after a native screen opens.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.init.activity.IndexActivity;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.item.activity.AlbumDetailActivity;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;
import com.pelmelio.sylvanas.item.activity.TopicImmersionDetailsActivity;
import com.pelmelio.sylvanas.stub.ApiServer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FancyTest extends AppTest {
	/**
	 * The home address ends in "gender="; the tests append "0" or "1" and compare the result with
	 * the web view's last loaded URL.
	 */
	private static final String HOME = "http://www.store.example/m/fancy?app=1&gender=";

	private Activity index(String gender) {
		// The gender is written to preferences before the screen starts, because the first load
		// already uses it: right after start the loaded URL must end in "0".
		SharedPreferencesUtils.setUserInfoPreferences(RuntimeEnvironment.getApplication(), "genderSplash", gender);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity_.class);
		intent.putExtra("pageFlag", "FANCY");
		return screens.start(intent);
	}

	private void back() {
		screens.top().onBackPressed();
		screens.waitFor(IndexActivity.class);
	}

	// Opens the search panel and searches the gifts for "适合"; gives their grid, its first page shown.
	private AbsListView searchSuitable(Activity index) throws Exception {
		EditText etSearch = (EditText) index.findViewById(R.id.etSearch);
		// Focusing the field opens the panel; the 600 ms settle lets it open before the word is
		// typed.
		etSearch.requestFocus();
		screens.settle(600);
		etSearch.setText("适合");
		index.findViewById(R.id.tvSearch).performClick();
		// The grid lives in the pager's first fragment, index 0, of the support fragment manager.
		AbsListView items = ListTest.page(index, 0, R.id.gvItems);
		// Ten is the size of a first page; the pull-up in the next test takes the count to 17, so
		// the second page holds 7.
		screens.waitUntil("ten items", () -> items.getCount() == 10);
		return items;
	}

	@Test
	public void homePageFollowsGenderAndOpensNativeLinks() throws Exception {
		Activity index = index("0");
		WebView wv = (WebView) index.findViewById(R.id.wv_fancy);
		assertEquals(HOME + "0", shadowOf(wv).getLastLoadedUrl());
		Map<String, String> event = new HashMap<String, String>();
		event.put("messageId", "GENDER_CHANGE");
		event.put("genderSplash", "1");
		// Posting a map with messageId GENDER_CHANGE reloads the home address with the new gender
		// on the same screen, without a restart.
		EventBus.getDefault().post(event);
		assertEquals(HOME + "1", shadowOf(wv).getLastLoadedUrl());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// The home page is reported as finished first, so the link checks below start from the
		// home page.
		client.onPageFinished(wv, HOME + "1");

		// Returning true means the app handles the link itself: an item link becomes an
		// ItemDetailActivity_ intent with objectId "101" and pageFlag "FANCY".
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://www.store.example/m/item/101"));
		Intent item = ListTest.opened(index, ItemDetailActivity_.class);
		assertEquals("101", item.getStringExtra("objectId"));
		assertEquals("FANCY", item.getStringExtra("pageFlag"));
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://www.store.example/m/album/401"));
		screens.waitUntil("the album", () -> screens.top() instanceof AlbumDetailActivity
				&& screens.describe().contains("冬日暖心专辑"));
		back();
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://www.store.example/m/idea/403"));
		screens.waitUntil("the topic", () -> screens.top() instanceof TopicImmersionDetailsActivity
				&& screens.describe().contains("天冷了，送一份温暖。"));
		back();

		// Another page of the site: the titled bar with a back arrow, until the home page shows again.
		assertTrue(!client.shouldOverrideUrlLoading(wv, "http://www.store.example/m/topics"));
		// The shadow's history is filled by hand so the web view has a page to go back to when the
		// arrow is tapped.
		shadowOf(wv).pushEntryToHistory(HOME + "1");
		shadowOf(wv).pushEntryToHistory("http://www.store.example/m/topics");
		client.onPageFinished(wv, "http://www.store.example/m/topics");
		View bar = index.findViewById(R.id.llSearchBar);
		assertEquals(View.GONE, bar.findViewById(R.id.llBarBody).getVisibility());
		assertEquals("精选", ((TextView) bar.findViewById(R.id.tvTitle)).getText());
		bar.findViewById(R.id.ivLeft).performClick();
		// The back arrow calls goBack on the web view exactly once and leaves the screen open.
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		client.onPageFinished(wv, HOME + "1");
		assertEquals(View.VISIBLE, bar.findViewById(R.id.llBarBody).getVisibility());
		// Back on the home page, the search body shows again and rlTop is hidden.
		assertEquals(View.GONE, bar.findViewById(R.id.rlTop).getVisibility());
	}

	@Test
	public void searchListsItemsWithPagingThenTopicsThenCancels() throws Exception {
		Activity index = index("1");
		EditText etSearch = (EditText) index.findViewById(R.id.etSearch);
		AbsListView items = searchSuitable(index);
		assertEquals(View.GONE, index.findViewById(R.id.llMenubar).getVisibility());
		assertEquals(View.VISIBLE, index.findViewById(R.id.llSearch).getVisibility());
		ListTest.pullUp(screens, items, ListTest.page(index, 0, R.id.prvMain));
		// 17 = 10 on the first page + 7 on the second; the short second page ends paging for that
		// word.
		screens.waitUntil("seventeen items", () -> items.getCount() == 17);
		// A new word pages again after the short last page of the one before.
		etSearch.setText("朋友");
		index.findViewById(R.id.tvSearch).performClick();
		screens.waitUntil("ten items again", () -> items.getCount() == 10);
		ListTest.pullUp(screens, items, ListTest.page(index, 0, R.id.prvMain));
		screens.waitUntil("all of them again", () -> items.getCount() == 17);

		// The answers wait until the tab tap has run its searches.
		synchronized (server.state) {
			index.findViewById(R.id.tvTabRight).performClick();
			screens.settle(500);
		}
		AbsListView topics = ListTest.page(index, 1, R.id.lvTopics);
		screens.waitUntil("the topics", () -> topics.getCount() > 0);
		screens.settle(1000);
		// One more second of settling adds no rows, so the count of one is final rather than
		// caught partway through.
		assertEquals(1, topics.getCount());

		index.findViewById(R.id.ivUp).performClick();
		screens.settle(600);
		assertEquals(View.VISIBLE, index.findViewById(R.id.llMenubar).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.llSearch).getVisibility());
		// The up arrow leaves search mode: the menu bar returns, the panel hides and the typed
		// word is cleared.
		assertEquals("", etSearch.getText().toString());
		// Back closes the search, not the app.
		etSearch.requestFocus();
		screens.settle(600);
		index.onBackPressed();
		screens.settle(600);
		assertTrue(screens.top() == index && index.findViewById(R.id.llSearch).getVisibility() == View.GONE);
	}

	@Test
	public void tappingTheTabShownSearchesTheNewWord() throws Exception {
		Activity index = index("1");
		AbsListView items = searchSuitable(index);
		((EditText) index.findViewById(R.id.etSearch)).setText("相机");
		// Tapping the tab that is already shown runs the search again with the field's current
		// word, and "相机" gives two items.
		index.findViewById(R.id.tvTabLeft).performClick();
		screens.waitUntil("the two cameras", () -> items.getCount() == 2);
	}

	@Test
	public void aNewSearchEmptiesTheGridAFailedOneEndsItsFooterAndTheClosedScreenLeavesTheBus() throws Exception {
		Activity index = index("1");
		EditText etSearch = (EditText) index.findViewById(R.id.etSearch);
		AbsListView items = searchSuitable(index);
		// Until the new word's answer comes, the grid shows none of the old word's items.
		synchronized (server.state) {
			etSearch.setText("朋友");
			index.findViewById(R.id.tvSearch).performClick();
			screens.settle(300);
			// While the lock is held, the grid has no child views even though the old word's
			// results were shown just before.
			assertEquals(0, items.getChildCount());
		}
		ApiServer.Route route = failing("/api/search/items");
		etSearch.setText("适合");
		index.findViewById(R.id.tvSearch).performClick();
		screens.settle(300);
		// With the search route failing, the new search fails; the shared AppTest helper then
		// takes the grid, the route and 10, the first-page size seen above.
		pullsAfterFailuresEndTheFooter(items, "/api/search/items", route, 10);

		// The fragment is looked up by its "FANCY" tag before the screen finishes, because it
		// cannot be found once the screen is gone.
		Fragment fancy = index.getFragmentManager().findFragmentByTag("FANCY");
		index.finish();
		screens.settle(100);
		// 100 ms after finish, the fragment must no longer be registered on the default EventBus,
		// so it receives no further gender messages.
		assertFalse(EventBus.getDefault().isRegistered(fancy));
	}
}
