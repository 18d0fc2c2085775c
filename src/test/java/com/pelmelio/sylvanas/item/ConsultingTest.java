package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.item.activity.ConsultingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConsultingTest extends AppTest {

	@Test
	public void listsTheQuestionsAndAsksANewOne() throws Exception {
		logIn(3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultingActivity.class);
		intent.putExtra("item_id", 101);
		ConsultingActivity page = (ConsultingActivity) screens.start(intent);
		screens.waitUntil("the questions", () -> screens.describe().contains("xiaolin\n  问：可以刻字吗？\n  答：暂不支持刻字"));
		assertTrue(screens.describe().indexOf("能放进微波炉吗") < screens.describe().indexOf("可以刻字吗"));

		EditText input = (EditText) page.findViewById(R.id.etInput);
		int stored = server.state.list("presales").size();
		page.findViewById(R.id.ivSend).performClick();
		screens.settle(500);
		assertEquals(stored, server.state.list("presales").size());

		input.setText("有礼盒包装吗？");
		page.findViewById(R.id.ivSend).performClick();
		screens.waitUntil("the new question on top", () -> screens.describe().contains("售前咨询\n  dashan\n  问：有礼盒包装吗？\n  答："));
		assertEquals("", input.getText().toString());
	}
}
