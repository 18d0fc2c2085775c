/*
 * Follows a like made while logged out on item 105. The tap leads to the not-logged-in screen,
 * then to login, then back to the same item page, where the heart toggles on. Reopening the item
 * reads the like from the server, and a second tap toggles it off. heart reports which drawable
 * resource the like icon was created from, using the Robolectric shadow.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.account.activity.LoginActivity;
import com.pelmelio.sylvanas.init.activity.NotLoginActivity;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity;

import org.junit.Test;

public class ItemLikeTest extends AppTest {

	private int heart(ItemDetailActivity page) {
		return shadowOf(((ImageView) page.findViewById(R.id.ivLike)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void likingLoggedOutGoesThroughLoginBackToTheItemThenTogglesTheHeart() throws Exception {
		ItemDetailActivity page = ItemDetailTest.open(screens, "105", "手账本套装");
		assertEquals(R.drawable.icon_heart_dft_3, heart(page));
		page.findViewById(R.id.ivLike).performClick();
		// A logged-out tap does not like the item; it opens the not-logged-in screen, whose login
		// button leads on to LoginActivity.
		screens.waitFor(NotLoginActivity.class).findViewById(R.id.bnLogin).performClick();
		LoginActivity login = screens.waitFor(LoginActivity.class);
		((EditText) login.findViewById(R.id.etUsername)).setText("xiaolin");
		((EditText) login.findViewById(R.id.etPass)).setText("123456");
		login.findViewById(R.id.bnLogin).performClick();
		// After login, the same page instance returns to the top instead of a newly opened one.
		assertTrue(screens.waitFor(ItemDetailActivity.class) == page);

		page.findViewById(R.id.ivLike).performClick();
		// The like is made by a second tap on the same page after login, not by the tap that
		// started the login.
		screens.waitUntil("liked", () -> heart(page) == R.drawable.icon_heart_act_3);
		// The server remembers: the item opens liked, and a second tap unlikes it.
		ItemDetailActivity again = ItemDetailTest.open(screens, "105", "手账本套装");
		// The reopened page shows the like at once, so its state comes from the server's answer
		// and not from the earlier page.
		assertEquals(R.drawable.icon_heart_act_3, heart(again));
		again.findViewById(R.id.ivLike).performClick();
		screens.waitUntil("unliked", () -> heart(again) == R.drawable.icon_heart_dft_3);
	}
}
