package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;
import com.pelmelio.sylvanas.item.activity.CommentActivity;

import org.junit.Test;

public class CommentTest extends AppTest {

	@Test
	public void readsPagesRepliesToACommentAndSendsOnlyText() throws Exception {
		ItemDetailTest.open(screens, "101", "手工陶瓷马克杯").findViewById(R.id.ivComment).performClick();
		CommentActivity page = screens.waitFor(CommentActivity.class);
		ListView list = (ListView) page.findViewById(R.id.lvComment);
		EditText input = (EditText) page.findViewById(R.id.etInput);
		View send = page.findViewById(R.id.ivSend);
		screens.waitUntil("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

		// A pull up at the end of the list loads page 2.
		list.setSelection(9);
		screens.settle(200);
		View pull = page.findViewById(R.id.prvMain);
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 350 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		screens.waitUntil("page 2", () -> list.getAdapter().getCount() == 17);

		int stored = server.state.list("comments").size();
		// Logged out, sending asks to log in and sends nothing.
		input.setText("谢谢，已经收到了");
		send.performClick();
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
		list.performItemClick(list.getChildAt(7), 7, 0);
		assertEquals("回复 xiaolin：", input.getHint().toString());
		input.setText("谢谢，已经收到了");
		send.performClick();
		screens.waitUntil("the reply on top", () -> screens.describe().contains("meimei\n  回复 xiaolin：\n  谢谢，已经收到了"));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("", input.getText().toString());
		assertTrue(screens.describe().indexOf("谢谢，已经收到了") < screens.describe().indexOf("值得收藏"));
	}
}
