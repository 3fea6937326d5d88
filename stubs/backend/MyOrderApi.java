/*
 * 替代服务器：我的订单：列表、数量、详情、取消、催发货、确认收货、删除、评价、退款、物流。
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;

class MyOrderApi {

	/** 买家的订单页签：All / PAY / NOSEND / SEND / COMMENT */
	static boolean matches(JsonObject o, String key) {
		String status = str(o, "status");
		boolean unsent = "2".equals(status) || "1".equals(status) && "0".equals(str(o, "pay_type"));
		boolean sent = "1".equals(str(o, "distribution_status"));
		switch (key == null ? "" : key.toUpperCase()) {
		case "PAY":
			return "1".equals(status) && "1".equals(str(o, "pay_type"));
		case "NOSEND":
			return unsent && !sent;
		case "SEND":
			return unsent && sent;
		case "COMMENT":
			return "5".equals(status) && "1".equals(str(o, "is_common"));
		default:
			return true;
		}
	}

	/** 用户自己的、没有删除的订单，新的在前 */
	static List<JsonObject> userOrders(Backend b, String userId, String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : newest(b.userRows("orders", userId), "create_time")) {
			if (!"1".equals(str(o, "user_del")) && matches(o, key)) {
				list.add(o);
			}
		}
		return list;
	}

	/** 这个用户的订单；不是他的为 null */
	static JsonObject own(Backend b, Req r) {
		JsonObject o = b.find("orders", "id", r.param("order_id"));
		return o != null && str(o, "user_id").equals(r.param("user_id")) ? o : null;
	}

	static JsonObject orderGoods(JsonObject order, String goodsId) {
		for (JsonElement e : order.getAsJsonArray("goods_list")) {
			if (str(e.getAsJsonObject(), "goods_id").equals(goodsId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static void register(final Backend b) {
		b.on("get_UserOrderListByStatus", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : userOrders(b, r.param("user_id", ""), r.param("status"))) {
				list.add(b.orderReply(o));
			}
			return ok(page(list, r.intParam("page", 1), 10));
		});

		b.on("get_UserOrderStatusCount", r -> {
			String user = r.param("user_id", "");
			JsonObject c = new JsonObject();
			c.addProperty("dzf", String.valueOf(userOrders(b, user, "PAY").size()));
			c.addProperty("dfh", String.valueOf(userOrders(b, user, "NOSEND").size()));
			c.addProperty("dsh", String.valueOf(userOrders(b, user, "SEND").size()));
			c.addProperty("dpl", String.valueOf(userOrders(b, user, "COMMENT").size()));
			return ok(c);
		});

		b.on("get_OrderInfo", r -> {
			JsonObject o = b.find("orders", "id", r.param("order_id"));
			return o == null ? fail("订单不存在") : ok(b.orderReply(o));
		});

		b.on("set_OrderCancel", r -> {
			JsonObject o = own(b, r);
			if (o == null || !"1".equals(str(o, "status"))) {
				return fail("该订单不能取消");
			}
			o.addProperty("status", "3");
			// 退回库存
			for (JsonElement e : o.getAsJsonArray("goods_list")) {
				JsonObject g = b.find("goods", "id", str(e.getAsJsonObject(), "goods_id"));
				if (g != null) {
					g.addProperty("store_nums", String.valueOf((int) (num(g, "store_nums") + num(e.getAsJsonObject(), "goods_nums"))));
				}
			}
			return ok("订单已取消", new JsonObject());
		});

		b.on("set_OrderUrge", r -> {
			JsonObject o = own(b, r);
			if (o == null || !matches(o, "NOSEND")) {
				return fail("该订单不能催发货");
			}
			o.addProperty("urge_count", (int) num(o, "urge_count") + 1);
			return ok("已提醒卖家发货", new JsonObject());
		});

		b.on("set_OrderConfirm", r -> {
			JsonObject o = own(b, r);
			if (o == null || !matches(o, "SEND")) {
				return fail("该订单还不能确认收货");
			}
			o.addProperty("status", "5");
			o.addProperty("is_common", 1);
			o.addProperty("completion_time", now());
			return ok("已确认收货", new JsonObject());
		});

		b.on("del_Order", r -> {
			JsonObject o = own(b, r);
			if (o == null || !str(o, "status").matches("[34567]")) {
				return fail("只能删除已完成或已取消的订单");
			}
			o.addProperty("user_del", "1");
			return ok("订单已删除", new JsonObject());
		});

		b.on("set_OrderComment", r -> {
			JsonObject o = own(b, r);
			if (o == null || !matches(o, "COMMENT")) {
				return fail("该订单不能评价");
			}
			String point = "5";
			try {
				point = String.valueOf(Math.round(Double.parseDouble(r.param("point"))));
			} catch (Exception e) {
				// 没有评分时记 5 分
			}
			for (JsonElement e : o.getAsJsonArray("goods_list")) {
				JsonObject c = new JsonObject();
				c.addProperty("id", b.nextId("comments"));
				c.addProperty("goods_id", str(e.getAsJsonObject(), "goods_id"));
				c.addProperty("user_id", str(o, "user_id"));
				c.addProperty("order_no", str(o, "order_no"));
				c.addProperty("contents", r.param("contents", ""));
				c.addProperty("point", point);
				c.addProperty("time", now());
				c.addProperty("recontents", "");
				c.addProperty("recomment_time", "");
				b.table("comments").add(c);
			}
			o.addProperty("is_common", 0);
			return ok("评价成功", new JsonObject());
		});

		b.on("get_OrderRefundsStatusText", r -> ok(b.data.getAsJsonObject("refund_text")));

		b.on("set_OrderRefunds", r -> {
			JsonObject o = own(b, r);
			if (o == null || !str(o, "status").matches("[257]")) {
				return fail("该订单不能申请退款");
			}
			JsonObject og = orderGoods(o, r.param("goods_id"));
			if (og == null) {
				return fail("订单里没有这件商品");
			}
			JsonObject text = b.data.getAsJsonObject("refund_text");
			if (!has(text, "request", r.param("request")) || !has(text, "goods_status", r.param("goods_status"))
					|| !has(text, "cause", r.param("cause"))) {
				return fail("请选择申请服务、货物状态和退款原因");
			}
			if (r.param("content", "").trim().isEmpty()) {
				return fail("请填写退款说明");
			}
			for (JsonObject f : b.rows("refunds")) {
				if (str(f, "order_id").equals(str(o, "id")) && str(f, "goods_id").equals(str(og, "goods_id"))
						&& !"1".equals(str(f, "pay_status"))) {
					return fail("这件商品已申请过退款");
				}
			}
			JsonObject f = new JsonObject();
			f.addProperty("id", b.nextId("refunds"));
			f.addProperty("user_id", str(o, "user_id"));
			f.addProperty("seller_id", str(o, "seller_id"));
			f.addProperty("order_id", str(o, "id"));
			f.addProperty("order_no", str(o, "order_no"));
			f.addProperty("goods_id", str(og, "goods_id"));
			f.addProperty("name", str(og, "name"));
			f.addProperty("value", str(og, "value"));
			f.addProperty("img", str(og, "img"));
			f.addProperty("real_price", str(og, "goods_price"));
			f.addProperty("goods_nums", str(og, "goods_nums"));
			for (String k : new String[] {"request", "goods_status", "cause", "content", "imgs"}) {
				f.addProperty(k, r.param(k, ""));
			}
			f.addProperty("pay_status", 0);
			f.addProperty("time", now());
			b.table("refunds").add(f);
			return ok("退款申请已提交", new JsonObject());
		});

		b.on("get_UserRefundsList", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject f : b.userRows("refunds", r.param("user_id"))) {
				list.add(0, refundReply(b, f));
			}
			return ok(page(list, r.intParam("page", 1), 10));
		});

		b.on("get_UserRefundsInfo", r -> {
			JsonObject f = b.find("refunds", "id", r.param("rid"));
			return f == null ? fail("退款不存在") : ok(refundReply(b, f));
		});

		b.on("get_OrderDistributionTrack", r -> {
			JsonObject o = b.find("orders", "id", r.param("order_id"));
			if (o == null || !str(o, "distribution_status").matches("[12]")) {
				return fail("订单尚未发货");
			}
			JsonObject t = new JsonObject();
			t.addProperty("distribution_name", str(o, "distribution_name"));
			t.addProperty("distribution_no", str(o, "distribution_no"));
			t.add("distribution_trace", o.has("distribution_trace") ? o.get("distribution_trace") : new JsonObject());
			return ok(t);
		});
	}

	static boolean has(JsonObject text, String map, String key) {
		return key != null && text.getAsJsonObject(map).has(key);
	}

	/** 退款的回复行：加上店铺名与规格文字 */
	static JsonObject refundReply(Backend b, JsonObject f) {
		JsonObject o = copy(f);
		o.addProperty("true_name", str(b.find("sellers", "id", str(f, "seller_id")), "true_name"));
		JsonObject spec = new JsonObject();
		spec.addProperty("name", str(f, "name"));
		spec.addProperty("value", str(f, "value"));
		o.addProperty("goods_array", spec.toString());
		return o;
	}
}
