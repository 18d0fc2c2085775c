/*
 * Checks when a footer pull on PullToRefreshView calls its footer listener. Only the listener's
 * call count is observed: it must rise only while footerLoadingFlag is true and the footer is
 * shown.
 */
package com.pelmelio.sylvanas.common.ui;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.pelmelio.sylvanas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {
	/**
	 * The number of times the footer listener has been called.
	 */
	private int refreshes;

	// A pull up at the end of the (empty) list, far enough to load the next page.
	private static void pullUp(PullToRefreshView view) {
		// The finger moves from y 500 up to y 300, a 200-pixel drag upwards.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 450, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	@Test
	public void footerPagingStopsAfterTheLastPageAndResumesWithShowFooter() {
		// The view is inflated from a real layout, so it has the child list a pull needs.
		PullToRefreshView view = (PullToRefreshView) LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.msg_list_activity, null).findViewById(R.id.prvMain);
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView v) {
				refreshes++;
			}
		});
		pullUp(view);
		assertEquals(1, refreshes);
		view.onFooterRefreshComplete();
		// Completing twice, or with nothing running, changes nothing.
		view.onFooterRefreshComplete();

		// With the flag off, meaning no further pages, the pull is ignored and the count stays 1.
		view.footerLoadingFlag = false;
		pullUp(view);
		assertEquals(1, refreshes);

		view.footerLoadingFlag = true;
		// A hidden footer also blocks the pull, even with the flag back on. showFooter lets the
		// next pull through, raising the count to 2.
		view.hideFooter();
		pullUp(view);
		assertEquals(1, refreshes);

		view.showFooter();
		pullUp(view);
		assertEquals(2, refreshes);
	}
}
