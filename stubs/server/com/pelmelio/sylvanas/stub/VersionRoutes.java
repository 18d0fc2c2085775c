// Stand-in for the app's backend: app versions. /api/version/android/update tells the app how many
// newer versions there are, whether one of them is forced, and where the newest package is;
// /download/<file> serves that package.
package com.pelmelio.sylvanas.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class VersionRoutes {
	static void register(final ApiServer server) {
		server.route("/api/version/android/update", req -> {
			double vnumber;
			try {
				vnumber = Double.parseDouble(req.need("vnumber"));
			} catch (NumberFormatException e) {
				throw new ApiServer.Fail(1, "vnumber 无效");
			}
			int available = 0;
			boolean force = false;
			JsonObject latest = null;
			for (JsonElement e : server.state.list("versions")) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("vnumber").getAsInt() > vnumber) {
					available++;
					force |= v.get("force").getAsBoolean();
				}
				if (latest == null || v.get("vnumber").getAsInt() > latest.get("vnumber").getAsInt()) {
					latest = v;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("available", available);
			data.addProperty("force", force);
			if (latest != null) {
				data.addProperty("url", ApiServer.HOST + "/download/" + latest.get("file").getAsString());
				JsonObject l = new JsonObject();
				for (String key : new String[] { "desc_zh", "desc_en", "force", "version", "vnumber" }) {
					l.add(key, latest.get(key));
				}
				data.add("latest", l);
			}
			return data;
		});
		server.route("/download/", req -> {
			String file = req.path.substring("/download/".length());
			for (JsonElement e : server.state.list("versions")) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("file").getAsString().equals(file)) {
					// Stand-in package bytes, 16 KB, the version's name repeated.
					byte[] name = ("sylvanas " + v.get("version").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
					byte[] apk = new byte[16 * 1024];
					for (int i = 0; i < apk.length; i++) {
						apk[i] = name[i % name.length];
					}
					return apk;
				}
			}
			throw new ApiServer.Fail(404, "not found: " + req.path);
		});
	}
}
