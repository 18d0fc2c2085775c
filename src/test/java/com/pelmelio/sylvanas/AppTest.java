package com.pelmelio.sylvanas;

import com.pelmelio.sylvanas.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that runs the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final ApiServer server = new ApiServer();
	protected final Screens screens = new Screens();

	@Before
	public void startServer() throws Exception {
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
