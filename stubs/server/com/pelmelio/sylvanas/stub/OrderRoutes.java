// Stand-in for the app's backend: orders: each user's addresses (the first one added is the default),
// coupons (claimed by cdkey, with a threshold and an expiry), orders priced from the items (discount
// price when discounted, in cents) less the coupon, their states (0 cancelled, 10 to pay, 20/30 to
// receive, 40 done), pre-payment for WeChat and Alipay, and logistics.
package com.pelmelio.sylvanas.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class OrderRoutes {
	private static final String[] ADDRESS = { "real_name", "phone", "province", "city", "county", "address", "post_code" };
	// The merchant key the pre-payment signs with.
	private static final String KEY = "pelmelio-stand-in-key";

	static void register(final ApiServer server) {
		final State state = server.state;
		server.route("/api/address/list", req -> {
			int uid = uid(server, req);
			JsonArray list = new JsonArray();
			for (JsonElement e : state.list("addresses")) {
				if (e.getAsJsonObject().get("user_id").getAsInt() == uid) {
					list.add(e.deepCopy());
				}
			}
			JsonObject data = new JsonObject();
			data.add("address_list", list);
			return data;
		});
		server.route("/api/address/default", req -> {
			int uid = uid(server, req);
			for (JsonElement e : state.list("addresses")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("user_id").getAsInt() == uid && a.get("is_default").getAsBoolean()) {
					return a.deepCopy();
				}
			}
			return null;
		});
		server.route("/api/address/add", req -> {
			int uid = uid(server, req);
			JsonObject a = new JsonObject();
			a.addProperty("id", nextId(state.list("addresses")));
			a.addProperty("user_id", uid);
			fill(a, req);
			// The first address a user adds becomes the default.
			a.addProperty("is_default", addresses(state, uid).isEmpty());
			state.list("addresses").add(a);
			return a.deepCopy();
		});
		server.route("/api/address/modify", req -> {
			JsonObject a = address(state, uid(server, req), req.need("id"));
			fill(a, req);
			return a.deepCopy();
		});
		server.route("/api/address/delete", req -> {
			int uid = uid(server, req);
			JsonObject a = address(state, uid, req.need("id"));
			state.list("addresses").remove(a);
			// The default goes to the oldest one left.
			List<JsonObject> left = addresses(state, uid);
			if (a.get("is_default").getAsBoolean() && !left.isEmpty()) {
				left.get(0).addProperty("is_default", true);
			}
			return null;
		});
		server.route("/api/order/coupon/my_available_list", req -> {
			int uid = uid(server, req);
			int total = req.param("items") == null ? -1 : total(lines(state, req.param("items")));
			JsonArray list = new JsonArray();
			for (JsonElement e : state.list("coupons")) {
				JsonObject c = e.getAsJsonObject();
				if (c.has("user_id") && c.get("user_id").getAsInt() == uid && unusable(c, total) == null) {
					list.add(pick(c, "id", "title", "remark", "valid_to_date", "is_used"));
				}
			}
			return list;
		});
		server.route("/api/order/coupon/activate", req -> {
			int uid = uid(server, req);
			for (JsonElement e : state.list("coupons")) {
				JsonObject c = e.getAsJsonObject();
				if (c.has("cdkey") && c.get("cdkey").getAsString().equalsIgnoreCase(req.need("cdkey").trim())) {
					if (c.has("user_id")) {
						throw new ApiServer.Fail(1, "该兑换码已被使用");
					}
					c.addProperty("user_id", uid);
					return new ApiServer.Reply(0, "激活成功", null);
				}
			}
			throw new ApiServer.Fail(1, "兑换码无效");
		});
		server.route("/api/order/coupon_validate", req -> {
			int uid = uid(server, req);
			int total = total(lines(state, req.need("items")));
			int off = Math.min(total, coupon(state, uid, req.need("coupon_id"), total).get("amount").getAsInt());
			JsonObject set = new JsonObject();
			set.addProperty("price", total);
			set.addProperty("coupon_price", off);
			set.addProperty("pay_price", total - off);
			return set;
		});
		server.route("/api/order/create", req -> {
			int uid = uid(server, req);
			JsonObject a = address(state, uid, req.need("address_id"));
			JsonArray lines = lines(state, req.need("items"));
			int total = total(lines);
			JsonObject o = new JsonObject();
			int id = nextId(state.list("orders"));
			o.addProperty("id", id);
			o.addProperty("order_no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id));
			o.addProperty("user_id", uid);
			o.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			o.add("consignee", a.get("real_name"));
			o.add("phone", a.get("phone"));
			o.addProperty("address", str(a, "province") + str(a, "city") + str(a, "county") + str(a, "address"));
			o.addProperty("buyer_remark", str(req.params, "buyer_remark"));
			int off = 0;
			if (req.param("coupon_id") != null) {
				JsonObject c = coupon(state, uid, req.param("coupon_id"), total);
				off = Math.min(total, c.get("amount").getAsInt());
				c.addProperty("is_used", true);
			}
			o.addProperty("coupon_price", off);
			// One the coupon covers whole has nothing to pay and is paid at once.
			o.addProperty("state", off == total ? 20 : 10);
			o.add("items", lines);
			state.list("orders").add(o);
			JsonObject line = lines.get(0).getAsJsonObject();
			JsonObject data = pick(o, "order_no");
			data.addProperty("price", total);
			data.addProperty("pay_price", total - off);
			data.add("title", state.find("items", line.get("item_id").getAsInt()).get("title"));
			data.add("quantity", line.get("quantity"));
			return data;
		});
		server.route("/api/order/wxpay/pre/ios", req -> {
			JsonObject o = toPay(state, uid(server, req), req.need("order_no"));
			Map<String, String> p = new TreeMap<String, String>();
			p.put("appid", "wx0pelmelio");
			p.put("partnerid", "1300000001");
			// The prepayid is made up here from an MD5 of the order number and the clock, unlike
			// WeChat Pay, where a prepay id comes only from WeChat's own unified order API, so
			// WeChat will not accept this one for a real payment.
			p.put("prepayid", "wx" + md5(o.get("order_no").getAsString() + System.nanoTime()).substring(0, 24));
			p.put("package", "Sign=WXPay");
			p.put("noncestr", md5(String.valueOf(System.nanoTime())));
			p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			String plain = "";
			for (Map.Entry<String, String> e : p.entrySet()) {
				plain += e.getKey() + "=" + e.getValue() + "&";
			}
			p.put("sign", md5(plain + "key=" + KEY).toUpperCase());
			JsonObject data = pick(o, "order_no");
			data.add("pay_config", new Gson().toJsonTree(p));
			return data;
		});
		server.route("/api/order/alipay/pre", req -> {
			JsonObject o = toPay(state, uid(server, req), req.need("order_no"));
			JsonObject first = state.find("items", o.get("items").getAsJsonArray().get(0).getAsJsonObject().get("item_id").getAsInt());
			String plain = "partner=\"2088000000000001\"&seller_id=\"pay@pelmelio.example\"&out_trade_no=\""
					+ o.get("order_no").getAsString() + "\"&subject=\"" + first.get("title").getAsString() + "\"&total_fee=\""
					+ String.format("%.2f", pay(o) / 100d) + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
			JsonObject config = new JsonObject();
			config.addProperty("plaintext", plain);
			config.addProperty("sign", md5(plain + KEY));
			config.addProperty("sign_type", "MD5");
			JsonObject data = pick(o, "order_no");
			data.add("pay_config", config);
			return data;
		});
		server.route("/api/order/list", req -> {
			int uid = uid(server, req);
			List<String> states = Arrays.asList(req.need("state").split(","));
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : state.list("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("user_id").getAsInt() == uid && states.contains(o.get("state").getAsString())) {
					all.add(o);
				}
			}
			// Newest first.
			all.sort((x, y) -> y.get("create_time").getAsString().compareTo(x.get("create_time").getAsString()));
			int page = Integer.parseInt(req.need("page")), size = Integer.parseInt(req.need("page_size"));
			JsonArray orders = new JsonArray();
			for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
				orders.add(order(state, all.get(i)));
			}
			JsonObject data = new JsonObject();
			data.addProperty("num", all.size());
			data.add("orders", orders);
			return data;
		});
		server.route("/api/order/info", req -> order(state, order(state, uid(server, req), req.need("order_no"))));
		server.route("/api/order/cancel", req -> {
			JsonObject o = order(state, uid(server, req), req.need("order_no"));
			if (o.get("state").getAsInt() != 10) {
				throw new ApiServer.Fail(1, "只有待付款的订单可以取消");
			}
			o.addProperty("state", 0);
			return new ApiServer.Reply(0, "订单已取消", null);
		});
		server.route("/api/order/receipt", req -> {
			JsonObject o = order(state, uid(server, req), req.need("order_no"));
			if (o.get("state").getAsInt() != 30) {
				throw new ApiServer.Fail(1, "订单尚未发货");
			}
			o.addProperty("state", 40);
			return new ApiServer.Reply(0, "已确认收货", null);
		});
		server.route("/api/logistic/info", req -> {
			for (JsonElement e : state.list("logistics")) {
				JsonObject l = e.getAsJsonObject();
				if (l.get("com").getAsString().equals(req.param("com")) && l.get("nu").getAsString().equals(req.param("nu"))) {
					// Stored oldest first.
					JsonObject data = new JsonObject();
					data.addProperty("ord", "ASC");
					data.add("data", l.get("data").deepCopy());
					return data;
				}
			}
			throw new ApiServer.Fail(1, "暂无物流信息");
		});
	}

	private static int uid(ApiServer server, ApiServer.Request req) {
		return server.user(req).get("id").getAsInt();
	}

	private static List<JsonObject> addresses(State state, int uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : state.list("addresses")) {
			if (e.getAsJsonObject().get("user_id").getAsInt() == uid) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private static JsonObject address(State state, int uid, String id) {
		for (JsonObject a : addresses(state, uid)) {
			if (a.get("id").getAsString().equals(id)) {
				return a;
			}
		}
		throw new ApiServer.Fail(1, "收货地址不存在");
	}

	private static void fill(JsonObject a, ApiServer.Request req) {
		if (!req.need("phone").matches("1\\d{10}")) {
			throw new ApiServer.Fail(1, "手机号码格式不正确");
		}
		for (String key : ADDRESS) {
			a.addProperty(key, key.equals("post_code") ? str(req.params, key) : req.need(key));
		}
	}

	// The order lines of a JSON [{item_id, quantity}], each priced in cents at the item's current price.
	private static JsonArray lines(State state, String items) {
		JsonArray lines = new JsonArray();
		for (JsonElement e : JsonParser.parseString(items).getAsJsonArray()) {
			JsonObject in = e.getAsJsonObject();
			JsonObject item = state.find("items", in.get("item_id").getAsInt());
			if (item == null || in.get("quantity").getAsInt() < 1) {
				throw new ApiServer.Fail(1, "商品不存在");
			}
			double yuan = item.get(item.get("is_discount").getAsBoolean() ? "discount_price" : "price").getAsDouble();
			JsonObject line = new JsonObject();
			line.add("item_id", item.get("id"));
			line.add("quantity", in.get("quantity"));
			line.addProperty("price", Math.round(yuan * 100));
			lines.add(line);
		}
		if (lines.size() == 0) {
			throw new ApiServer.Fail(1, "没有可购买的商品");
		}
		return lines;
	}

	private static int total(JsonArray lines) {
		int total = 0;
		for (JsonElement e : lines) {
			total += e.getAsJsonObject().get("price").getAsInt() * e.getAsJsonObject().get("quantity").getAsInt();
		}
		return total;
	}

	// Why the coupon can't be used on this total (cents; -1 leaves the threshold out), or null.
	private static String unusable(JsonObject c, int total) {
		String to = str(c, "valid_to_date");
		if (c.get("is_used").getAsBoolean()) {
			return "优惠券已使用";
		} else if (!to.isEmpty() && to.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
			return "优惠券已过期";
		} else if (total >= 0 && total < c.get("threshold").getAsInt()) {
			return "订单满" + c.get("threshold").getAsInt() / 100 + "元才能使用此优惠券";
		}
		return null;
	}

	private static JsonObject coupon(State state, int uid, String id, int total) {
		JsonObject c = state.find("coupons", Integer.parseInt(id));
		if (c == null || !c.has("user_id") || c.get("user_id").getAsInt() != uid) {
			throw new ApiServer.Fail(1, "优惠券不存在");
		}
		String why = unusable(c, total);
		if (why != null) {
			throw new ApiServer.Fail(1, why);
		}
		return c;
	}

	private static JsonObject order(State state, int uid, String orderNo) {
		for (JsonElement e : state.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("user_id").getAsInt() == uid && o.get("order_no").getAsString().equals(orderNo)) {
				return o;
			}
		}
		throw new ApiServer.Fail(1, "订单不存在");
	}

	private static JsonObject toPay(State state, int uid, String orderNo) {
		JsonObject o = order(state, uid, orderNo);
		if (o.get("state").getAsInt() != 10) {
			throw new ApiServer.Fail(1, "订单不是待付款状态");
		}
		return o;
	}

	private static int pay(JsonObject o) {
		return total(o.get("items").getAsJsonArray()) - o.get("coupon_price").getAsInt();
	}

	// An order as the lists and the detail page read it: amounts and items with their titles and pictures.
	private static JsonObject order(State state, JsonObject o) {
		JsonObject out = pick(o, "order_no", "state", "create_time", "consignee", "phone", "address", "coupon_price");
		for (String key : new String[] { "buyer_remark", "logistic_platform", "logistic_no" }) {
			out.addProperty(key, str(o, key));
		}
		out.addProperty("price", total(o.get("items").getAsJsonArray()));
		out.addProperty("pay_price", pay(o));
		JsonArray items = new JsonArray();
		for (JsonElement e : o.get("items").getAsJsonArray()) {
			JsonObject line = e.getAsJsonObject().deepCopy();
			JsonObject item = state.find("items", line.get("item_id").getAsInt());
			line.addProperty("item_id", line.get("item_id").getAsString());
			line.add("title", item.get("title"));
			line.add("img", item.get("img"));
			line.addProperty("category", "item");
			items.add(line);
		}
		out.add("items", items);
		return out;
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String key : keys) {
			out.add(key, o.get(key));
		}
		return out;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String str(Map<String, String> params, String key) {
		return params.get(key) == null ? "" : params.get(key);
	}

	// New ids in the order module's range.
	private static int nextId(JsonArray list) {
		int id = 500;
		for (JsonElement e : list) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
		}
		return id;
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
