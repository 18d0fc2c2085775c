/*
 * Opens the hybrid web screen on a URL and checks, through Robolectric's WebView shadow, that the
 * page loaded it. Two history entries pushed on the shadow then let the first Back step back
 * inside the page while the screen stays open, and the second Back, with no step left, finishes
 * the activity.
 */
package com.pelmelio.sylvanas.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelmelio.sylvanas.AppTest;
import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.order.activity.HybridActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class HybridTest extends AppTest {

	@Test
	public void theWebPageLoadsItsUrlAndBackStepsThroughItsHistoryBeforeClosing() {
		String url = "http://www.store.example/m/about";
		Activity page = screens.start(HybridActivity_.intent(RuntimeEnvironment.getApplication()).startURL(url).get());
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
		// A link followed on the page.
		Shadows.shadowOf(web).pushEntryToHistory(url);
		// With two entries the shadow can go back once; one goBack leaves a single entry, so the
		// next Back has nowhere to go.
		Shadows.shadowOf(web).pushEntryToHistory(url + "/more");
		// Robolectric's WebView passes no keys on to onKeyDown, so Back is handed to it directly.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, Shadows.shadowOf(web).getGoBackInvocations());
		assertTrue(!page.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());
	}
}
