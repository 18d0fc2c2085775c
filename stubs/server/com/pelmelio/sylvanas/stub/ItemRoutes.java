// Stand-in for the app's backend: item detail: items, "may like", comments with replies, pre-sale
// questions, and the quantity check before an order.
package com.pelmelio.sylvanas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ItemRoutes {
	static void register(final ApiServer server) {
		final State state = server.state;
		server.route("/api/item/info", req -> {
			JsonObject item = item(state, req.need("item_id")).deepCopy();
			// Whether the asking user likes it; anyone not logged in likes nothing.
			JsonObject user = req.token == null || !state.map("tokens").has(req.token) ? null : server.user(req);
			item.addProperty("has_relation", user != null && PickRoutes.likes(state, user, item.get("id").getAsInt()));
			item.add("user_info", userInfo(state, item.get("user_id").getAsInt()));
			return item;
		});
		server.route("/api/search/like_item", req -> {
			int id = item(state, req.need("item_id")).get("id").getAsInt();
			List<JsonElement> cards = new ArrayList<JsonElement>();
			for (JsonElement e : state.list("items")) {
				JsonObject i = e.getAsJsonObject();
				if (i.get("id").getAsInt() != id && !i.get("is_sold_out").getAsBoolean()) {
					JsonObject card = new JsonObject();
					for (String key : new String[] { "id", "title", "price", "like_num", "img" }) {
						card.add(key, i.get(key));
					}
					cards.add(card);
				}
			}
			return ApiServer.page(req, cards);
		});
		server.route("/api/comment/list", req -> {
			String type = req.need("object_type"), id = req.need("object_id");
			List<JsonElement> cards = new ArrayList<JsonElement>();
			for (JsonElement e : state.list("comments")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("object_type").getAsString().equals(type) && c.get("object_id").getAsString().equals(id)) {
					// Newest first.
					cards.add(0, comment(state, c, true));
				}
			}
			return ApiServer.page(req, cards);
		});
		server.route("/api/comment/new", req -> {
			JsonObject user = server.user(req);
			String type = req.need("object_type"), id = req.need("object_id"), content = req.need("content");
			if (type.equals("item")) {
				item(state, id);
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId(state.list("comments"), 300));
			c.addProperty("object_type", type);
			c.addProperty("object_id", id);
			c.addProperty("user_id", user.get("id").getAsInt());
			String refer = req.param("refer_comment_id");
			if (refer != null) {
				JsonObject r = state.find("comments", Integer.parseInt(refer));
				if (r == null || !r.get("object_id").getAsString().equals(id)) {
					throw new ApiServer.Fail(1, "回复的评论不存在");
				}
				c.addProperty("refer_comment_id", r.get("id").getAsInt());
			}
			c.addProperty("content", content);
			c.addProperty("create_time", now());
			state.list("comments").add(c);
			return new ApiServer.Reply(0, "评论成功", null);
		});
		server.route("/api/consult/presale/list", req -> {
			int id = item(state, req.need("item_id")).get("id").getAsInt();
			List<JsonElement> cards = new ArrayList<JsonElement>();
			for (JsonElement e : state.list("presales")) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("item_id").getAsInt() == id) {
					JsonObject card = p.deepCopy();
					card.add("user_info", userInfo(state, p.get("user_id").getAsInt()));
					cards.add(0, card);
				}
			}
			return ApiServer.page(req, cards);
		});
		server.route("/api/consult/presale/new", req -> {
			JsonObject user = server.user(req);
			int id = item(state, req.need("item_id")).get("id").getAsInt();
			JsonObject p = new JsonObject();
			p.addProperty("id", nextId(state.list("presales"), 350));
			p.addProperty("item_id", id);
			p.addProperty("user_id", user.get("id").getAsInt());
			p.addProperty("question", req.need("question"));
			p.addProperty("create_time", now());
			state.list("presales").add(p);
			return new ApiServer.Reply(0, "提问成功，客服会尽快回答", null);
		});
		server.route("/api/order/item_validate", req -> {
			int uid = server.user(req).get("id").getAsInt();
			for (JsonElement e : JsonParser.parseString(req.need("items")).getAsJsonArray()) {
				JsonObject line = e.getAsJsonObject();
				JsonObject item = item(state, line.get("item_id").getAsString());
				int quantity = line.get("quantity").getAsInt();
				String title = item.get("title").getAsString();
				if (item.get("is_sold_out").getAsBoolean() || item.get("is_quantity_limit").getAsBoolean() && item.get("quantity").getAsInt() <= 0) {
					throw new ApiServer.Fail(1, "「" + title + "」已售完");
				}
				if (quantity < 1 || item.get("is_quantity_limit").getAsBoolean() && quantity > item.get("quantity").getAsInt()) {
					throw new ApiServer.Fail(1, "「" + title + "」库存不足");
				}
				// The per-user limit counts what the user's orders (not cancelled) already hold.
				for (JsonElement o : state.list("orders")) {
					JsonObject order = o.getAsJsonObject();
					if (order.get("user_id").getAsInt() == uid && order.get("state").getAsInt() != 0) {
						for (JsonElement l : order.getAsJsonArray("items")) {
							if (l.getAsJsonObject().get("item_id").getAsInt() == item.get("id").getAsInt()) {
								quantity += l.getAsJsonObject().get("quantity").getAsInt();
							}
						}
					}
				}
				if (item.get("is_user_quantity_limit").getAsBoolean() && quantity > item.get("quantity_per_user").getAsInt()) {
					throw new ApiServer.Fail(1, "「" + title + "」每人限购" + item.get("quantity_per_user").getAsInt() + "件");
				}
			}
			return null;
		});
	}

	private static JsonObject item(State state, String id) {
		JsonObject item;
		try {
			item = state.find("items", (int) Double.parseDouble(id));
		} catch (NumberFormatException e) {
			item = null;
		}
		if (item == null) {
			throw new ApiServer.Fail(1, "商品不存在");
		}
		return item;
	}

	private static JsonObject userInfo(State state, int userId) {
		JsonObject user = state.find("users", userId);
		JsonObject info = new JsonObject();
		info.addProperty("id", userId);
		info.add("username", user.get("username"));
		info.add("avatar", user.get("avatar"));
		return info;
	}

	// A comment as the app reads it: its author, and the comment it replies to (one level).
	private static JsonObject comment(State state, JsonObject c, boolean withRefer) {
		JsonObject out = c.deepCopy();
		out.add("user_info", userInfo(state, c.get("user_id").getAsInt()));
		if (withRefer && c.has("refer_comment_id")) {
			out.add("refer_comment", comment(state, state.find("comments", c.get("refer_comment_id").getAsInt()), false));
		}
		return out;
	}

	private static int nextId(JsonArray list, int first) {
		int id = first;
		for (JsonElement e : list) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
		}
		return id;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
