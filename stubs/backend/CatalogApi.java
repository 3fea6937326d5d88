/*
 * 替代服务器：首页与商品目录：城市、广告、商品列表、分类、品牌、商家列表、价格变动。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.Backend.*;

class CatalogApi {

	/** 每页条数 */
	static final int PAGE_SIZE = 10;

	static void register(final Backend b) {
		// 按城市名查城市（省下一级）
		b.on("get_AreaID", r -> {
			for (JsonObject a : b.rows("areas")) {
				JsonObject parent = b.find("areas", "area_id", str(a, "parent_id"));
				if (str(a, "area_name").equals(r.param("area_name")) && "0".equals(str(parent, "parent_id"))) {
					JsonObject o = new JsonObject();
					o.addProperty("area_id", str(a, "area_id"));
					o.addProperty("area_name", str(a, "area_name"));
					return ok(o);
				}
			}
			return fail("暂未开通该城市");
		});

		// 下级地区（城市的区县）
		b.on("get_CityListByPID", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject a : b.rows("areas")) {
				if (str(a, "parent_id").equals(r.param("pid"))) {
					JsonObject o = new JsonObject();
					o.addProperty("area_id", str(a, "area_id"));
					o.addProperty("area_name", str(a, "area_name"));
					list.add(o);
				}
			}
			return ok(list);
		});

		b.on("get_IndexAdList", r -> ok(b.table("ads")));

		b.on("get_ServiceNumber", r -> ok(str(b.data.getAsJsonObject("settings"), "service_number")));

		// 首页三个商品栏：新品（上架时间新的在前）、推荐、特价
		b.on("get_GoodsListByNew", r -> {
			List<JsonObject> list = goods(b, r.param("area_id"), g -> true);
			list.sort(Comparator.comparing((JsonObject g) -> str(g, "up_time")).reversed());
			return ok(page(rows(b, list, r.param("user_id")), r.intParam("page", 1), PAGE_SIZE));
		});
		b.on("get_GoodsListByRecom", r -> ok(page(rows(b,
				goods(b, r.param("area_id"), g -> num(g, "is_recommend") == 1), r.param("user_id")),
				r.intParam("page", 1), PAGE_SIZE)));
		b.on("get_GoodsListByPrice", r -> ok(page(rows(b,
				goods(b, r.param("area_id"), g -> num(g, "is_special") == 1), r.param("user_id")),
				r.intParam("page", 1), PAGE_SIZE)));

		// 商品检索：关键词、分类（含子分类）、品牌、价格区间，按销量或价格排序
		b.on("get_GoodsList", r -> {
			String area = r.param("area_id");
			if (!r.param("county_id", "").isEmpty()) {
				area = r.param("county_id");
			}
			final String cid = r.param("cid", "");
			final String brand = r.param("brand_id", "");
			final String words = r.param("search_words", "").trim();
			final double min = number(r.param("min_price"), Double.NEGATIVE_INFINITY);
			final double max = number(r.param("max_price"), Double.POSITIVE_INFINITY);
			List<JsonObject> list = goods(b, area, g -> {
				JsonObject c = b.find("categories", "id", str(g, "category_id"));
				double price = num(g, "sell_price");
				return (cid.isEmpty() || cid.equals(str(c, "id")) || cid.equals(str(c, "parent_id")))
						&& (brand.isEmpty() || brand.equals(str(g, "brand_id")))
						&& str(g, "name").contains(words) && price >= min && price <= max;
			});
			String orderBy = r.param("order_by", "");
			if (orderBy.equals("sale") || orderBy.equals("price")) {
				Comparator<JsonObject> by = Comparator.comparingDouble(
						g -> num(g, orderBy.equals("sale") ? "sale" : "sell_price"));
				list.sort("desc".equals(r.param("order_type")) ? by.reversed() : by);
			}
			return ok(page(rows(b, list, r.param("user_id")), r.intParam("page", 1), PAGE_SIZE));
		});

		b.on("get_TopCategoryList", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : b.rows("categories")) {
				if ("0".equals(str(c, "parent_id"))) {
					list.add(idName(str(c, "id"), str(c, "name")));
				}
			}
			return ok(list);
		});

		// 全部品牌（带分类与标志，品牌列表页按分类筛选）
		b.on("get_BrandListByALL", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject o : b.rows("brands")) {
				JsonObject brand = idName(str(o, "id"), str(o, "name"));
				brand.addProperty("category_id", str(o, "category_id"));
				brand.addProperty("logo", str(o, "logo"));
				list.add(brand);
			}
			return ok(list);
		});

		// 品牌馆：每个商品分类一组，带该分类的品牌
		b.on("get_SellerBrandList", r -> {
			List<JsonObject> groups = new ArrayList<JsonObject>();
			for (JsonObject c : b.rows("categories")) {
				JsonArray brands = new JsonArray();
				for (JsonObject o : b.rows("brands")) {
					if (str(o, "category_id").equals(str(c, "id"))) {
						JsonObject brand = new JsonObject();
						brand.addProperty("brand_id", str(o, "id"));
						brand.addProperty("brand_name", str(o, "name"));
						brand.addProperty("brand_logo", str(o, "logo"));
						brands.add(brand);
					}
				}
				if (brands.size() > 0) {
					JsonObject group = idName(str(c, "id"), str(c, "name"));
					group.addProperty("goods_category_id", str(c, "id"));
					group.add("brand_list", brands);
					groups.add(group);
				}
			}
			return ok(page(groups, r.intParam("page", 1), PAGE_SIZE));
		});

		// 卖该品牌商品最多的商家
		b.on("get_SellerIDByBrandID", r -> {
			String best = null;
			int bestCount = 0;
			for (JsonObject s : b.rows("sellers")) {
				int count = goods(b, null, g -> str(g, "brand_id").equals(r.param("brand_id"))
						&& str(g, "seller_id").equals(str(s, "id"))).size();
				if (count > bestCount) {
					best = str(s, "id");
					bestCount = count;
				}
			}
			return best == null ? fail("该品牌暂无商家") : ok(best);
		});

		// 价格涨跌：ASC 涨价，DESC 降价；每个商品取最近一次变动，新的在前，一页全给
		b.on("get_GIndex", r -> {
			boolean rise = "ASC".equals(r.param("type"));
			List<JsonObject> changes = b.rows("price_changes");
			changes.sort(Comparator.comparing((JsonObject c) -> str(c, "time")).reversed());
			List<String> seen = new ArrayList<String>();
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : changes) {
				JsonObject g = b.find("goods", "id", str(c, "goods_id"));
				if (g == null || seen.contains(str(g, "id")) || num(g, "is_del") == 1) {
					continue;
				}
				seen.add(str(g, "id"));
				double diff = num(c, "new_price") - num(c, "old_price");
				if (diff != 0 && diff > 0 == rise) {
					JsonObject o = new JsonObject();
					o.addProperty("gid", str(g, "id"));
					o.addProperty("name", str(g, "name"));
					o.addProperty("new_price", str(g, "sell_price"));
					o.addProperty("price", (diff < 0 ? "-" : "") + money(Math.abs(diff)));
					list.add(o);
				}
			}
			return ok(page(list, 1, Math.max(1, list.size())));
		});

		b.on("get_SellerListByAreaID", r -> ok(page(sellers(b, r.param("area_id"), "", r.param("user_id")),
				r.intParam("page", 1), PAGE_SIZE)));

		// 采购大厅与商家搜索：城市（不传为全部）、名称关键词，按销量排序
		b.on("get_SellerList", r -> {
			List<JsonObject> list = sellers(b, r.param("area_id"), r.param("search_words", "").trim(),
					r.param("user_id"));
			if ("sale".equals(r.param("order_by"))) {
				Comparator<JsonObject> by = Comparator.comparingDouble(s -> num(s, "sale"));
				list.sort("desc".equals(r.param("order_type")) ? by.reversed() : by);
			}
			return ok(page(list, r.intParam("page", 1), PAGE_SIZE));
		});
	}

	/** 营业中的商家（未锁定、未删除） */
	static boolean active(JsonObject s) {
		return s != null && "0".equals(str(s, "is_lock")) && "0".equals(str(s, "is_del"));
	}

	/** 商家在该地区：城市或区县相符；area 为空时不限 */
	static boolean inArea(JsonObject s, String area) {
		return area == null || area.isEmpty() || area.equals(str(s, "city")) || area.equals(str(s, "area"));
	}

	/** 该地区营业中商家的在售商品 */
	static List<JsonObject> goods(Backend b, String area, Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : b.rows("goods")) {
			JsonObject s = b.find("sellers", "id", str(g, "seller_id"));
			if (num(g, "is_del") == 0 && active(s) && inArea(s, area) && filter.test(g)) {
				list.add(g);
			}
		}
		return list;
	}

	/** 回复用的商品行 */
	static List<JsonObject> rows(Backend b, List<JsonObject> goods, String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : goods) {
			JsonObject s = b.find("sellers", "id", str(g, "seller_id"));
			JsonObject o = new JsonObject();
			for (String k : new String[] {"id", "name", "img", "market_price", "unit", "sell_price",
					"store_nums", "weight", "seller_id"}) {
				o.addProperty(k, str(g, k));
			}
			o.addProperty("seller_truename", str(s, "true_name"));
			o.addProperty("deliver_min_price", str(s, "deliver_min_price"));
			o.addProperty("is_promotion", (int) num(g, "is_promotion"));
			o.addProperty("is_favorite", favorite(b, "favorite_goods", "goods_id", str(g, "id"), userId));
			list.add(o);
		}
		return list;
	}

	/** 该地区营业中的商家行，名称含关键词；带 sale 供排序 */
	static List<JsonObject> sellers(Backend b, String area, String words, String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject s : b.rows("sellers")) {
			if (!active(s) || !inArea(s, area) || !(str(s, "true_name") + str(s, "seller_name")).contains(words)) {
				continue;
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] {"id", "seller_name", "true_name", "logo_img", "head_img", "business"}) {
				o.addProperty(k, str(s, k));
			}
			o.addProperty("seller_grade", (int) num(s, "seller_grade"));
			o.addProperty("is_favorite", favorite(b, "favorite_sellers", "seller_id", str(s, "id"), userId));
			o.addProperty("sale", num(s, "sale"));
			list.add(o);
		}
		return list;
	}

	/** 用户是否收藏了它：1 是，0 否 */
	static int favorite(Backend b, String table, String field, String id, String userId) {
		for (JsonObject f : b.rows(table)) {
			if (str(f, field).equals(id) && str(f, "user_id").equals(userId)) {
				return 1;
			}
		}
		return 0;
	}

	static JsonObject idName(String id, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		return o;
	}

	/** 价格参数；空或不是数字时为 def（不限） */
	private static double number(String v, double def) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
