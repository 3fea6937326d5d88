/*
 * 替代服务器：商家：申请、店铺设置、公告、商品管理、订单管理、发货。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;

class MerchantApi {

	static void register(final Backend b) {
		// 是否商家：is_seller 有商家记录，is_lock 审核中，is_del 已删除
		b.on("get_UserSellerStatus", r -> {
			JsonObject s = b.find("sellers", "user_id", r.param("user_id"));
			JsonObject o = new JsonObject();
			o.addProperty("is_seller", s == null ? "0" : str(s, "is_seller"));
			o.addProperty("is_lock", s == null ? "0" : str(s, "is_lock"));
			o.addProperty("is_del", s == null ? "0" : str(s, "is_del"));
			return ok(o);
		});

		// 申请成为商家：新商家待审核（is_lock=1）
		b.on("add_Seller", r -> {
			JsonObject u = b.find("users", "id", r.param("user_id"));
			if (u == null) {
				return fail("请先登录");
			}
			if (b.find("sellers", "user_id", str(u, "id")) != null) {
				return fail("您已提交过申请");
			}
			String[] keys = {"comp_name", "fr_name", "comp_num", "id_num", "business", "paper_img", "id_img", "id_img2"};
			JsonObject s = new JsonObject();
			for (String k : keys) {
				if (r.param(k, "").trim().isEmpty()) {
					return fail("请填写完整的申请资料并上传证件照片");
				}
				s.addProperty(k, r.param(k).trim());
			}
			s.addProperty("id", b.nextId("sellers"));
			s.addProperty("user_id", str(u, "id"));
			s.addProperty("seller_name", str(u, "username"));
			s.addProperty("true_name", r.param("comp_name").trim());
			s.addProperty("mobile", str(u, "mobile"));
			s.addProperty("seller_grade", 0);
			s.addProperty("deliver_min_price", "0.00");
			s.addProperty("sale", 0);
			s.add("category_ids", new JsonArray());
			s.addProperty("is_seller", "1");
			s.addProperty("is_lock", "1");
			s.addProperty("is_del", "0");
			b.table("sellers").add(s);
			return ok("申请成功，请等待审核", s.get("id"));
		});

		// 店铺设置：province/city/area 是送货区域，in_* 是店铺所在地
		b.on("set_SellerInfo", r -> {
			JsonObject s = b.find("sellers", "id", r.param("seller_id"));
			if (s == null) {
				return fail("店铺不存在");
			}
			String min = r.param("deliver_min_price");
			if (min != null) {
				try {
					s.addProperty("deliver_min_price", money(min.isEmpty() ? 0 : Double.parseDouble(min)));
				} catch (NumberFormatException e) {
					return fail("起送价格式不正确");
				}
			}
			String[][] map = {{"true_name", "true_name"}, {"weixin", "weixin"}, {"business", "business"},
					{"postage_desc", "postage_desc"}, {"deliver_begintime", "deliver_begintime"},
					{"deliver_endtime", "deliver_endtime"}, {"logo_img", "logo_img"}, {"head_img", "head_img"},
					{"province", "deliver_province"}, {"city", "deliver_city"}, {"area", "deliver_area"},
					{"in_province", "province"}, {"in_city", "city"}, {"in_area", "area"}};
			for (String[] m : map) {
				if (r.param(m[0]) != null) {
					s.addProperty(m[1], r.param(m[0]));
				}
			}
			if (r.param("seller_categoryids") != null) {
				s.add("category_ids", ids(r.param("seller_categoryids")));
			}
			return ok("保存成功", new JsonObject());
		});

		// 店铺公告：id 为空则新增
		b.on("set_SellerNote", r -> {
			if (b.find("sellers", "id", r.param("seller_id")) == null) {
				return fail("店铺不存在");
			}
			String content = r.param("content", "").trim();
			if (content.isEmpty() || content.length() > 40) {
				return fail("公告内容为1到40个字");
			}
			JsonObject n = null;
			for (JsonObject o : b.rows("seller_notes")) {
				if (str(o, "id").equals(r.param("id")) && str(o, "seller_id").equals(r.param("seller_id"))) {
					n = o;
				}
			}
			if (n == null) {
				n = new JsonObject();
				n.addProperty("id", b.nextId("seller_notes"));
				n.addProperty("seller_id", r.param("seller_id"));
				b.table("seller_notes").add(n);
			}
			n.addProperty("title", r.param("title", ""));
			n.addProperty("content", content);
			n.addProperty("time", now());
			return ok("公告发布成功", n.get("id"));
		});

		// 商家的商品：up 上架(is_del 0)，down 下架(2)，check 审核中(3)
		b.on("get_GoodsListByStatus", r -> {
			String state = "down".equals(r.param("type")) ? "2" : "check".equals(r.param("type")) ? "3" : "0";
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject g : b.rows("goods")) {
				if (str(g, "seller_id").equals(r.param("seller_id")) && str(g, "is_del").equals(state)) {
					JsonObject o = new JsonObject();
					for (String k : new String[] {"id", "name", "img", "store_nums", "up_time"}) {
						o.addProperty(k, str(g, k));
					}
					list.add(0, o);
				}
			}
			return ok(page(list, r.intParam("page", 1), 10));
		});

		final int[] last = {0};
		b.on("get_InitGoodsNo", r -> {
			int max = last[0];
			for (JsonObject g : b.rows("goods")) {
				String no = str(g, "goods_no").replaceAll("\\D", "");
				max = Math.max(max, no.isEmpty() ? 0 : Integer.parseInt(no));
			}
			last[0] = max + 1;
			return ok(String.format("SD%06d", last[0]));
		});

		b.on("get_UnitList", r -> ok(b.table("units")));

		// 添加（无 goods_id 或 0）或修改商家自己的商品；数值参数带方括号
		b.on("update_GoodsBySeller", r -> {
			JsonObject s = b.find("sellers", "id", r.param("seller_id"));
			if (s == null || !"0".equals(str(s, "is_lock"))) {
				return fail("店铺不存在或未通过审核");
			}
			String gid = r.param("goods_id", "0");
			JsonObject g = "0".equals(gid) ? null : b.find("goods", "id", gid);
			if (!"0".equals(gid) && (g == null || !str(g, "seller_id").equals(str(s, "id")))) {
				return fail("商品不存在");
			}
			String name = r.param("name", "").trim();
			String category = unwrap(r.param("category"));
			if (name.isEmpty() || b.find("categories", "id", category) == null) {
				return fail("请填写商品名称并选择分类");
			}
			double sell, cost, market, weight;
			int stock;
			try {
				sell = Double.parseDouble(unwrap(r.param("sell_price")));
				String c = unwrap(r.param("cost_price"));
				cost = c.isEmpty() ? sell : Double.parseDouble(c);
				stock = Integer.parseInt(unwrap(r.param("store_nums")));
				String m = unwrap(r.param("market_price"));
				market = m.isEmpty() ? -1 : Double.parseDouble(m);
				String w = unwrap(r.param("weight"));
				weight = w.isEmpty() ? 0 : Double.parseDouble(w);
			} catch (NumberFormatException e) {
				return fail("价格、库存或重量格式不正确");
			}
			if (sell <= 0 || stock < 0 || weight < 0) {
				return fail("价格、库存或重量格式不正确");
			}
			String[] imgs = r.param("img_list", "").isEmpty() ? new String[0] : r.param("img_list").split(",");
			if (imgs.length == 0) {
				return fail("请上传商品图片");
			}
			String isDel = "2".equals(r.param("isDel")) ? "2" : "0";
			if (g == null) {
				g = new JsonObject();
				g.addProperty("id", b.nextId("goods"));
				g.addProperty("seller_id", str(s, "id"));
				g.addProperty("sale", 0);
				g.addProperty("brand_id", "0");
				g.addProperty("is_recommend", 0);
				g.addProperty("is_special", 0);
				g.addProperty("is_promotion", 1);
				g.addProperty("point", "0");
				g.addProperty("exp", "0");
				b.table("goods").add(g);
			} else if (num(g, "sell_price") != sell) {
				JsonObject c = new JsonObject();
				c.addProperty("goods_id", str(g, "id"));
				c.addProperty("old_price", str(g, "sell_price"));
				c.addProperty("new_price", money(sell));
				c.addProperty("time", now());
				b.table("price_changes").add(c);
			}
			if (!"0".equals(str(g, "is_del")) && "0".equals(isDel)) {
				g.addProperty("up_time", now());
			}
			JsonArray photos = new JsonArray();
			for (String img : imgs) {
				photos.add(img);
			}
			String no = unwrap(r.param("goods_no")).replace("\"", "");
			if (!no.isEmpty() && !"null".equals(no)) {
				g.addProperty("goods_no", no);
			}
			g.addProperty("name", name);
			g.addProperty("img", imgs[0]);
			g.add("photos", photos);
			g.addProperty("ad_img", r.param("ad_img", ""));
			g.addProperty("market_price", market < 0 ? "" : money(market));
			g.addProperty("sell_price", money(sell));
			g.addProperty("cost_price", money(cost));
			g.addProperty("store_nums", String.valueOf(stock));
			g.addProperty("unit", r.param("unit", ""));
			g.addProperty("weight", money(weight));
			g.addProperty("content_app", r.param("content_app", ""));
			g.addProperty("category_id", category);
			g.addProperty("brand_name", r.param("brand_name", ""));
			g.addProperty("is_del", Integer.parseInt(isDel));
			return ok("保存成功", g.get("id"));
		});

		// 删除（软删除 is_del=1）；seller_id 可以是商家 id 或商家的用户 id
		b.on("del_GoodsBySeller", r -> {
			JsonObject s = b.find("sellers", "id", r.param("seller_id"));
			if (s == null) {
				s = b.find("sellers", "user_id", r.param("seller_id"));
			}
			if (s == null) {
				return fail("店铺不存在");
			}
			int n = 0;
			for (JsonElement id : ids(r.param("goods_ids"))) {
				JsonObject g = b.find("goods", "id", id.getAsString());
				if (g != null && str(g, "seller_id").equals(str(s, "id"))) {
					g.addProperty("is_del", 1);
					n++;
				}
			}
			return n == 0 ? fail("商品不存在") : ok("删除成功", n);
		});

		// 商家的子订单，新的在前，不含商家已删除的
		b.on("get_SellerOrderListBySID", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : newest(b.rows("orders"), "create_time")) {
				if (str(o, "seller_id").equals(r.param("seller_id")) && !"1".equals(str(o, "seller_del"))) {
					list.add(b.orderReply(o));
				}
			}
			return ok(page(list, r.intParam("page", 1), 10));
		});

		// 商家把已完成的订单删到回收站
		b.on("del_OrderBySeller", r -> {
			JsonObject o = b.find("orders", "id", r.param("order_id"));
			if (o == null || !str(o, "seller_id").equals(r.param("seller_id"))) {
				return fail("订单不存在");
			}
			if (!"5".equals(str(o, "status"))) {
				return fail("只能删除已完成的订单");
			}
			o.addProperty("seller_del", "1");
			return ok("删除成功", new JsonObject());
		});

		b.on("get_FreightCompanyList", r -> ok(b.table("freight_companies")));

		// 发货：已付款（或货到付款）且未发货的订单；记下物流公司、单号和第一条物流信息
		b.on("set_OrderSend", r -> {
			JsonObject o = b.find("orders", "id", r.param("order_id"));
			if (o == null || !str(o, "seller_id").equals(r.param("seller_id"))) {
				return fail("订单不存在");
			}
			if (!"待发货".equals(statusText(o))) {
				return fail("该订单不是待发货状态");
			}
			List<String> send = new ArrayList<String>();
			for (JsonElement id : ids(r.param("order_goods"))) {
				send.add(id.getAsString());
			}
			boolean all = true;
			int n = 0;
			for (JsonElement e : o.getAsJsonArray("goods_list")) {
				JsonObject og = e.getAsJsonObject();
				if (send.contains(str(og, "goods_id"))) {
					og.addProperty("is_send", 1);
					n++;
				} else if (!"1".equals(str(og, "is_send"))) {
					all = false;
				}
			}
			if (n == 0) {
				return fail("请选择要发货的商品");
			}
			JsonObject fc = b.find("freight_companies", "id", r.param("freight_id"));
			o.addProperty("distribution_status", all ? "1" : "2");
			o.addProperty("distribution_name", str(fc, "freight_name"));
			o.addProperty("distribution_no", r.param("delivery_code", ""));
			o.addProperty("send_time", now());
			JsonObject trace = o.has("distribution_trace") && o.get("distribution_trace").isJsonObject() ? o.getAsJsonObject("distribution_trace") : new JsonObject();
			String note = r.param("note", "");
			trace.addProperty(now(), "商家已发货" + (note.isEmpty() ? "" : "：" + note));
			o.add("distribution_trace", trace);
			return ok("发货成功", new JsonObject());
		});
	}

	/** "[1,2]" → ["1","2"]（0 与空项不算） */
	static JsonArray ids(String text) {
		JsonArray arr = new JsonArray();
		for (String id : unwrap(text).split(",")) {
			id = id.replace("\"", "").trim();
			if (!id.isEmpty() && !"0".equals(id)) {
				arr.add(id);
			}
		}
		return arr;
	}

	/** 去掉两边的方括号与空白 */
	private static String unwrap(String v) {
		return v == null ? "" : v.trim().replaceAll("^\\[|\\]$", "").trim();
	}
}
