// Stand-in for the app's backend: messages: private chats, system messages, bulletins.
// Private and system messages have a sender, a receiver and r_status ("0" unread, "1" read);
// bulletins are for everyone, each keeps the ids of the users who read it (read_by).
package com.pelmelio.sylvanas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class MessageRoutes {
	static void register(final ApiServer server) {
		State state = server.state;
		server.route("/api/message/count", req -> {
			int me = me(server, req);
			JsonObject data = new JsonObject();
			data.addProperty("private_count", where(state.list("private_messages"), m -> to(m, me) && unread(m)).size());
			data.addProperty("system_count", where(state.list("system_messages"), m -> to(m, me) && unread(m)).size());
			data.addProperty("bulletin_count", where(state.list("bulletins"), b -> !readBy(b, me)).size());
			return data;
		});
		server.route("/api/message/private/list", req -> {
			int me = me(server, req);
			// The latest message of each conversation, newest conversation first.
			Map<Integer, JsonObject> latest = new LinkedHashMap<Integer, JsonObject>();
			List<JsonObject> mine = where(state.list("private_messages"), m -> to(m, me) || id(m, "sender_id") == me);
			for (int i = mine.size() - 1; i >= 0; i--) {
				latest.putIfAbsent(to(mine.get(i), me) ? id(mine.get(i), "sender_id") : id(mine.get(i), "receiver_id"), mine.get(i));
			}
			return page(server, req, new ArrayList<JsonObject>(latest.values()));
		});
		server.route("/api/message/private/chat", req -> {
			int me = me(server, req), other = num(req.need("another_id"));
			return page(server, req, where(state.list("private_messages"), m -> between(m, me, other)));
		});
		server.route("/api/message/private/send", req -> {
			int me = me(server, req), to = num(req.need("receiver_id"));
			if (state.find("users", to) == null) {
				throw new ApiServer.Fail(1, "用户不存在");
			}
			int id = 600;
			for (JsonElement e : state.list("private_messages")) {
				id = Math.max(id, id(e.getAsJsonObject(), "id") + 1);
			}
			JsonObject m = new JsonObject();
			m.addProperty("id", id);
			m.addProperty("sender_id", me);
			m.addProperty("receiver_id", to);
			m.addProperty("content", req.need("content"));
			m.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			m.addProperty("r_status", "0");
			state.list("private_messages").add(m);
			return m;
		});
		server.route("/api/message/private/markread/all", req -> {
			int me = me(server, req), other = num(req.need("another_id"));
			for (JsonObject m : where(state.list("private_messages"), m -> to(m, me) && id(m, "sender_id") == other)) {
				m.addProperty("r_status", "1");
			}
			return null;
		});
		server.route("/api/message/system/list", req -> {
			int me = me(server, req);
			return page(server, req, where(state.list("system_messages"), m -> to(m, me)));
		});
		server.route("/api/message/system/markread/all", req -> {
			int me = me(server, req);
			for (JsonObject m : where(state.list("system_messages"), m -> to(m, me))) {
				m.addProperty("r_status", "1");
			}
			return null;
		});
		server.route("/api/message/bulletin/list", req -> {
			int me = me(server, req);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject b : where(state.list("bulletins"), b -> true)) {
				JsonObject v = b.deepCopy();
				v.remove("read_by");
				v.addProperty("r_status", readBy(b, me) ? "1" : "0");
				list.add(v);
			}
			return page(server, req, list);
		});
		server.route("/api/message/bulletin/markread/all", req -> {
			int me = me(server, req);
			for (JsonObject b : where(state.list("bulletins"), b -> !readBy(b, me))) {
				b.getAsJsonArray("read_by").add(me);
			}
			return null;
		});
	}

	private static int me(ApiServer server, ApiServer.Request req) {
		return id(server.user(req), "id");
	}

	private static int id(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new ApiServer.Fail(1, "参数无效 " + s);
		}
	}

	private static boolean to(JsonObject m, int me) {
		return id(m, "receiver_id") == me;
	}

	private static boolean unread(JsonObject m) {
		return m.get("r_status").getAsString().equals("0");
	}

	private static boolean between(JsonObject m, int a, int b) {
		return id(m, "sender_id") == a && id(m, "receiver_id") == b || id(m, "sender_id") == b && id(m, "receiver_id") == a;
	}

	private static boolean readBy(JsonObject b, int me) {
		return b.getAsJsonArray("read_by").contains(new JsonPrimitive(me));
	}

	// The entries that pass, oldest first.
	private static List<JsonObject> where(JsonArray list, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list) {
			if (test.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		out.sort(Comparator.comparing((JsonObject m) -> m.get("create_time").getAsString()).thenComparingInt(m -> id(m, "id")));
		return out;
	}

	// One page (page, page_size) of these messages and the users they name, keyed by user id.
	private static JsonObject page(ApiServer server, ApiServer.Request req, List<JsonObject> all) {
		int size = req.param("page_size") == null ? 10 : num(req.param("page_size"));
		int from = Math.min(all.size(), (req.param("page") == null ? 0 : num(req.param("page")) - 1) * size);
		JsonArray data = new JsonArray();
		JsonObject users = new JsonObject();
		for (JsonObject m : all.subList(Math.max(0, from), Math.min(all.size(), from + size))) {
			data.add(m);
			for (String key : new String[] { "sender_id", "receiver_id", "author" }) {
				JsonObject u = m.has(key) ? server.state.find("users", id(m, key)) : null;
				if (u != null) {
					JsonObject user = new JsonObject();
					for (String field : new String[] { "id", "username", "avatar" }) {
						user.add(field, u.get(field));
					}
					users.add(u.get("id").getAsString(), user);
				}
			}
		}
		JsonObject out = new JsonObject();
		out.add("data", data);
		out.add("users", users);
		return out;
	}
}
