/*
 * Robolectric tests cover the message centre and the three lists it opens: private chats, system
 * messages and bulletins. They run against the stub server's JSON state, and each test adds its
 * data to that state before centre() or chat() starts an activity, because the first load reads it
 * then. Small helpers read unread markers and row view types off the ListView, and pull the
 * PullToRefreshView footer to fetch a next page. The tests check page sizes and time rows that
 * group messages. They also check that markers clear after a visit, that typed text is sent, and
 * that failed or empty answers end the footer and leave lists whole.
 */
package com.pelmelio.sylvanas.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.message.activity.MessageListActivity;
import com.pelmelio.sylvanas.message.activity.PrivateMessageListActivity;
import com.pelmelio.sylvanas.message.activity.SystemBulletinListActivity;
import com.pelmelio.sylvanas.message.activity.SystemMessageListActivity;
import com.pelmelio.sylvanas.stub.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends AppTest {

	// The MINE tab's message row starts the centre with a plain intent.
	private MessageListActivity centre(int userId) {
		logIn(userId);
		screens.start(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class));
		// screens.start only fires the intent, and waitFor hands back the centre once it is the
		// running activity.
		return screens.waitFor(MessageListActivity.class);
	}

	private static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.lvMsg);
	}

	private static View row(android.app.Activity a, int position) {
		// getChildAt counts laid-out children, so the adapter position is shifted by the first
		// visible one. A row scrolled off screen gives null.
		return list(a).getChildAt(position - list(a).getFirstVisiblePosition());
	}

	private static boolean unread(View row) {
		// A null row counts as not unread, so wait conditions can poll before the list has laid
		// out its rows.
		return row != null && row.findViewById(R.id.tvUnreaded).getVisibility() == View.VISIBLE;
	}

	// Ten more partners, each with an older message: twelve conversations, two pages.
	private void tenMorePartners() {
		for (int i = 0; i < 10; i++) {
			// For i = 0, user 1000 is friend0, and message 1600 to user 1 is dated 2015-05-10. The
			// dates run to the 19th, older than the existing conversations, so these rows sort
			// last.
			server.state.list("users").add(JsonParser.parseString("{id:" + (1000 + i) + ",username:'friend" + i + "'}"));
			server.state.list("private_messages").add(JsonParser.parseString(String.format(
					"{id:%d,sender_id:%d,receiver_id:1,content:'hi',create_time:'2015-05-%d 12:00:00',r_status:'1'}", 1600 + i, 1000 + i, 10 + i)));
		}
	}

	// A finger pulls the footer up from the list's last row.
	private void pullUp(android.app.Activity a) {
		// Selecting the last row puts the list at its end. The settle lets that scroll land before
		// the footer is pulled.
		list(a).setSelection(list(a).getCount() - 1);
		screens.settle(200);
		pullFooter(a.findViewById(R.id.prvMain));
	}

	// Row kinds in order, as the list's adapter tells them.
	private static String kinds(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			// Each position's view type is appended as a digit, so a chat reads like "10210". This
			// holds only while every type is a single digit.
			sb.append(lv.getAdapter().getItemViewType(i));
		}
		return sb.toString();
	}

	@Test
	public void centreShowsMarkedBulletinAndSystemRowsThenConversationsAPageAtATime() throws Exception {
		tenMorePartners();
		MessageListActivity centre = centre(1);
		ListView lv = list(centre);
		// Twelve rows are the bulletin and system rows plus ten conversations. Two of the twelve
		// conversations are left for the next page.
		screens.waitUntil("the first page", () -> lv.getCount() == 12 && unread(row(centre, 0)));
		assertTrue(screens.describe().contains("系统公告\n  系统消息\n  2015-06-01 10:09\n  meimei\n  生日礼物选哪个好？\n  2015-05-30 09:00\n  dashan"));
		assertTrue(unread(row(centre, 1)));
		assertTrue(unread(row(centre, 2)));
		// The last message to dashan is mine: no marker.
		assertFalse(unread(row(centre, 3)));

		pullUp(centre);
		// The pull brings the last two conversations, making 14 rows. friend0, holding the oldest
		// message, is among them.
		screens.waitUntil("the second page", () -> lv.getCount() == 14);
		lv.setSelection(13);
		screens.settle(200);
		assertTrue(screens.describe().contains("friend0"));
		// A cleared footerLoadingFlag means the footer finished after the page arrived.
		assertFalse(((PullToRefreshView) centre.findViewById(R.id.prvMain)).footerLoadingFlag);
	}

	@Test
	public void centreReloadedOnReturnPagesAgain() throws Exception {
		tenMorePartners();
		MessageListActivity centre = centre(1);
		ListView lv = list(centre);
		screens.waitUntil("the first page", () -> lv.getCount() == 12);
		pullUp(centre);
		screens.waitUntil("the second page", () -> lv.getCount() == 14);
		lv.setSelection(0);
		screens.settle(200);
		row(centre, 1).performClick();
		screens.waitFor(SystemMessageListActivity.class).onBackPressed();
		// Coming back from the system list reloads the centre from its first page. The next pull
		// must fetch page two again, so the page count is not left from before.
		screens.waitUntil("the first page again", () -> lv.getCount() == 12);
		pullUp(centre);
		screens.waitUntil("the second page again", () -> lv.getCount() == 14);
	}

	@Test
	public void chatShowsTimesAndSidesOpeningMarksItReadAndTypedTextIsSent() throws Exception {
		MessageListActivity centre = centre(1);
		screens.waitUntil("the conversations", () -> unread(row(centre, 2)));
		row(centre, 2).performClick();
		PrivateMessageListActivity chat = screens.waitFor(PrivateMessageListActivity.class);
		screens.waitUntil("the chat", () -> list(chat).getCount() == 5);
		// 10:00 and 10:03 share a time row, 10:09 gets its own; meimei left, mine right.
		assertEquals("10210", kinds(list(chat)));
		assertTrue(screens.describe().contains("meimei\n  2015-06-01 10:00\n  你好，看到你推荐的礼物了\n  喜欢就好\n  2015-06-01 10:09"));
		chat.onBackPressed();
		screens.waitUntil("the marker gone", () -> row(centre, 2) != null && !unread(row(centre, 2)));

		row(centre, 2).performClick();
		PrivateMessageListActivity again = screens.waitFor(PrivateMessageListActivity.class);
		screens.waitUntil("the chat", () -> list(again).getCount() == 5);
		// Sending with the input still empty must post nothing, which the count of stored messages
		// checks at the end.
		again.findViewById(R.id.ivSend).performClick();
		((EditText) again.findViewById(R.id.etInput)).setText("那就选香薰吧");
		again.findViewById(R.id.ivSend).performClick();
		// Two rows are added, a new time row and the sent message, so the message sits at position
		// 6.
		screens.waitUntil("my message", () -> list(again).getCount() == 7);
		assertEquals("1021012", kinds(list(again)));
		assertEquals("那就选香薰吧", ((com.pelmelio.sylvanas.message.form.message.Data) list(again).getItemAtPosition(6)).getContent());
		// The empty input sent nothing.
		assertEquals(5, server.state.list("private_messages").size());
	}

	@Test
	public void messageSentInALongChatIsReachedByPaging() throws Exception {
		// Ten older messages from meimei: thirteen in the chat, two pages.
		for (int i = 0; i < 10; i++) {
			server.state.list("private_messages").add(JsonParser.parseString(String.format(
					"{id:%d,sender_id:2,receiver_id:1,content:'早',create_time:'2015-05-%d 08:00:00',r_status:'1'}", 1700 + i, 10 + i)));
		}
		MessageListActivity centre = centre(1);
		screens.waitUntil("the conversations", () -> row(centre, 2) != null);
		row(centre, 2).performClick();
		PrivateMessageListActivity chat = screens.waitFor(PrivateMessageListActivity.class);
		ListView lv = list(chat);
		// A time row before each message of the first page.
		screens.waitUntil("the first page", () -> lv.getCount() == 20);
		pullUp(chat);
		// The last page adds the three original messages in five rows, "10210", making 25.
		screens.waitUntil("the last page", () -> lv.getCount() == 25);
		((EditText) chat.findViewById(R.id.etInput)).setText("那就选香薰吧");
		chat.findViewById(R.id.ivSend).performClick();
		// Sending reloads the chat from its first page, so the new message appears only after
		// pulling again: 27 rows, the message at 26.
		screens.waitUntil("the first page again", () -> lv.getCount() == 20);
		pullUp(chat);
		screens.waitUntil("my message", () -> lv.getCount() == 27);
		assertEquals("那就选香薰吧", ((com.pelmelio.sylvanas.message.form.message.Data) lv.getItemAtPosition(26)).getContent());
	}

	@Test
	public void withoutPrivateMessagesSystemMessagesAndBulletinsOpenAndTheirMarkersGo() throws Exception {
		// An empty private_messages array leaves only the bulletin and system rows, 0 and 1.
		server.state.root.add("private_messages", new JsonArray());
		MessageListActivity centre = centre(1);
		screens.waitUntil("both markers", () -> unread(row(centre, 0)) && unread(row(centre, 1)));

		row(centre, 1).performClick();
		SystemMessageListActivity system = screens.waitFor(SystemMessageListActivity.class);
		screens.waitUntil("the system messages", () -> list(system).getCount() == 5);
		// 09:00 and 09:02 share a time row, the next day's message gets its own.
		assertEquals("10010", kinds(list(system)));
		assertTrue(screens.describe().contains("系统消息\n  2015-06-02 09:00\n  meimei 关注了你\n  dashan 关注了你"));
		system.onBackPressed();
		// Only the system row's marker clears; the bulletin row keeps its own until it is visited.
		screens.waitUntil("the system marker gone", () -> row(centre, 1) != null && !unread(row(centre, 1)) && unread(row(centre, 0)));

		row(centre, 0).performClick();
		SystemBulletinListActivity bulletins = screens.waitFor(SystemBulletinListActivity.class);
		screens.waitUntil("the bulletins", () -> list(bulletins).getCount() == 4);
		// Two bulletins on different days, each under its own time row.
		assertEquals("1010", kinds(list(bulletins)));
		assertTrue(screens.describe().contains("系统公告\n  2015-05-01 08:00\n  母亲节礼物专题上线了\n  2015-06-05 08:00"));
		bulletins.onBackPressed();
		screens.waitUntil("the bulletin marker gone", () -> row(centre, 0) != null && !unread(row(centre, 0)));
	}

	// The chat as a conversation row opens it.
	private PrivateMessageListActivity chat(String otherId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateMessageListActivity.class);
		// friendName is empty, so the chat opened here has only otherId to go on.
		return (PrivateMessageListActivity) screens.start(intent.putExtra("otherId", otherId).putExtra("friendName", ""));
	}

	@Test
	public void failedFirstLoadsAndPullsEndTheirFooters() throws Exception {
		tenMorePartners();
		// The route failing hands back goes to the helper together with the row count expected
		// once loads succeed: 12 for the centre's first page.
		ApiServer.Route route = failing("/api/message/private/list");
		pullsAfterFailuresEndTheFooter(list(centre(1)), "/api/message/private/list", route, 12);
		// Each entry holds the activity class, its list path and its expected row count, cast back
		// to their types where they are used.
		Object[][] lists = { { SystemMessageListActivity.class, "/api/message/system/list", 5 },
				{ SystemBulletinListActivity.class, "/api/message/bulletin/list", 4 } };
		for (Object[] l : lists) {
			route = failing((String) l[1]);
			android.app.Activity a = screens.start(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) l[0]));
			pullsAfterFailuresEndTheFooter(list(a), (String) l[1], route, (Integer) l[2]);
		}
	}

	@Test
	public void aGoneUserAnEmptyAnswerAndASentMessageLeaveTheListsWhole() throws Exception {
		// A conversation with a user whose account is gone.
		server.state.list("private_messages").add(JsonParser.parseString(
				"{id:1650,sender_id:999,receiver_id:1,content:'还在吗',create_time:'2015-05-01 12:00:00',r_status:'1'}"));
		// Five rows: the two fixed rows, the two existing conversations and the one with user 999.
		ListView lv = list(centre(1));
		screens.waitUntil("the conversations", () -> lv.getCount() == 5);
		// Row 2's view is reused for row 4. The row for the gone user must show the default
		// picture and an empty name rather than row 2's.
		ImageView icon = rebound(lv.getAdapter(), lv, R.id.ivMsgIcon, 2, 4);
		assertShows(R.drawable.pic_default_bg, icon);
		assertEquals("", ((TextView) ((View) icon.getParent()).findViewById(R.id.tvName)).getText().toString());
		PrivateMessageListActivity gone = chat("999");
		// The gone user's chat still shows its one message under a time row.
		screens.waitUntil("the message", () -> list(gone).getCount() == 2);

		// While the chat route answers null the chat shows no rows. The original route is then put
		// back for the next chat.
		ApiServer.Route route = server.route("/api/message/private/chat", req -> null);
		assertEquals(0, list(chat("2")).getCount());
		server.route("/api/message/private/chat", route);
		PrivateMessageListActivity meimei = chat("2");
		screens.waitUntil("the chat", () -> list(meimei).getCount() == 5);
		sendingEmptiesTheList(meimei, R.id.lvMsg, "private_messages", "/api/message/private/chat", "那就选香薰吧");
		screens.waitUntil("my message", () -> list(meimei).getCount() == 7);
	}
}
