// Stand-in for the app's backend: discover: topics, albums, search, followed and managed lists.
// A topic keeps its followers' ids (its like count) and its content cards; an item card in it names
// the item by item_id and is answered with that item's current fields.
package com.pelmelio.sylvanas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class DiscoverRoutes {
	static void register(final ApiServer server) {
		final State state = server.state;
		server.route("/api/topic/info", req -> {
			JsonObject t = find(state, "topics", req.need("topic_id"), "专题不存在");
			JsonObject data = topicCard(t);
			for (String key : new String[] { "type", "intro", "tags" }) {
				data.add(key, t.get(key));
			}
			// Whether the asking user likes it; anyone not logged in likes nothing.
			JsonObject user = req.token == null || !state.map("tokens").has(req.token) ? null : server.user(req);
			data.addProperty("has_relation", user != null && followers(t).contains(user.get("id")));
			if (t.has("user_id")) {
				JsonObject u = state.find("users", t.get("user_id").getAsInt());
				JsonObject info = new JsonObject();
				for (String key : new String[] { "id", "username", "avatar" }) {
					info.add(key, u.get(key));
				}
				data.add("user_info", info);
			}
			JsonArray content = new JsonArray();
			for (JsonElement e : t.has("content") ? t.getAsJsonArray("content") : new JsonArray()) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				if (c.has("item_id")) {
					JsonObject i = state.find("items", c.remove("item_id").getAsInt());
					JsonObject value = itemCard(i);
					value.add("recommend", i.get("recommend"));
					value.add("is_self", i.get("is_self"));
					value.add("trade_url", i.get("url"));
					c.add("value", value);
				}
				content.add(c);
			}
			data.add("content", content);
			return data;
		});
		server.route("/api/search/items", req -> {
			String q = req.need("query").toLowerCase();
			return ApiServer.page(req, cards(state.list("items"), i -> has(i, "title", q) || has(i, "recommend", q), false));
		});
		server.route("/api/search/topics", req -> {
			String q = req.need("query").toLowerCase();
			return ApiServer.page(req, cards(state.list("topics"), t -> has(t, "title", q) || has(t, "intro", q), true));
		});
		server.route("/api/people/topics_follow", req -> {
			JsonElement uid = userId(state, req);
			return ApiServer.page(req, cards(state.list("topics"), t -> followers(t).contains(uid), true));
		});
		server.route("/api/people/topics_manage", req -> {
			JsonElement uid = userId(state, req);
			return ApiServer.page(req, cards(state.list("topics"), t -> uid.equals(t.get("user_id")), true));
		});
		server.route("/api/people/items_follow", req -> {
			// The items this user likes (kept by PickRoutes' do_item_follow).
			JsonObject user = state.find("users", userId(state, req).getAsInt());
			JsonArray liked = user.has("liked_items") ? user.getAsJsonArray("liked_items") : new JsonArray();
			return ApiServer.page(req, cards(state.list("items"), i -> liked.contains(i.get("id")), false));
		});
		server.route("/api/people/items_manage", req -> {
			JsonElement uid = userId(state, req);
			return ApiServer.page(req, cards(state.list("items"), i -> uid.equals(i.get("user_id")), false));
		});
		server.route("/api/people/do_topic_follow", req -> {
			JsonElement uid = server.user(req).get("id");
			JsonObject t = find(state, "topics", req.need("topic_id"), "专题不存在");
			JsonArray followers = followers(t);
			boolean had = followers.remove(uid);
			if (!had) {
				followers.add(uid);
			}
			t.add("followers", followers);
			JsonObject data = new JsonObject();
			data.addProperty("has_relation", !had);
			return data;
		});
		server.route("/api/album/info", req -> {
			JsonObject a = find(state, "albums", req.need("album_id"), "专辑不存在");
			JsonObject data = new JsonObject();
			for (String key : new String[] { "id", "title", "cover" }) {
				data.add(key, a.get(key));
			}
			JsonArray items = new JsonArray();
			for (JsonElement id : a.getAsJsonArray("item_ids")) {
				items.add(itemCard(state.find("items", id.getAsInt())));
			}
			data.add("items", items);
			return data;
		});
	}

	// The element under this key with this id (sent as text), or a failure with this message.
	private static JsonObject find(State state, String key, String id, String missing) {
		JsonObject o = null;
		try {
			o = state.find(key, (int) Double.parseDouble(id));
		} catch (NumberFormatException e) {
		}
		if (o == null) {
			throw new ApiServer.Fail(1, missing);
		}
		return o;
	}

	private static JsonElement userId(State state, ApiServer.Request req) {
		return find(state, "users", req.need("user_id"), "用户不存在").get("id");
	}

	private static JsonArray followers(JsonObject topic) {
		return topic.has("followers") ? topic.getAsJsonArray("followers") : new JsonArray();
	}

	private static boolean has(JsonObject o, String key, String q) {
		return o.has(key) && o.get(key).getAsString().toLowerCase().contains(q);
	}

	private static List<JsonElement> cards(JsonArray all, Predicate<JsonObject> keep, boolean topics) {
		List<JsonElement> out = new ArrayList<JsonElement>();
		for (JsonElement e : all) {
			if (keep.test(e.getAsJsonObject())) {
				out.add(topics ? topicCard(e.getAsJsonObject()) : itemCard(e.getAsJsonObject()));
			}
		}
		return out;
	}

	private static JsonObject topicCard(JsonObject t) {
		JsonObject card = new JsonObject();
		for (String key : new String[] { "id", "title", "banner" }) {
			card.add(key, t.get(key));
		}
		card.addProperty("like_num", followers(t).size());
		return card;
	}

	// An item as lists show it, at the price it sells for.
	private static JsonObject itemCard(JsonObject i) {
		JsonObject card = new JsonObject();
		for (String key : new String[] { "id", "title", "like_num", "img" }) {
			card.add(key, i.get(key));
		}
		boolean discount = i.has("is_discount") && i.get("is_discount").getAsBoolean();
		card.add("price", i.get(discount ? "discount_price" : "price"));
		return card;
	}
}
