/*
 * Tests of the comment page for item 101: paging by pulling the footer, the login prompt when
 * sending while logged out, and that empty text is not sent. Also covered: a reply to a tapped
 * comment reloading the list with the reply on top, footers ended after failed loads, and avatars
 * that must not land on a reused row.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;
import com.pelmelio.sylvanas.item.activity.CommentActivity;
import com.pelmelio.sylvanas.stub.ApiServer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CommentTest extends AppTest {

	@Test
	public void readsPagesRepliesToACommentAndSendsOnlyText() throws Exception {
		// Reaches the comment page as a user does, through item 101's detail page and its comment
		// icon.
		ItemDetailTest.open(screens, "101", "手工陶瓷马克杯").findViewById(R.id.ivComment).performClick();
		CommentActivity page = screens.waitFor(CommentActivity.class);
		ListView list = (ListView) page.findViewById(R.id.lvComment);
		EditText input = (EditText) page.findViewById(R.id.etInput);
		View send = page.findViewById(R.id.ivSend);
		// The first page holds ten comments.
		screens.waitUntil("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

		// A pull up at the end of the list loads page 2.
		list.setSelection(9);
		screens.settle(200);
		pullFooter(page.findViewById(R.id.prvMain));
		// The second page adds seven, making 17.
		screens.waitUntil("page 2", () -> list.getAdapter().getCount() == 17);

		// The stored count is the baseline. Neither the logged-out send nor the empty send may
		// change it.
		int stored = server.state.list("comments").size();
		// Logged out, sending asks to log in and sends nothing.
		input.setText("谢谢，已经收到了");
		send.performClick();
		// Backing out of the login prompt must return to the comment page.
		screens.waitFor(NotLoginActivity.class).onBackPressed();
		screens.waitFor(CommentActivity.class);
		assertEquals(stored, server.state.list("comments").size());

		// Logged in: empty text is not sent; a reply to a tapped comment is, and the list reloads.
		logIn(2);
		input.setText("");
		send.performClick();
		screens.settle(500);
		assertEquals(stored, server.state.list("comments").size());
		list.setSelection(0);
		screens.settle(200);
		// Tapping row 7 makes its author, xiaolin, the reply target, shown in the input's hint.
		list.performItemClick(list.getChildAt(7), 7, 0);
		assertEquals("回复 xiaolin：", input.getHint().toString());
		input.setText("谢谢，已经收到了");
		send.performClick();
		screens.waitUntil("the reply on top", () -> screens.describe().contains("meimei\n  回复 xiaolin：\n  谢谢，已经收到了"));
		// After sending, the list reloads its first page of ten. The reply must be on top, before
		// the older "值得收藏" comment, and the input must be cleared.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("", input.getText().toString());
		assertTrue(screens.describe().indexOf("谢谢，已经收到了") < screens.describe().indexOf("值得收藏"));
	}

	// The item's comments, as its page opens them.
	private CommentActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		// Opened with the same type and id extras as from item 101's page.
		return (CommentActivity) screens.start(intent.putExtra("object_type", "item").putExtra("object_id", "101"));
	}

	@Test
	public void aFailedFirstLoadOrPullStillEndsItsFooter() throws Exception {
		// The list route fails first. The inherited helper then checks that both the failed first
		// load and a failed pull end their footer, with pages of ten.
		ApiServer.Route route = failing("/api/comment/list");
		pullsAfterFailuresEndTheFooter((ListView) open().findViewById(R.id.lvComment), "/api/comment/list", route, 10);
	}

	@Test
	public void rowsDropAnEarlierAvatarAndAPostedCommentEmptiesTheListSafely() throws Exception {
		logIn(2);
		CommentActivity page = open();
		ListView list = (ListView) page.findViewById(R.id.lvComment);
		screens.waitUntil("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertShows(R.drawable.icon_default_male, rebound(list.getAdapter(), list, R.id.ivPortrait, 0, 1));
		// Row 0's avatar arrives after its view shows row 1.
		View row = list.getAdapter().getView(0, null, list);
		ImageView portrait = (ImageView) row.findViewById(R.id.ivPortrait);
		// The portrait's tag holds the Picasso Target that is loading row 0's avatar.
		Target late = (Target) portrait.getTag();
		// The same row view is bound again, now to row 1.
		list.getAdapter().getView(1, row, list);
		late.onBitmapLoaded(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
		// The late bitmap for row 0 must not replace the default avatar now shown for row 1.
		assertShows(R.drawable.icon_default_male, portrait);

		sendingEmptiesTheList(page, R.id.lvComment, "comments", "/api/comment/list", "包装也很用心");
		// After posting, the list reloads to ten rows that include the new comment.
		screens.waitUntil("the reload", () -> list.getAdapter().getCount() == 10 && screens.describe().contains("包装也很用心"));
	}
}
