/*
 * Checks the detail page of topic 401 opened as user 1. The tests cover its item rows, comments,
 * creator link and the like, share and comment buttons of its action bar. They also check that
 * leaving the page while an unlike is still unanswered lets the page finish. The like state is
 * kept in the server's topics record, so the assertions read that record's followers array after
 * the page's count changes.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.activity.FriendAccountActivity;
import com.pelmelio.sylvanas.item.activity.CommentActivity;
import com.pelmelio.sylvanas.item.activity.IdeaDetailActivity_;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IdeaTest extends AppTest {

	// xiaolin opens topic 401 as a topic row of the pick results opens it.
	private Activity topic401() {
		// logIn runs before the start, so the page loads with this user's like already set.
		logIn(1);
		return screens.start(new Intent(RuntimeEnvironment.getApplication(), IdeaDetailActivity_.class).putExtra("objectId", "401"));
	}

	@Test
	public void topicShowsItsItemsCommentsCreatorAndActionBar() throws Exception {
		Activity idea = topic401();
		screens.waitUntil("the topic and its comments", () -> screens.describe().contains("同感，已经买了"));
		String screen = screens.describe();
		assertTrue(screen, screen.contains("送给咖啡控的礼物") && screen.contains("会喜欢这些")
				&& screen.contains("meimei") && screen.contains("手账本套装"));
		ListView items = (ListView) idea.findViewById(R.id.lvIdeas);
		assertEquals(3, items.getAdapter().getCount());
		// Topic 401 has three item rows; rebinding row 0's view for row 1 must show the default
		// background until the new picture arrives.
		assertShows(R.drawable.pic_default_bg, rebound(items.getAdapter(), items, R.id.ivPicture, 0, 1));
		items.getChildAt(0).performClick();
		// The first row opens item 101's page, checked only through the intent the topic page
		// sent.
		assertEquals("101", ListTest.opened(idea, ItemDetailActivity_.class).getStringExtra("objectId"));

		// xiaolin already likes it: a tap unlikes it.
		TextView likes = (TextView) idea.findViewById(R.id.tvMiddle);
		assertEquals("1", likes.getText().toString());
		idea.findViewById(R.id.rlMiddle).performClick();
		screens.waitUntil("the unlike", () -> likes.getText().toString().equals("0"));
		// The unlike is stored on the server as well: topic 401's followers array becomes empty,
		// matching the count shown dropping from 1 to 0.
		assertEquals(0, server.state.find("topics", 401).getAsJsonArray("followers").size());

		idea.findViewById(R.id.rlLeft).performClick();
		screens.settle(100);
		// Sharing starts a chooser, so the latest outside intent carries the send intent in
		// EXTRA_INTENT, and that intent's text holds the topic link.
		Intent share = screens.outside.get(screens.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.sharehost.example/topic/401"));
		idea.findViewById(R.id.rlRight).performClick();
		Intent comment = ListTest.opened(idea, CommentActivity.class);
		assertEquals("topic", comment.getStringExtra("object_type"));
		// The comment screen receives the object type and id as strings: "topic" and "401".
		assertEquals("401", comment.getStringExtra("object_id"));

		idea.findViewById(R.id.tvCreator).performClick();
		Activity creator = screens.waitFor(FriendAccountActivity.class);
		// The creator link passes the creator's id and name as string extras to the friend account
		// screen.
		assertEquals("2", creator.getIntent().getStringExtra("userId"));
		assertEquals("meimei", creator.getIntent().getStringExtra("userName"));
	}

	@Test
	public void leavingBeforeALikeIsAnsweredClosesThePageQuietly() throws Exception {
		Activity idea = topic401();
		screens.waitUntil("the topic", () -> screens.describe().contains("送给咖啡控的礼物"));
		// The server answers once the page is left.
		synchronized (server.state) {
			idea.findViewById(R.id.rlMiddle).performClick();
			idea.onBackPressed();
			screens.settle(100);
		}
		// The wait uses the server record because the page is already gone and shows nothing.
		screens.waitUntil("the unlike", () -> server.state.find("topics", 401).getAsJsonArray("followers").size() == 0);
		screens.settle(300);
		// After the late answer arrives, the page has been destroyed; the test passes only if that
		// answer does not stop the page from finishing.
		assertTrue(idea.isDestroyed());
	}
}
