/*
 * Opens an album's page as the pick results do, and waits for its list. It checks that the title
 * and items with their prices are shown in order, and that tapping a row opens that item's detail
 * page with its id.
 */
package com.pelmelio.sylvanas.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.item.activity.AlbumDetailActivity;
import com.pelmelio.sylvanas.item.activity.ItemDetailActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AlbumTest extends AppTest {

	@Test
	public void albumShowsItsTitleAndItemsAtTheirPrices() throws Exception {
		// As an album row of the pick results opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class);
		intent.putExtra("objectId", "401");
		Activity album = screens.start(intent);
		ListView items = (ListView) album.findViewById(R.id.lvItems);
		screens.waitUntil("the album", () -> items.getCount() == 3);
		String screen = screens.describe();
		assertTrue(screen, screen.contains("冬日暖心专辑\n  羊毛围巾\n  ￥299.00\n  手工陶瓷马克杯\n  ￥69.00"));
		items.performItemClick(items.getChildAt(1), 1, 1);
		// ListTest.opened gives the intent the album started for ItemDetailActivity_. The tapped
		// row must pass item id "101".
		assertEquals("101", ListTest.opened(album, ItemDetailActivity_.class).getStringExtra("objectId"));
	}
}
