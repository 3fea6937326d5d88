/*
 * 替代服务器：商品详情、店铺、收藏、购物车与店铺优惠。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

class ShopApi {

	/** 每页条数 */
	static final int PAGE_SIZE = 10;

	static void register(final Backend b) {
		// 商品详情：图片、分类、品牌、所属店铺，以及用户是否收藏了商品和店铺
		b.on("get_GoodsInfo", r -> {
			JsonObject g = b.find("goods", "id", r.param("goods_id"));
			if (g == null) {
				return fail("商品不存在");
			}
			String user = r.param("user_id");
			JsonObject o = CatalogApi.rows(b, list(g), user).get(0);
			for (String k : new String[] {"content_app", "sale", "goods_no"}) {
				o.addProperty(k, str(g, k));
			}
			o.addProperty("is_del", (int) num(g, "is_del"));
			o.add("ad_img", str(g, "ad_img").isEmpty() ? JsonNull.INSTANCE : g.get("ad_img"));
			JsonArray photo = new JsonArray();
			if (g.has("photos")) {
				for (JsonElement p : g.getAsJsonArray("photos")) {
					JsonObject img = new JsonObject();
					img.addProperty("img", p.getAsString());
					photo.add(img);
				}
			}
			o.add("photo", photo);
			JsonArray category = new JsonArray();
			JsonObject c = b.find("categories", "id", str(g, "category_id"));
			if (c != null) {
				category.add(CatalogApi.idName(str(c, "id"), str(c, "name")));
			}
			o.add("category", category);
			JsonObject brand = b.find("brands", "id", str(g, "brand_id"));
			o.addProperty("brand_name", str(g, "brand_name").isEmpty() ? str(brand, "name") : str(g, "brand_name"));
			JsonObject s = b.find("sellers", "id", str(g, "seller_id"));
			JsonObject si = new JsonObject();
			for (String k : new String[] {"id", "true_name", "address", "deliver_min_price"}) {
				si.addProperty(k, str(s, k));
			}
			si.addProperty("is_favorite", CatalogApi.favorite(b, "favorite_sellers", "seller_id", str(s, "id"), user));
			o.add("seller_info", si);
			return ok(o);
		});

		// 商品评价，新的在前，带评价人的姓名与头像
		b.on("get_GoodsComment", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : newest(b.rows("comments"), "time")) {
				if (str(c, "goods_id").equals(r.param("goods_id"))) {
					JsonObject o = copy(c);
					JsonObject u = b.find("users", "id", str(c, "user_id"));
					o.addProperty("true_name", str(u, "true_name").isEmpty() ? str(u, "username") : str(u, "true_name"));
					o.addProperty("head_ico", str(u, "head_ico"));
					o.addProperty("comment_time", str(c, "time"));
					list.add(o);
				}
			}
			return ok(page(list, r.intParam("page", 1), PAGE_SIZE));
		});

		// 店铺资料：基本信息、配送、所在地、公告（新的在前）、经营分类、店主
		b.on("get_SellerInfo", r -> {
			JsonObject s = b.find("sellers", "id", r.param("seller_id"));
			if (s == null) {
				return fail("店铺不存在");
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] {"id", "true_name", "seller_name", "logo_img", "head_img", "business",
					"phone", "mobile", "deliver_min_price", "weixin", "postage_desc", "deliver_begintime",
					"deliver_endtime", "deliver_province", "deliver_city", "deliver_area", "province", "city",
					"area", "address"}) {
				o.addProperty(k, str(s, k));
			}
			for (String k : new String[] {"deliver_province", "deliver_city", "deliver_area", "province", "city",
					"area"}) {
				o.addProperty(k + "_name", b.areaName(str(s, k)));
			}
			o.addProperty("seller_grade", (int) num(s, "seller_grade"));
			JsonArray notes = new JsonArray();
			for (JsonObject n : newest(b.rows("seller_notes"), "time")) {
				if (str(n, "seller_id").equals(str(s, "id"))) {
					notes.add(copy(n));
				}
			}
			o.add("seller_note_list", notes);
			JsonArray category = new JsonArray();
			if (s.has("category_ids")) {
				for (JsonElement id : s.getAsJsonArray("category_ids")) {
					JsonObject c = b.find("categories", "id", id.getAsString());
					if (c != null) {
						category.add(CatalogApi.idName(str(c, "id"), str(c, "name")));
					}
				}
			}
			o.add("category", category);
			JsonObject userInfo = new JsonObject();
			userInfo.addProperty("true_name", str(b.find("users", "id", str(s, "user_id")), "true_name"));
			o.add("user_info", userInfo);
			return ok(o);
		});

		// 店铺的在售商品，按商品分类分组，组内按 orderby 排序
		b.on("get_GoodsListBySid", r -> {
			final String sid = r.param("seller_id", "");
			List<JsonObject> goods = CatalogApi.goods(b, null, g -> str(g, "seller_id").equals(sid));
			String by = r.param("orderby", "");
			if (by.startsWith("saler")) {
				goods.sort(Comparator.comparingDouble((JsonObject g) -> num(g, "sale")).reversed());
			} else if (by.startsWith("price")) {
				Comparator<JsonObject> price = Comparator.comparingDouble(g -> num(g, "sell_price"));
				goods.sort(by.endsWith("desc") ? price.reversed() : price);
			} else if (by.startsWith("new")) {
				goods.sort(Comparator.comparing((JsonObject g) -> str(g, "up_time")).reversed());
			}
			JsonArray result = new JsonArray();
			for (JsonObject c : b.rows("categories")) {
				List<JsonObject> inCategory = new ArrayList<JsonObject>();
				for (JsonObject g : goods) {
					if (str(g, "category_id").equals(str(c, "id"))) {
						inCategory.add(g);
					}
				}
				if (!inCategory.isEmpty()) {
					JsonObject group = CatalogApi.idName(str(c, "id"), str(c, "name"));
					group.add("goods_list", toJson(CatalogApi.rows(b, inCategory, r.param("user_id"))));
					result.add(group);
				}
			}
			return ok(result);
		});

		// 店铺是否被收藏：result 为 1 或 0
		b.on("get_SellerIsFavorite", r -> ok(CatalogApi.favorite(b, "favorite_sellers", "seller_id",
				r.param("seller_id"), r.param("user_id"))));

		b.on("add_SellerFavorite", r -> addFavorite(b, r, "favorite_sellers", "seller_id", "sellers"));
		b.on("del_SellerFavorite", r -> delFavorite(b, r, "favorite_sellers", "seller_id"));
		b.on("add_GoodsFavorite", r -> addFavorite(b, r, "favorite_goods", "goods_id", "goods"));
		b.on("del_GoodsFavorite", r -> delFavorite(b, r, "favorite_goods", "goods_id"));
		b.on("del_GoodsFavoriteAll", r -> delFavorite(b, r, "favorite_goods", null));
		b.on("del_SellerFavoriteAll", r -> delFavorite(b, r, "favorite_sellers", null));

		// 收藏的商品，新收藏的在前（id 即商品 id）
		b.on("get_GoodsFavoriteList", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject f : newest(b.userRows("favorite_goods", r.param("user_id")), "time")) {
				JsonObject g = b.find("goods", "id", str(f, "goods_id"));
				if (g != null) {
					JsonObject o = new JsonObject();
					for (String k : new String[] {"id", "name", "img", "sell_price", "market_price", "store_nums"}) {
						o.addProperty(k, str(g, k));
					}
					list.add(o);
				}
			}
			return ok(page(list, r.intParam("page", 1), PAGE_SIZE));
		});

		// 收藏的店铺，新收藏的在前（id 即店铺 id），各带几件在售商品
		b.on("get_SellerFavoriteList", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject f : newest(b.userRows("favorite_sellers", r.param("user_id")), "time")) {
				final JsonObject s = b.find("sellers", "id", str(f, "seller_id"));
				if (s == null) {
					continue;
				}
				JsonObject o = new JsonObject();
				for (String k : new String[] {"id", "seller_name", "true_name"}) {
					o.addProperty(k, str(s, k));
				}
				o.addProperty("time", str(f, "time"));
				JsonArray goods = new JsonArray();
				for (JsonObject g : CatalogApi.goods(b, null, g -> str(g, "seller_id").equals(str(s, "id")))) {
					if (goods.size() < 4) {
						JsonObject item = new JsonObject();
						item.addProperty("goods_id", str(g, "id"));
						item.addProperty("goods_name", str(g, "name"));
						item.addProperty("img", str(g, "img"));
						item.addProperty("sell_price", str(g, "sell_price"));
						goods.add(item);
					}
				}
				o.add("goods_list", goods);
				list.add(o);
			}
			return ok(page(list, r.intParam("page", 1), PAGE_SIZE));
		});

		// 购物车存在手机上：按传来的 {"goods":{商品id:数量}} 给出现价与库存；无效或空的当空车
		b.on("get_CartGoodsList", r -> {
			JsonArray list = new JsonArray();
			try {
				JsonObject goods = new JsonParser().parse(r.param("goods_list", "")).getAsJsonObject()
						.getAsJsonObject("goods");
				for (Map.Entry<String, JsonElement> e : goods.entrySet()) {
					JsonObject g = b.find("goods", "id", e.getKey());
					if (g == null || num(g, "is_del") != 0) {
						continue;
					}
					JsonObject o = new JsonObject();
					for (String k : new String[] {"name", "img", "sell_price", "market_price", "store_nums", "weight",
							"unit", "point", "exp", "goods_no", "seller_id"}) {
						o.addProperty(k, str(g, k));
					}
					o.addProperty("goods_id", str(g, "id"));
					o.addProperty("product_id", str(g, "id"));
					int count = e.getValue().getAsInt();
					o.addProperty("count", count);
					o.addProperty("sum", count);
					o.addProperty("reduce", 0);
					o.addProperty("is_promotion", (int) num(g, "is_promotion"));
					list.add(o);
				}
			} catch (RuntimeException e) {
				list = new JsonArray(); // 当空车
			}
			JsonObject o = new JsonObject();
			o.add("goodsList", list);
			return ok(o);
		});

		// 各店铺的优惠规则（满额高的在前）与店名、起送价；每个请求的 id 都有一项
		b.on("get_SellerPromotion", r -> {
			JsonObject result = new JsonObject();
			List<JsonObject> promotions = b.rows("promotions");
			promotions.sort(Comparator.comparingDouble((JsonObject p) -> num(p, "condition")).reversed());
			for (JsonElement e : MerchantApi.ids(r.param("seller_ids"))) {
				String id = e.getAsString();
				JsonArray rules = new JsonArray();
				for (JsonObject p : promotions) {
					if (str(p, "seller_id").equals(id)) {
						rules.add(copy(p));
					}
				}
				JsonObject s = b.find("sellers", "id", id);
				JsonObject info = new JsonObject();
				info.addProperty("true_name", str(s, "true_name"));
				info.addProperty("deliver_min_price", money(num(s, "deliver_min_price")));
				JsonObject shop = new JsonObject();
				shop.add("promotion_list", rules.size() == 0 ? JsonNull.INSTANCE : rules);
				shop.add("seller_info", info);
				result.add(id, shop);
			}
			return ok(result);
		});
	}

	/** 收藏（用户, 商品或店铺），已收藏的不重复记 */
	private static JsonObject addFavorite(Backend b, Req r, String table, String field, String target) {
		String user = r.param("user_id");
		if (b.find("users", "id", user) == null) {
			return fail("请先登录");
		}
		if (b.find(target, "id", r.param(field)) == null) {
			return fail("收藏的对象不存在");
		}
		if (CatalogApi.favorite(b, table, field, r.param(field), user) == 0) {
			JsonObject f = new JsonObject();
			f.addProperty("user_id", user);
			f.addProperty(field, r.param(field));
			f.addProperty("time", now());
			b.table(table).add(f);
		}
		return ok("收藏成功", "");
	}

	/** 取消用户的一项收藏；field 为 null 时全部清空 */
	private static JsonObject delFavorite(Backend b, Req r, String table, String field) {
		String user = r.param("user_id");
		if (b.find("users", "id", user) == null) {
			return fail("请先登录");
		}
		JsonArray rows = b.table(table);
		for (int i = rows.size() - 1; i >= 0; i--) {
			JsonObject f = rows.get(i).getAsJsonObject();
			if (str(f, "user_id").equals(user) && (field == null || str(f, field).equals(r.param(field)))) {
				rows.remove(i);
			}
		}
		return ok(field == null ? "已清空" : "已取消收藏", "");
	}

	private static List<JsonObject> list(JsonObject o) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		list.add(o);
		return list;
	}
}
