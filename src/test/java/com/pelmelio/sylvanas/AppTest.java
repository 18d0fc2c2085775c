package com.pelmelio.sylvanas;

import android.view.MotionEvent;
import android.view.View;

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
		String token = "t" + userId + "-" + System.nanoTime();
		server.state.map("tokens").addProperty(token, userId);
		Map user = GJsonUtils.jsonToMap(server.state.find("users", userId).toString());
		SharedPreferencesUtils.saveUserInfoPreferences(RuntimeEnvironment.getApplication(), token, user, "");
	}

	/** Makes the server answer this path with a failure; returns its route, to put back. */
	protected ApiServer.Route failing(String path) {
		return server.route(path, req -> {
			throw new ApiServer.Fail(1, "请稍后再试");
		});
	}

	/** A person's pull up at the end of a PullToRefreshView's content. */
	protected static void pullFooter(View pull) {
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 450, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	@After
	public void stopServer() {
		// The loader keeps its dialog in a static; one left showing must not outlive this test's app.
		ProgressDialogLoader.stopProgressDialog();
		server.stop();
	}
}
