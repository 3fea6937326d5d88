/*
 * 替代服务器：下单与支付：默认地址、配送方式、优惠、生成订单、余额支付、支付网关回调。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

class OrderApi {

	static void register(final Backend b) {
		b.on("get_UserAddressDefault", r -> {
			for (JsonObject a : b.userRows("addresses", r.param("user_id"))) {
				if ("1".equals(str(a, "default"))) {
					return ok(UserApi.addressReply(b, a));
				}
			}
			return fail("还没有默认收货地址");
		});

		// 每个商家的配送方式；没有配送方式的商家为 null
		b.on("get_SellerDelivery", r -> {
			JsonObject result = new JsonObject();
			for (JsonElement e : MerchantApi.ids(r.param("seller_ids"))) {
				String sid = e.getAsString();
				JsonArray list = new JsonArray();
				for (JsonObject d : b.rows("deliveries")) {
					if (sid.equals(str(d, "seller_id"))) {
						JsonObject o = copy(d);
						o.remove("seller_id");
						list.add(o);
					}
				}
				JsonObject shop = new JsonObject();
				shop.add("delivery_list", list.size() == 0 ? null : list);
				result.add(sid, shop);
			}
			return ok(result);
		});

		// 用户可用的满减规则（种子数据不分用户，全部可用）
		b.on("get_Promotion", r -> {
			if (b.find("users", "id", r.param("user_id")) == null) {
				return fail("用户不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonObject p : b.rows("promotions")) {
				list.add(copy(p));
			}
			return ok(list);
		});

		b.on("add_Order", r -> addOrder(b, r));

		b.on("check_UserPayPass", r -> {
			JsonObject u = b.find("users", "id", r.param("user_id"));
			if (u == null) {
				return fail("用户不存在");
			}
			if (str(u, "password_pay").isEmpty()) {
				return fail("尚未设置支付密码");
			}
			if (!str(u, "password_pay").equals(r.param("pay_pass"))) {
				return fail("支付密码错误");
			}
			return ok("密码正确", "");
		});

		b.on("payment_balance", r -> payBalance(b, r.param("user_id"), orders(b, "id", r.param("order_id"))));
		b.on("payment_balance_more", r -> payBalance(b, r.param("user_id"), bossOrders(b, "id", r.param("boss_order_id"))));

		// 支付网关的异步通知：out_trade_no 为订单号，金额对得上才记为已付款
		b.on("alipay_notify", r -> notifyPaid(b, orders(b, "order_no", r.param("out_trade_no")),
				"TRADE_SUCCESS".equals(r.param("trade_status")), r.param("total_fee"), false));
		b.on("alipay_notify_more", r -> notifyPaid(b, bossOrders(b, "order_no", r.param("out_trade_no")),
				"TRADE_SUCCESS".equals(r.param("trade_status")), r.param("total_fee"), false));
		b.on("wechat_notify", r -> notifyPaid(b, orders(b, "order_no", r.param("out_trade_no")),
				"SUCCESS".equals(r.param("result_code")), r.param("total_fee"), true));
		b.on("wechat_notify_more", r -> notifyPaid(b, bossOrders(b, "order_no", r.param("out_trade_no")),
				"SUCCESS".equals(r.param("result_code")), r.param("total_fee"), true));
	}

	/** 按字段找的一个子订单（列表，找不到为空） */
	private static List<JsonObject> orders(Backend b, String field, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonObject o = b.find("orders", field, value);
		if (o != null) {
			list.add(o);
		}
		return list;
	}

	/** 总订单下的所有子订单 */
	private static List<JsonObject> bossOrders(Backend b, String field, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonObject boss = b.find("boss_orders", field, value);
		if (boss != null) {
			for (JsonElement id : boss.getAsJsonArray("order_ids")) {
				list.add(b.find("orders", "id", id.getAsString()));
			}
		}
		return list;
	}

	private static double amount(List<JsonObject> list) {
		double sum = 0;
		for (JsonObject o : list) {
			sum += num(o, "order_amount");
		}
		return sum;
	}

	/** 只有全部待付款的订单才能付 */
	private static boolean payable(List<JsonObject> list) {
		for (JsonObject o : list) {
			if (!"1".equals(str(o, "status"))) {
				return false;
			}
		}
		return !list.isEmpty();
	}

	private static void markPaid(List<JsonObject> list) {
		for (JsonObject o : list) {
			o.addProperty("status", "2");
			o.addProperty("pay_status", "1");
			o.addProperty("pay_time", now());
		}
	}

	private static JsonObject payBalance(Backend b, String userId, List<JsonObject> list) {
		if (list.isEmpty() || !str(list.get(0), "user_id").equals(userId)) {
			return fail("订单不存在");
		}
		if (!payable(list)) {
			return fail("订单不是待付款状态");
		}
		double amount = amount(list);
		if (num(b.find("users", "id", userId), "balance") + 1e-9 < amount) {
			return fail("余额不足");
		}
		String nos = "";
		for (JsonObject o : list) {
			nos += (nos.isEmpty() ? "" : ",") + str(o, "order_no");
		}
		b.addBill(userId, "支付", -amount, "订单付款 " + nos);
		markPaid(list);
		return ok("支付成功", "");
	}

	/** 网关回调：fen 为 true 时金额以分计（微信），否则以元计（支付宝） */
	private static JsonObject notifyPaid(Backend b, List<JsonObject> list, boolean success, String fee, boolean fen) {
		if (list.isEmpty()) {
			return fail("订单不存在");
		}
		if (!success) {
			return ok("fail", "");
		}
		double amount = amount(list);
		boolean same;
		try {
			same = fen ? Long.parseLong(fee) == Math.round(amount * 100)
					: Math.abs(Double.parseDouble(fee) - amount) < 0.005;
		} catch (RuntimeException e) {
			same = false;
		}
		if (!same) {
			return fail("支付金额与订单金额不符");
		}
		if (payable(list)) {
			markPaid(list);
		}
		return ok("success", "");
	}

	// ---------- 下单 ----------

	private static JsonObject addOrder(Backend b, Req r) {
		JsonObject info;
		try {
			info = new JsonParser().parse(r.param("arr_order_info", "")).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("订单信息有误");
		}
		String userId = str(info, "user_id");
		JsonObject user = b.find("users", "id", userId);
		JsonObject addr = b.find("addresses", "id", str(info, "addr_id"));
		if (user == null) {
			return fail("用户不存在");
		}
		if (addr == null || !userId.equals(str(addr, "user_id"))) {
			return fail("请选择收货地址");
		}
		JsonObject sellerOrders = info.has("seller_orders") && info.get("seller_orders").isJsonObject()
				? info.getAsJsonObject("seller_orders") : new JsonObject();
		if (sellerOrders.size() == 0) {
			return fail("没有要购买的商品");
		}

		// 先全部检查，再一起生成订单、扣库存
		List<JsonObject> newOrders = new ArrayList<JsonObject>();
		List<Object[]> stock = new ArrayList<Object[]>(); // {商品行, 数量}
		int nextId = Integer.parseInt(b.nextId("orders"));
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		for (Map.Entry<String, JsonElement> e : sellerOrders.entrySet()) {
			String sellerId = e.getKey();
			JsonObject so = e.getValue().getAsJsonObject();
			JsonObject goodsList = so.has("goods_list") && so.get("goods_list").isJsonObject()
					? so.getAsJsonObject("goods_list") : new JsonObject();
			if (goodsList.size() == 0) {
				return fail("没有要购买的商品");
			}
			JsonObject delivery = b.find("deliveries", "id", str(so, "delivery_id"));
			if (delivery == null || !sellerId.equals(str(delivery, "seller_id"))) {
				return fail("请选择配送方式");
			}
			double goodsMoney = 0, promoMoney = 0, weight = 0;
			JsonArray items = new JsonArray();
			for (Map.Entry<String, JsonElement> g : goodsList.entrySet()) {
				JsonObject goods = b.find("goods", "id", g.getKey());
				int count;
				try {
					count = g.getValue().getAsInt();
				} catch (RuntimeException ex) {
					count = 0;
				}
				if (goods == null || !"0".equals(str(goods, "is_del")) || !sellerId.equals(str(goods, "seller_id"))
						|| count <= 0) {
					return fail("商品不存在或已下架");
				}
				if (num(goods, "store_nums") < count) {
					return fail(str(goods, "name") + " 库存不足");
				}
				stock.add(new Object[] {goods, count});
				double price = num(goods, "sell_price");
				if ("1".equals(str(goods, "is_promotion"))) {
					promoMoney += price * count;
				} else {
					goodsMoney += price * count;
				}
				weight += num(goods, "weight") * count;
				JsonObject item = new JsonObject();
				item.addProperty("id", String.valueOf(items.size() + 1));
				item.addProperty("goods_id", str(goods, "id"));
				item.addProperty("name", str(goods, "name"));
				item.addProperty("img", str(goods, "img"));
				item.addProperty("goods_nums", String.valueOf(count));
				item.addProperty("goods_price", str(goods, "sell_price"));
				item.addProperty("real_price", str(goods, "sell_price"));
				item.addProperty("value", str(goods, "unit"));
				item.addProperty("is_send", "0");
				items.add(item);
			}

			// 满减：所选规则的条件按参加活动的商品金额算
			double discount = 0;
			String activeId = str(so, "active_id");
			JsonObject promo = b.find("promotions", "id", activeId);
			if (promo != null && promoMoney + 1e-9 >= num(promo, "condition")) {
				discount = "2".equals(str(promo, "award_type")) ? promoMoney * num(promo, "award_value") / 100
						: num(promo, "award_value");
			} else {
				activeId = "0";
			}
			double freight = freight(delivery, weight);
			double real = goodsMoney + promoMoney - discount;

			JsonObject o = new JsonObject();
			String id = String.valueOf(nextId + newOrders.size());
			o.addProperty("id", id);
			o.addProperty("order_no", stamp + String.format("%05d", Integer.parseInt(id)));
			o.addProperty("user_id", userId);
			o.addProperty("seller_id", sellerId);
			o.addProperty("create_time", now());
			o.addProperty("status", "1");
			o.addProperty("pay_type", "1");
			o.addProperty("pay_status", "0");
			o.addProperty("distribution_status", "0");
			o.addProperty("is_common", 0);
			o.addProperty("real_amount", money(real));
			o.addProperty("real_freight", money(freight));
			o.addProperty("order_amount", money(real + freight));
			o.addProperty("promotions", money(discount));
			o.addProperty("active_id", activeId);
			o.addProperty("delivery_id", str(delivery, "id"));
			JsonObject receiver = UserApi.addressReply(b, addr);
			for (String k : new String[] {"accept_name", "mobile", "province_name", "city_name", "area_name", "address"}) {
				o.addProperty(k, str(receiver, k));
			}
			o.addProperty("message", str(so, "message"));
			o.addProperty("tax_title", str(info, "tax_title"));
			o.addProperty("user_del", "0");
			o.addProperty("seller_del", "0");
			o.addProperty("urge_count", 0);
			o.addProperty("distribution_name", "");
			o.addProperty("distribution_no", "");
			o.add("distribution_trace", new JsonObject());
			o.add("goods_list", items);
			newOrders.add(o);
		}

		for (Object[] s : stock) {
			JsonObject goods = (JsonObject) s[0];
			goods.addProperty("store_nums", String.valueOf((int) num(goods, "store_nums") - (Integer) s[1]));
		}

		JsonObject boss = new JsonObject();
		String bossId = b.nextId("boss_orders");
		boss.addProperty("id", bossId);
		boss.addProperty("order_no", "P" + stamp + String.format("%05d", Integer.parseInt(bossId)));
		boss.addProperty("user_id", userId);
		JsonArray ids = new JsonArray();
		double real = 0, freight = 0;
		for (JsonObject o : newOrders) {
			o.addProperty("boss_id", bossId);
			b.table("orders").add(o);
			ids.add(str(o, "id"));
			real += num(o, "real_amount");
			freight += num(o, "real_freight");
		}
		boss.add("order_ids", ids);
		b.table("boss_orders").add(boss);

		JsonObject result = new JsonObject();
		result.addProperty("id", bossId);
		result.addProperty("order_no", str(boss, "order_no"));
		result.addProperty("real_amount", money(real));
		result.addProperty("real_freight", money(freight));
		return ok("下单成功", result);
	}

	/** 运费：不超过首重收首重费，超出部分按续重（不足一份按一份）计 */
	static double freight(JsonObject d, double weight) {
		double first = num(d, "first_weight"), second = num(d, "second_weight");
		double fee = num(d, "first_price");
		if (weight > first && second > 0) {
			fee += Math.ceil((weight - first) / second - 1e-9) * num(d, "second_price");
		}
		return fee;
	}
}
