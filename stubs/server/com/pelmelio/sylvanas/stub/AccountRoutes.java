// Stand-in for the app's backend: accounts, profiles and follows between users. Users log in with
// the md5 of their password and get a token; sign-up sends a random SMS code kept per device_id
// ("sms": device_id -> phone, code, verified), which a test reads as a person reads the SMS;
// "follows" holds {user_id, follow_id} pairs; "income" one entry per user id.
package com.pelmelio.sylvanas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;
import java.util.UUID;

class AccountRoutes {
	static void register(final ApiServer server) {
		final State state = server.state;
		server.route("/api/account/login", req -> {
			for (JsonElement e : state.list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.get("username").getAsString().equals(req.need("username"))
						&& u.has("password") && u.get("password").getAsString().equals(req.need("password"))) {
					return loggedIn(state, u);
				}
			}
			throw new ApiServer.Fail(1, "用户名或密码错误");
		});
		server.route("/api/account/register/send_sms", req -> {
			String phone = req.need("phone");
			if (!phone.matches("1\\d{10}")) {
				throw new ApiServer.Fail(1, "手机号码无效");
			}
			if (byField(state, "phone", phone) != null) {
				throw new ApiServer.Fail(1, "该手机号已注册");
			}
			JsonObject sms = new JsonObject();
			sms.addProperty("phone", phone);
			sms.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
			sms.addProperty("verified", false);
			state.map("sms").add(req.need("device_id"), sms);
			return new ApiServer.Reply(0, "验证码已发送", null);
		});
		server.route("/api/account/register/verify_sms", req -> {
			JsonObject sms = sms(state, req);
			if (!sms.get("code").getAsString().equals(req.need("captcha"))) {
				throw new ApiServer.Fail(1, "验证码错误");
			}
			sms.addProperty("verified", true);
			return null;
		});
		server.route("/api/account/register", req -> {
			JsonObject sms = sms(state, req);
			if (!sms.get("verified").getAsBoolean()) {
				throw new ApiServer.Fail(1, "请先验证手机号");
			}
			if (byField(state, "username", req.need("username")) != null) {
				throw new ApiServer.Fail(1, "用户名已存在");
			}
			JsonObject u = newUser(state, req.need("username"), "");
			u.addProperty("password", req.need("password"));
			u.addProperty("phone", sms.get("phone").getAsString());
			state.map("sms").remove(req.need("device_id"));
			return loggedIn(state, u);
		});
		server.route("/api/account/oauth_login", req -> {
			String uid = req.need("oauth_type") + ":" + req.need("oauth_uid");
			JsonObject u = byField(state, "oauth_uid", uid);
			if (u == null) {
				u = newUser(state, req.need("username"), req.param("avatar"));
				u.addProperty("oauth_uid", uid);
				u.addProperty("gender", req.param("sex"));
			}
			return loggedIn(state, u);
		});
		server.route("/api/account/logout", req -> {
			server.user(req);
			state.map("tokens").remove(req.token);
			return null;
		});
		server.route("/api/people/userinfo", req -> pub(state, user(state, req.need("user_id"))));
		server.route("/api/people/users_follow", req -> friends(state, req, "user_id", "follow_id"));
		server.route("/api/people/users_fans", req -> friends(state, req, "follow_id", "user_id"));
		server.route("/api/people/do_user_follow", req -> {
			int me = server.user(req).get("id").getAsInt();
			int other = user(state, req.need("user_id")).get("id").getAsInt();
			if (other == me) {
				throw new ApiServer.Fail(1, "不能关注自己");
			}
			JsonArray follows = state.list("follows");
			JsonObject data = new JsonObject();
			for (JsonElement e : follows) {
				if (e.getAsJsonObject().get("user_id").getAsInt() == me && e.getAsJsonObject().get("follow_id").getAsInt() == other) {
					follows.remove(e);
					data.addProperty("has_relation", false);
					return data;
				}
			}
			JsonObject f = new JsonObject();
			f.addProperty("user_id", me);
			f.addProperty("follow_id", other);
			follows.add(f);
			data.addProperty("has_relation", true);
			return data;
		});
		server.route("/api/profile/income", req -> {
			JsonObject income = state.find("income", server.user(req).get("id").getAsInt());
			if (income == null) {
				throw new ApiServer.Fail(1, "暂无收益");
			}
			return income;
		});
	}

	// A new token for this user, with the user as the app stores it.
	private static JsonObject loggedIn(State state, JsonObject user) {
		String token = UUID.randomUUID().toString();
		state.map("tokens").addProperty(token, user.get("id").getAsInt());
		JsonObject data = new JsonObject();
		data.addProperty("token", token);
		data.addProperty("itp_auth_token", "");
		data.add("user", pub(state, user));
		// Only the user's own answer carries the phone (none for a WeChat user).
		data.getAsJsonObject("user").add("phone", user.get("phone"));
		return data;
	}

	private static JsonObject newUser(State state, String username, String avatar) {
		int id = 0;
		for (JsonElement e : state.list("users")) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", id + 1);
		u.addProperty("username", username);
		u.addProperty("avatar", avatar == null ? "" : avatar);
		u.addProperty("banner", "");
		state.list("users").add(u);
		return u;
	}

	private static JsonObject byField(State state, String field, String value) {
		for (JsonElement e : state.list("users")) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject user(State state, String id) {
		JsonObject u = null;
		try {
			u = state.find("users", Integer.parseInt(id));
		} catch (NumberFormatException e) {
		}
		if (u == null) {
			throw new ApiServer.Fail(1, "用户不存在");
		}
		return u;
	}

	private static JsonObject sms(State state, ApiServer.Request req) {
		JsonElement sms = state.map("sms").get(req.need("device_id"));
		if (sms == null) {
			throw new ApiServer.Fail(1, "请先获取验证码");
		}
		return sms.getAsJsonObject();
	}

	// What others may see of a user, with the counts a friend card shows.
	private static JsonObject pub(State state, JsonObject user) {
		JsonObject p = user.deepCopy();
		p.remove("password");
		p.remove("phone");
		p.remove("oauth_uid");
		p.remove("liked_items");
		int id = user.get("id").getAsInt();
		p.addProperty("fans_num", count(state, "follows", "follow_id", id));
		p.addProperty("follow_num", count(state, "follows", "user_id", id));
		// Items the user likes (PickRoutes), topics and albums among whose followers the user is.
		p.addProperty("item_like_num", user.has("liked_items") ? user.getAsJsonArray("liked_items").size() : 0);
		p.addProperty("topic_like_num", followed(state, "topics", id));
		p.addProperty("album_num", followed(state, "albums", id));
		return p;
	}

	private static int followed(State state, String key, int id) {
		int n = 0;
		for (JsonElement e : state.list(key)) {
			JsonElement f = e.getAsJsonObject().get("followers");
			n += f != null && f.getAsJsonArray().contains(new JsonPrimitive(id)) ? 1 : 0;
		}
		return n;
	}

	private static int count(State state, String key, String field, int id) {
		int n = 0;
		for (JsonElement e : state.list(key)) {
			JsonElement v = e.getAsJsonObject().get(field);
			n += v != null && v.getAsInt() == id ? 1 : 0;
		}
		return n;
	}

	// One page of the users on the other side of this user's follows ("from" is this user's side).
	private static JsonObject friends(State state, ApiServer.Request req, String from, String to) {
		int id = user(state, req.need("user_id")).get("id").getAsInt();
		int page = Integer.parseInt(req.need("page"));
		int size = Integer.parseInt(req.need("page_size"));
		JsonArray cards = new JsonArray();
		int n = 0;
		for (JsonElement e : state.list("follows")) {
			JsonObject f = e.getAsJsonObject();
			if (f.get(from).getAsInt() == id && n++ >= (page - 1) * size && cards.size() < size) {
				cards.add(pub(state, state.find("users", f.get(to).getAsInt())));
			}
		}
		JsonObject data = new JsonObject();
		data.add("cards", cards);
		return data;
	}
}
