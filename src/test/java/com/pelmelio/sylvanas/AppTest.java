/*
 * Base class for Robolectric tests: each test gets a fresh ApiServer and Screens, with the server
 * started before and stopped after every test. Helpers set server-side conditions such as
 * logged-in users and failing or held routes, drive views the way a person would, and bundle
 * shared checks for list paging, sending text and recycled rows. holding synchronizes on
 * server.state, the same lock its handler waits on.
 */
package com.pelmelio.sylvanas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.GJsonUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.stub.ApiServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A test that runs the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final ApiServer server = new ApiServer();
	protected final Screens screens = new Screens();

	@Before
	public void startServer() throws Exception {
		server.start();
	}

	/** Logs a seeded user in as a login would: a token on the server, the login state in the app. */
	protected void logIn(int userId) {
		// The nanoTime suffix makes each token unique, so logging the same user in twice adds a
		// second token rather than overwriting the first.
		String token = "t" + userId + "-" + System.nanoTime();
		server.state.map("tokens").addProperty(token, userId);
		// The user record is copied from the server's seeded data into the app's preferences, so
		// the app and the server agree on who is logged in.
		Map user = GJsonUtils.jsonToMap(server.state.find("users", userId).toString());
		SharedPreferencesUtils.saveUserInfoPreferences(RuntimeEnvironment.getApplication(), token, user, "");
	}

	/** Makes the server answer this path with a failure; returns its route, to put back. */
	protected ApiServer.Route failing(String path) {
		// Every request on the path throws Fail with code 1 and the shown message, whatever it
		// asks.
		return server.route(path, req -> {
			throw new ApiServer.Fail(1, "请稍后再试");
		});
	}

	/**
	 * Makes the answers on this path wait, with the server's state free, until the returned gate
	 * is run; the gate puts the route back.
	 */
	protected Runnable holding(String path) {
		// Fetches the route in place, to pass requests on to once released; the null is
		// overwritten on the next line.
		ApiServer.Route route = server.route(path, null);
		// A one-element array, because lambdas capture only effectively final locals; the gate
		// clears it and the handler reads it.
		boolean[] held = {true};
		server.route(path, req -> {
			while (held[0]) {
				try {
					// Object.wait requires the caller to hold the monitor of server.state and
					// gives it up while waiting, so other requests can use the state until
					// notifyAll.
					server.state.wait();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			// Once released, the request is answered by the route that was in place before, so
			// held requests finish normally.
			return route.handle(req);
		});
		return () -> {
			// The flag is cleared and waiters are woken under the same monitor they wait on, so
			// none misses the wakeup.
			synchronized (server.state) {
				held[0] = false;
				server.state.notifyAll();
			}
			// Putting the old route back after release means later requests are no longer held.
			server.route(path, route);
		};
	}

	/** A person's pull up at the end of a PullToRefreshView's content. */
	protected static void pullFooter(View pull) {
		// Down at y 500, moves to 450 and then 300, and up at 300: a 200-pixel drag upward at x 10
		// over event times 0 to 30 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 450, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** Whether a PullToRefreshView's footer (its second child) still shows. */
	protected static boolean footerShown(View pull) {
		// Relies on the footer being child index 1; a layout that moves it breaks this check.
		return ((ViewGroup) pull).getChildAt(1).getVisibility() == View.VISIBLE;
	}

	/**
	 * The list's first load failed: a pull loads its rows and ends the footer, and a failing pull
	 * at its end ends the footer too.
	 */
	protected void pullsAfterFailuresEndTheFooter(AbsListView list, String path, ApiServer.Route route, int rows) throws Exception {
		View pull = (View) list.getParent();
		// Restores the working route so the next pull can load; pull is the list's parent view.
		server.route(path, route);
		pullFooter(pull);
		screens.waitUntil("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		assertFalse(footerShown(pull));
		// Moving to the last row puts the list at its end, and settle lets that take effect before
		// the failing pull.
		list.setSelection(rows - 1);
		screens.settle(200);
		failing(path);
		pullFooter(pull);
		screens.waitUntil("the footer ended", () -> !footerShown(pull));
	}

	/** Sends the text; while the list's reload waits for the server, the emptied list shows no rows to tap. */
	protected void sendingEmptiesTheList(Activity page, int listId, String stored, String reload, String text) throws Exception {
		// Counted before sending, so the wait below can spot exactly one new stored entry.
		int before = server.state.list(stored).size();
		Runnable answer = holding(reload);
		((EditText) page.findViewById(R.id.etInput)).setText(text);
		page.findViewById(R.id.ivSend).performClick();
		screens.waitUntil("stored", () -> server.state.list(stored).size() == before + 1);
		screens.settle(300);
		// Zero child views means no row is laid out while the reload is held.
		assertEquals(0, ((ViewGroup) page.findViewById(listId)).getChildCount());
		// Released last, so the list can fill again and the route is back in place for what
		// follows.
		answer.run();
	}

	/**
	 * A recycled row: binds row from, shows a loaded picture in its image view, then binds the
	 * same view to row to; returns the image view.
	 */
	protected static ImageView rebound(Adapter adapter, ViewGroup parent, int imageId, int from, int to) {
		// Binding with a null convertView creates a fresh row; passing that row again for to
		// imitates list recycling.
		View row = adapter.getView(from, null, parent);
		ImageView image = (ImageView) row.findViewById(imageId);
		// Puts a small bitmap in the view, so the caller can see whether binding the second row
		// replaced it.
		image.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		adapter.getView(to, row, parent);
		return image;
	}

	protected static void assertShows(int drawableId, ImageView image) {
		// Two Drawables loaded from one resource are separate objects but share a ConstantState,
		// so comparing the states matches them.
		assertEquals(image.getResources().getDrawable(drawableId).getConstantState(), image.getDrawable().getConstantState());
	}

	@After
	public void stopServer() {
		// The loader keeps its dialog in a static; one left showing must not outlive this test's app.
		ProgressDialogLoader.stopProgressDialog();
		server.stop();
	}
}
