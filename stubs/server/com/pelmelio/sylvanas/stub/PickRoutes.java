// Stand-in for the app's backend: the gift picker: tags and results, and liking an item.
// "pick_tags" is a tag tree: first-level tags carry a "gender", the others their "parents" ids; a
// tag's is_multiple and guide are those of the level below it. Items, albums and topics carry the
// "tag_ids" they answer to. A user's liked items are the user's "liked_items" ids (see likes()).
package com.pelmelio.sylvanas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PickRoutes {
	static void register(final ApiServer server) {
		State state = server.state;
		// The first-level tags of a gender, or the children of the picked tags. An unset gender ("")
		// is the app's own default, male ("1").
		server.route("/api/facebook/tags", req -> {
			String ids = req.param("tag_ids");
			String gender = ids != null ? null : "".equals(req.param("gender")) ? "1" : req.need("gender");
			JsonArray tags = new JsonArray();
			for (JsonElement e : state.list("pick_tags")) {
				JsonObject t = e.getAsJsonObject();
				boolean wanted = ids == null ? gender.equals(str(t, "gender"))
						: tagged(t, "parents", ids);
				if (wanted) {
					JsonObject tag = t.deepCopy();
					tag.addProperty("has_next", !children(state, str(t, "id")).isEmpty());
					tag.addProperty("has_content", hasContent(state, str(t, "id")));
					tags.add(tag);
				}
			}
			JsonObject data = new JsonObject();
			data.add("tags", tags);
			return data;
		});
		// A page of the items with any of the tags within the price band, most liked first; the
		// albums and topics with any of the tags come with the first page.
		server.route("/api/facebook/result", req -> {
			String ids = req.need("tag_ids");
			int page = Integer.parseInt(req.need("page"));
			int size = Integer.parseInt(req.need("page_size"));
			double min = req.param("min_price") == null ? 0 : Double.parseDouble(req.param("min_price"));
			double max = req.param("max_price") == null ? Double.MAX_VALUE : Double.parseDouble(req.param("max_price"));
			JsonElement uid = req.token == null ? null : state.map("tokens").get(req.token);
			JsonObject user = uid == null ? null : state.find("users", uid.getAsInt());
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonElement e : state.list("items")) {
				JsonObject item = e.getAsJsonObject();
				double price = item.get("price").getAsDouble();
				if (tagged(item, "tag_ids", ids) && price >= min && price < max) {
					item = item.deepCopy();
					item.addProperty("has_relation", likes(state, user, item.get("id").getAsInt()));
					items.add(item);
				}
			}
			items.sort((a, b) -> a.get("like_num").getAsInt() != b.get("like_num").getAsInt()
					? b.get("like_num").getAsInt() - a.get("like_num").getAsInt()
					: a.get("id").getAsInt() - b.get("id").getAsInt());
			JsonObject data = new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonObject item : items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size))) {
				list.add(item);
			}
			data.add("item_list", list);
			for (String key : new String[] { "albums", "topics" }) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : state.list(key)) {
					if (page == 1 && tagged(e.getAsJsonObject(), "tag_ids", ids)) {
						rows.add(e);
					}
				}
				data.add(key.substring(0, key.length() - 1) + "_list", rows);
			}
			return data;
		});
		// Likes or unlikes the item for the logged-in user.
		server.route("/api/people/do_item_follow", req -> {
			JsonObject user = server.user(req);
			JsonObject item = state.find("items", Integer.parseInt(req.need("item_id")));
			if (item == null) {
				throw new ApiServer.Fail(1, "礼物不存在");
			}
			if (!user.has("liked_items")) {
				user.add("liked_items", new JsonArray());
			}
			JsonArray liked = user.getAsJsonArray("liked_items");
			boolean has = !liked.remove(item.get("id"));
			if (has) {
				liked.add(item.get("id"));
			}
			item.addProperty("like_num", item.get("like_num").getAsInt() + (has ? 1 : -1));
			JsonObject data = new JsonObject();
			data.addProperty("has_relation", has);
			return data;
		});
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : null;
	}

	// Whether any of the object's ids under this key is one of the comma-joined ids.
	private static boolean tagged(JsonObject o, String key, String ids) {
		List<String> wanted = Arrays.asList(ids.split(","));
		for (JsonElement id : o.has(key) ? o.getAsJsonArray(key) : new JsonArray()) {
			if (wanted.contains(id.getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> children(State state, String id) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : state.list("pick_tags")) {
			if (tagged(e.getAsJsonObject(), "parents", id)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	// Whether items carry the tag.
	private static boolean hasContent(State state, String id) {
		for (JsonElement e : state.list("items")) {
			if (tagged(e.getAsJsonObject(), "tag_ids", id)) {
				return true;
			}
		}
		return false;
	}

	// Whether the user (null: nobody logged in) likes the item.
	static boolean likes(State state, JsonObject user, int itemId) {
		return user != null && user.has("liked_items") && user.getAsJsonArray("liked_items").contains(new JsonPrimitive(itemId));
	}
}
