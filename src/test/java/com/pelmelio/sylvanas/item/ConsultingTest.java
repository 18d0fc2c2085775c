/*
 * Drives the pre-sale question screen of item 101 against the test API server. It checks that
 * questions show in a fixed order with their answers, that an empty send stores nothing, and that
 * a sent question clears the input and heads the list. It also checks that failed loads end the
 * list footer and that reused rows drop their old avatar.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.item.activity.ConsultingActivity;
import com.pelmelio.sylvanas.stub.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConsultingTest extends AppTest {

	/**
	 * Item 101 is passed as the int extra "item_id", and the screen is started through screens so
	 * the wait helpers track it.
	 */
	private ConsultingActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultingActivity.class);
		return (ConsultingActivity) screens.start(intent.putExtra("item_id", 101));
	}

	@Test
	public void listsTheQuestionsAndAsksANewOne() throws Exception {
		logIn(3);
		ConsultingActivity page = open();
		screens.waitUntil("the questions", () -> screens.describe().contains("xiaolin\n  问：可以刻字吗？\n  答：暂不支持刻字"));
		// The microwave question must sit above the engraving question; comparing the two indexes
		// in one description fixes their order.
		assertTrue(screens.describe().indexOf("能放进微波炉吗") < screens.describe().indexOf("可以刻字吗"));

		EditText input = (EditText) page.findViewById(R.id.etInput);
		// The size of the server's "presales" list is read before the empty send and compared
		// after a 500 ms settle, because an empty send brings no answer to wait for.
		int stored = server.state.list("presales").size();
		page.findViewById(R.id.ivSend).performClick();
		screens.settle(500);
		assertEquals(stored, server.state.list("presales").size());

		input.setText("有礼盒包装吗？");
		page.findViewById(R.id.ivSend).performClick();
		// The new question is shown under dashan, the name the logged-in user 3 appears as, with
		// an empty answer.
		screens.waitUntil("the new question on top", () -> screens.describe().contains("售前咨询\n  dashan\n  问：有礼盒包装吗？\n  答："));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void aFailedFirstLoadOrPullStillEndsItsFooter() throws Exception {
		ApiServer.Route route = failing("/api/consult/presale/list");
		pullsAfterFailuresEndTheFooter((ListView) open().findViewById(R.id.lvConsulting), "/api/consult/presale/list", route, 2);
	}

	@Test
	public void rowsDropAnEarlierAvatarAndANewQuestionEmptiesTheListSafely() throws Exception {
		logIn(3);
		ConsultingActivity page = open();
		ListView list = (ListView) page.findViewById(R.id.lvConsulting);
		screens.waitUntil("the questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// A row view rebound for another row must show the default avatar instead of keeping the
		// earlier row's picture.
		assertShows(R.drawable.icon_default_male, rebound(list.getAdapter(), list, R.id.ivPortrait, 0, 1));

		sendingEmptiesTheList(page, R.id.lvConsulting, "presales", "/api/consult/presale/list", "有礼盒包装吗？");
		// The reload brings back three questions: the two from before plus the new one, so 2 + 1 =
		// 3.
		screens.waitUntil("the reload", () -> list.getAdapter().getCount() == 3);
	}
}
