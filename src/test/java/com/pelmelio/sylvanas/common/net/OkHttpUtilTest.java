/*
 * Robolectric tests of OkHttpUtil's GET and POST against a local stub server. A per-test echo
 * route sends back the parameters, method and token the server received, so each test can compare
 * what was sent with what arrived.
 */
package com.pelmelio.sylvanas.common.net;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmelio.sylvanas.stub.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Under Robolectric, as in the app: GET and POST reach the stand-in server through the JVM proxy, with the token header and UTF-8 values.
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {
	/**
	 * A new stub per test. It is started in start() only after the echo route is registered, and
	 * stopped in stop().
	 */
	private final ApiServer server = new ApiServer();

	@Before
	public void start() throws Exception {
		// This test's own echo route: the parameters and the token the server received.
		server.route("/api/echo", new ApiServer.Route() {
			public Object handle(ApiServer.Request req) {
				// The received parameters are copied before method and token are added.
				// String.valueOf turns a missing token into "null", which the empty-token check
				// relies on.
				Map<String, String> out = new HashMap<String, String>(req.params);
				out.put("method", req.method);
				out.put("token", String.valueOf(req.token));
				return out;
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static JsonObject data(String body) {
		// The stub wraps each handler's result under "data".
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
	}

	@Test
	public void getSendsEncodedQueryAndToken() throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A space, an ampersand and non-ASCII text in one value. It only arrives intact if
		// attachHttpGetParams URL-encodes it; an unencoded "&" would split it into two parameters.
		params.add(new BasicNameValuePair("query", "礼物 & 花"));
		String url = "http://api.example" + OkHttpUtil.attachHttpGetParams("/api/echo", params);
		JsonObject got = data(OkHttpUtil.sendGetRequest(url, "t-1"));
		assertEquals("GET", got.get("method").getAsString());
		assertEquals("礼物 & 花", got.get("query").getAsString());
		assertEquals("t-1", got.get("token").getAsString());
		// An empty token sends no header.
		assertEquals("null", data(OkHttpUtil.sendGetRequest(url, "")).get("token").getAsString());
	}

	@Test
	public void postSendsFormFieldsWithListsAsJson() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("remark", "尽快发货");
		// The integer arrives as the string "2", the null user_id is left out, and the list of
		// maps is sent as one JSON array string.
		params.put("page", 2);
		params.put("user_id", null);
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("item_id", "7");
		params.put("items", Arrays.asList(item));
		JsonObject got = data(OkHttpUtil.sendPostRequest("http://api.example/api/echo", params, "t-2"));
		assertEquals("POST", got.get("method").getAsString());
		assertEquals("尽快发货", got.get("remark").getAsString());
		assertEquals("2", got.get("page").getAsString());
		assertEquals("[{\"item_id\":\"7\"}]", got.get("items").getAsString());
		assertEquals(false, got.has("user_id"));
		assertEquals("t-2", got.get("token").getAsString());
	}
}
