// Stand-in for the app's backend: its in-memory data, seeded from api.json (one top-level key per
// kind: "versions", later users, items, orders...). Routes and tests read and change it through
// list() and map(); the server holds its lock while a route runs.
package com.pelmelio.sylvanas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class State {
	public final JsonObject root;

	private State(JsonObject root) {
		this.root = root;
	}

	static State load() {
		InputStreamReader in = new InputStreamReader(State.class.getResourceAsStream("/api.json"), StandardCharsets.UTF_8);
		return new State(JsonParser.parseReader(in).getAsJsonObject());
	}

	// The array under this key, created empty when absent.
	public synchronized JsonArray list(String key) {
		JsonElement e = root.get(key);
		if (e == null) {
			e = new JsonArray();
			root.add(key, e);
		}
		return e.getAsJsonArray();
	}

	// The element of the array under this key whose "id" is this id, or null.
	public synchronized JsonObject find(String key, int id) {
		for (JsonElement e : list(key)) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// The object under this key (e.g. phone -> SMS code), created empty when absent.
	public synchronized JsonObject map(String key) {
		JsonElement e = root.get(key);
		if (e == null) {
			e = new JsonObject();
			root.add(key, e);
		}
		return e.getAsJsonObject();
	}
}
