/*
 * Covers the browsing side of the app: product detail, shop pages, favourites and the cart, with
 * each test driving real activities and checking both screens and stored data. product and shop
 * navigate from the home page, row finds list rows by exact text, and cartTab, cartShop and
 * cartGoods walk the cart's nested lists, shops first and then goods inside each shop. The cart
 * lives on the device through ShoppingCartUtil as a JSON object mapping goods id to count.
 * Favourites live in backend tables and are checked with favorite. Several tests log in partway
 * through, then reopen a page so it loads in the new state.
 */
package com.velnono.shengduoduo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Backend;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.classify.ShoppingCartActivity;
import com.velnono.shengduoduo.activity.homepage.AboutShopActivity;
import com.velnono.shengduoduo.activity.homepage.OthersShopActivity;
import com.velnono.shengduoduo.activity.homepage.PlaceOrderActivity;
import com.velnono.shengduoduo.activity.homepage.ProductCommentActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.activity.mine.ProductCollectionActivity;
import com.velnono.shengduoduo.activity.mine.ShopCollectionActivity;
import com.velnono.shengduoduo.bean.ProductBean;
import com.velnono.shengduoduo.bean.ShopBean;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.util.ShoppingCartUtil;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.photoview.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 商品页、店铺页、收藏与购物车 */
public class ShopTest extends AppTestBase {

	/** 列表里文字为 text 的那一行 */
	private View row(ListView list, int textId, String text) {
		// Builds each row view afresh and compares the whole text, so a longer label never
		// matches; rows lacking the textId view are skipped.
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView t = (TextView) v.findViewById(textId);
			if (t != null && text.equals(t.getText().toString())) {
				return v;
			}
		}
		// No match fails the test instead of returning null.
		throw new AssertionError("列表里没有 " + text);
	}

	/** 首页 → 新品 → 点商品行，打开商品页 */
	private ProductDetailActivity product(MainActivity main, String name) {
		// Clicks the new-products tab every time, so it can be called again after other pages were
		// opened from main.
		click(main, R.id.tv_fragment_homepage_new_product);
		ListView list = list(main, R.id.lv_fragment_homepage_content);
		click(row(list, R.id.tv_item_product_star_name, name).findViewById(R.id.linearlayout_product_startlist));
		return next(main);
	}

	/** 首页商家栏 → 点店铺行，打开店铺页 */
	private OthersShopActivity shop(MainActivity main, String name) {
		ListView list = list(main, R.id.lv_fragment_homepage_content);
		// Unlike product, no tab is clicked; the merchant rows must already be on the home list.
		click(row(list, R.id.tv_item_homepage_merchant_name, name).findViewById(R.id.ll_homepage_merchant));
		return next(main);
	}

	private String dialogText() {
		// Message of the most recent alert dialog, such as the login prompt.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<ShopBean> orderedShops(Intent intent) {
		// The order page receives the chosen shops as a serializable list under "shopList"; the
		// cast is unchecked.
		return (ArrayList<ShopBean>) intent.getSerializableExtra("shopList");
	}

	/** 服务器存的收藏表里 user 是否收藏了 id */
	private boolean favorite(String table, String field, String user, String id) {
		for (JsonObject f : backend.rows(table)) {
			// Both the target id and user_id must match; note that the argument order puts the
			// user before the id.
			if (id.equals(Backend.str(f, field)) && user.equals(Backend.str(f, "user_id"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always stores user 1; the time decides list order, and in the favourites tests the later
	 * time is listed first.
	 */
	private void addFavorite(String table, String field, String id, String time) {
		JsonObject f = new JsonObject();
		f.addProperty("user_id", "1");
		f.addProperty(field, id);
		f.addProperty("time", time);
		backend.table(table).add(f);
	}

	/** 切到购物车页签，返回购物车的根界面 */
	private View cartTab(MainActivity main) {
		// Tab index 2 is the cart; the list's parent is returned because the totals and buttons
		// sit beside the list.
		tab(main, 2);
		return (View) main.findViewById(R.id.lv_fragment_shopping_cart_content).getParent();
	}

	/** 购物车里第 shop 家店铺的界面 */
	private View cartShop(View cart, int shop) {
		// The pull-to-refresh wrapper holds the ListView whose rows are shops.
		return row(((ChiPullToRefreshListView) cart.findViewById(R.id.lv_fragment_shopping_cart_content))
				.getRefreshableView(), shop);
	}

	/** 第 shop 家店铺的第 i 件商品的界面 */
	private View cartGoods(View cart, int shop, int i) {
		// Each shop row holds its own ListView of goods.
		return row((ListView) cartShop(cart, shop).findViewById(R.id.lv_item_shopping_cart_product), i);
	}

	private void addToCart(String... ids) {
		for (String id : ids) {
			// Writes straight to the local cart without going through any screen.
			ShoppingCartUtil.addProductToCart(id);
		}
	}

	// ---------- 商品页 ----------

	/** 商品页显示商品、店铺、描述与图片；点图片全屏查看 */
	@Test
	public void productPageShowsGoodsShopAndPhotos() {
		MainActivity main = startApp();
		ProductDetailActivity page = product(main, "赣南脐橙");
		assertEquals("赣南脐橙", text(page, R.id.tv_product_detail_product_name));
		// Current price shows with ￥ and two decimals; the original price shows bare.
		assertEquals("￥45.00", text(page, R.id.tv_product_detail_price_now));
		assertEquals("58.00", text(page, R.id.tv_product_detail_price_original));
		assertEquals("总销量 30", text(page, R.id.tv_product_detail_monthly_sales));
		assertEquals("鲜果批发行", text(page, R.id.tv_product_detail_shop_name));
		assertEquals("湖里区湖里大道1号", text(page, R.id.tv_product_detail_address));
		assertEquals("赣南脐橙，产地直供，新鲜实惠。", text(page, R.id.tv_fragment_product_detail_describe));

		GridView grid = (GridView) page.findViewById(R.id.gv_fragment_product_detail_picture);
		// Two pictures; clicking the second opens the viewer on index 1 with both pages available.
		assertEquals(2, grid.getAdapter().getCount());
		click(grid.getAdapter().getView(1, null, grid));
		ImagePagerActivity viewer = next(page);
		// The pager is reached as the first child of the content view's first child, so this
		// depends on the viewer's layout nesting.
		ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		click(page, R.id.tv_product_detail_shop_name);
		// Tapping the shop name starts the shop page with shopids "1".
		assertEquals("1", started(page, OthersShopActivity.class).getStringExtra("shopids"));
	}

	/** 商品读取失败时不显示也不崩溃；没有广告图时横幅放占位图 */
	@Test
	public void productPageErrorPaths() {
		MainActivity main = startApp();
		// A JSON null ad_img leaves the banner with a single child, the placeholder.
		backend.find("goods", "id", "2").add("ad_img", JsonNull.INSTANCE);
		ProductDetailActivity page = product(main, "烟台苹果");
		assertEquals("烟台苹果", text(page, R.id.tv_product_detail_product_name));
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.vp_product_detail_banner)).getChildCount());

		// With goods 3 gone from the backend, its detail page opens with an empty name instead of
		// crashing.
		backend.table("goods").remove(backend.find("goods", "id", "3"));
		page = product(main, "海南香蕉");
		assertEquals("", text(page, R.id.tv_product_detail_product_name));
		// No seller promotion request may go out with a null seller id.
		assertFalse(backend.log.toString().contains("get_SellerPromotion {seller_ids=[null]"));
	}

	/** 收藏/取消收藏商品和店铺（要登录） */
	@Test
	public void favouriteProductAndShopFromProductPage() {
		MainActivity main = startApp();
		ProductDetailActivity page = product(main, "赣南脐橙");
		click(page, R.id.tv_product_detail_collect_product);
		// Without login the collect button only shows the prompt; nothing is stored.
		assertEquals("是否现在登录？", dialogText());
		assertEquals(0, backend.rows("favorite_goods").size());

		login(main, "13800000001", "123456");
		page = product(main, "赣南脐橙");
		click(page, R.id.tv_product_detail_collect_product);
		click(page, R.id.tv_product_detail_collect_shop);
		// After login each click adds a row for user 1; reopening below shows the stored state, so
		// the next clicks remove them.
		assertTrue(favorite("favorite_goods", "goods_id", "1", "1"));
		assertTrue(favorite("favorite_sellers", "seller_id", "1", "1"));

		page = product(main, "赣南脐橙"); // 再打开时是已收藏状态，再点即取消
		click(page, R.id.tv_product_detail_collect_product);
		click(page, R.id.tv_product_detail_collect_shop);
		assertFalse(favorite("favorite_goods", "goods_id", "1", "1"));
		assertFalse(favorite("favorite_sellers", "seller_id", "1", "1"));
	}

	/** 加入购物车（要登录、有库存），同一商品数量累加，只存在手机上 */
	@Test
	public void addProductToCart() {
		MainActivity main = startAsBuyer();
		ProductDetailActivity page = product(main, "赣南脐橙");
		// Needs a logged-in buyer; the first add shows the success toast.
		click(page, R.id.tv_product_detail_shopping_cart);
		assertEquals("加入购物车成功", toast());
		click(page, R.id.tv_product_detail_shopping_cart);
		// Two adds of the same goods merge into a count of 2.
		assertEquals("{\"1\":2}", ShoppingCartUtil.getGoodsStr());

		// Stock 0 on goods 2 makes the add refused and leaves the cart unchanged.
		backend.find("goods", "id", "2").addProperty("store_nums", "0");
		page = product(main, "烟台苹果");
		click(page, R.id.tv_product_detail_shopping_cart);
		assertEquals("库存不足，无法加入购物车", toast());
		assertEquals("{\"1\":2}", ShoppingCartUtil.getGoodsStr());
	}

	/** 立即购买，选数量（不超过库存、不低于起送价）后去下单，带上促销标记 */
	@Test
	public void buyNowWithQuantity() {
		MainActivity main = startAsBuyer();
		// Stock 2 caps the quantity in the popup.
		backend.find("goods", "id", "1").addProperty("store_nums", "2");
		ProductDetailActivity page = product(main, "赣南脐橙");
		click(page, R.id.tv_product_detail_buy);
		click(pop(R.id.tv_pop_product_num_ensure));
		// At quantity 1 the 45 total is below the shop's 50 minimum.
		assertEquals("订单未达到最低配送金额", toast());
		click(pop(R.id.tv_pop_product_num_add));
		// Two + clicks reach only 2 because of the stock cap; 90 passes the minimum.
		click(pop(R.id.tv_pop_product_num_add));
		click(pop(R.id.tv_pop_product_num_ensure));

		ArrayList<ShopBean> shops = orderedShops(started(page, PlaceOrderActivity.class));
		ProductBean goods = shops.get(0).getProductList().get(0);
		assertEquals("1", shops.get(0).getShopId());
		assertEquals(2, goods.getCount());
		// The order page receives the goods with is_promotion 1.
		assertEquals(1, goods.getIs_promotion());
	}

	/** 评价页签显示第一页评价，“更多”打开全部评价；详情与评价来回切换 */
	@Test
	public void readProductReviews() {
		MainActivity main = startApp();
		ProductDetailActivity page = product(main, "赣南脐橙");
		click(page, R.id.tv_product_detail_comment);
		ListView comments = list(page, R.id.lv_fragment_product_comment);
		// Only one review so far, so the more link stays hidden.
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("赵六", text(row(comments, 0), R.id.tv_item_product_comment_name));
		assertEquals("橙子很甜，物流很快", text(row(comments, 0), R.id.tv_item_product_comment_content));
		assertEquals(View.GONE, page.findViewById(R.id.tv_fragment_product_comment_more).getVisibility());
		// Switching to detail and back to reviews must keep working.
		click(page, R.id.tv_product_detail_product_detail);
		click(page, R.id.tv_product_detail_comment);

		// Adds 11 reviews timed 10:10 to 10:20, making 12 in all.
		for (int i = 0; i < 11; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("goods_id", "1");
			c.addProperty("user_id", "1");
			c.addProperty("contents", "第" + i + "条");
			c.addProperty("time", "2026-12-10 10:" + (10 + i) + ":00");
			backend.table("comments").add(c);
		}
		page = product(main, "赣南脐橙");
		click(page, R.id.tv_product_detail_comment);
		// Newest first, so the last one added heads the first page.
		assertEquals("第10条", text(row(list(page, R.id.lv_fragment_product_comment), 0), R.id.tv_item_product_comment_content));
		ProductCommentActivity all = open(page, R.id.tv_fragment_product_comment_more);
		ListView full = list(all, R.id.lv_product_comment_content);
		// The first page holds 10 reviews plus a header row.
		assertEquals(10 + 1, full.getAdapter().getCount()); // 带一个头部行
		full.setSelection(10);
		settle();
		// Scrolling to the end and pulling up loads the remaining 2: 12 plus the header.
		pull(all.findViewById(R.id.lv_product_comment_content), 300, 0);
		assertEquals(12 + 1, full.getAdapter().getCount());
	}

	// ---------- 店铺页 ----------

	/** 店铺页：店铺信息、分类商品；排序后合计清零，再点同一排序不变 */
	@Test
	public void viewShopAndSort() {
		MainActivity main = startApp();
		OthersShopActivity shop = shop(main, "鲜果批发行");
		assertEquals("鲜果批发行", text(shop, R.id.tv_layout_title));
		assertEquals("主营：水果、干果", text(shop, R.id.tv_others_shop_main_product));
		// Rating 4 comes from the shop data; the delta 0 demands an exact match.
		assertEquals(4f, ((RatingBar) shop.findViewById(R.id.rb_others_shop_level)).getRating(), 0);
		ListView classify = list(shop, R.id.lv_others_shop_classify);
		assertEquals(1, classify.getAdapter().getCount());
		assertEquals("水果", text(row(classify, 0), R.id.tv_item_classify_name));
		ListView goods = list(shop, R.id.lv_others_shop_product);
		// Three goods in the shop's single category.
		assertEquals(3, goods.getAdapter().getCount());

		click(shop, R.id.tv_others_shop_price);
		// Sorting by price puts the 3.50 banana first.
		assertEquals("海南香蕉", text(row(goods, 0), R.id.tv_item_shop_product_name));
		click(row(goods, 0).findViewById(R.id.iv_item_shop_product_add));
		assertEquals("￥3.50", text(shop, R.id.tv_others_shop_total_amount));
		click(shop, R.id.tv_others_shop_sales_volume);
		assertEquals("烟台苹果", text(row(goods, 0), R.id.tv_item_shop_product_name));
		// Switching to another sort resets the picked quantities, so the total drops to 0.00.
		assertEquals("￥0.00", text(shop, R.id.tv_others_shop_total_amount));
		click(row(goods, 0).findViewById(R.id.iv_item_shop_product_add));
		click(shop, R.id.tv_others_shop_sales_volume);
		// Clicking the sort already in use keeps the 60.00 of one apple.
		assertEquals("￥60.00", text(shop, R.id.tv_others_shop_total_amount));
	}

	/** 收藏/取消收藏店铺，起始状态来自服务器（要登录） */
	@Test
	public void favouriteShopFromShopPage() {
		MainActivity main = startApp();
		OthersShopActivity shop = shop(main, "鲜果批发行");
		click(shop, R.id.tv_others_shop_collect_shop);
		assertEquals("尚未登录，是否现在登录？", dialogText());

		login(main, "13800000001", "123456");
		shop = shop(main, "鲜果批发行");
		click(shop, R.id.tv_others_shop_collect_shop);
		assertTrue(favorite("favorite_sellers", "seller_id", "1", "1"));
		shop = shop(main, "鲜果批发行");
		click(shop, R.id.tv_others_shop_collect_shop);
		assertFalse(favorite("favorite_sellers", "seller_id", "1", "1"));
	}

	/** 联系商家拨 phone，没有时拨 mobile */
	@Test
	public void callMerchant() {
		MainActivity main = startAsBuyer();
		OthersShopActivity shop = shop(main, "鲜果批发行");
		click(shop, R.id.tv_others_shop_contact_merchant);
		// The call intent dials the shop's phone number.
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0592-5550001", call.getDataString());

		// With phone blank, the shop's mobile number is dialled instead.
		backend.find("sellers", "id", "1").addProperty("phone", "");
		shop = shop(main, "鲜果批发行");
		click(shop, R.id.tv_others_shop_contact_merchant);
		assertEquals("tel:13800000002", shadowOf(shop).getNextStartedActivity().getDataString());
	}

	/** 关于店铺：微信、起送价、配送时间与区域、位置、最新公告 */
	@Test
	public void aboutShop() {
		MainActivity main = startApp();
		JsonObject note = new JsonObject();
		note.addProperty("seller_id", "1");
		note.addProperty("content", "元旦休息一天");
		note.addProperty("time", "2026-12-10 09:00:00");
		// The note is stored before the shop page opens, so About shows it.
		backend.table("seller_notes").add(note);
		OthersShopActivity shop = shop(main, "鲜果批发行");
		AboutShopActivity about = open(shop, R.id.tv_others_shop_about_shop);
		assertEquals("鲜果批发行", text(about, R.id.tv_about_shop_name));
		assertEquals("xianguo01", text(about, R.id.tv_about_shop_wechat));
		// Minimum order of 50.00, the same minimum the buy tests run into.
		assertEquals("50.00", text(about, R.id.tv_about_shop_delivery_price));
		assertEquals("8:00~20:00", text(about, R.id.tv_about_shop_delivery_time));
		assertEquals("福建省-厦门市-湖里区", text(about, R.id.tv_about_shop_delivery_area));
		assertEquals("福建省-厦门市-湖里区", text(about, R.id.tv_about_shop_seat));
		assertEquals("元旦休息一天", text(about, R.id.tv_about_shop_notice));
	}

	/** 店铺页快速下单：要登录、合计不低于起送价，带上促销标记 */
	@Test
	public void quickBuyFromShopPage() {
		MainActivity main = startApp();
		OthersShopActivity shop = shop(main, "鲜果批发行");
		ListView goods = list(shop, R.id.lv_others_shop_product);
		View orange = row(goods, R.id.tv_item_shop_product_name, "赣南脐橙");
		click(orange.findViewById(R.id.iv_item_shop_product_add));
		click(shop, R.id.tv_others_shop_payment);
		// Without login, ordering only shows the prompt.
		assertEquals("尚未登录，是否现在登录？", dialogText());

		login(main, "13800000001", "123456");
		// Reopened after login, so the goods list and its row views are fetched fresh.
		shop = shop(main, "鲜果批发行");
		goods = list(shop, R.id.lv_others_shop_product);
		orange = row(goods, R.id.tv_item_shop_product_name, "赣南脐橙");
		click(orange.findViewById(R.id.iv_item_shop_product_add));
		click(shop, R.id.tv_others_shop_payment);
		// One crate, 45, is under the 50 minimum.
		assertEquals("订单未达到最低配送金额", toast());
		// The same row view is clicked again; the count reaches 2, 90 in all, and the order opens.
		click(orange.findViewById(R.id.iv_item_shop_product_add));
		click(shop, R.id.tv_others_shop_payment);
		ArrayList<ShopBean> shops = orderedShops(started(shop, PlaceOrderActivity.class));
		ProductBean p = shops.get(0).getProductList().get(0);
		assertEquals("1", p.getGoods_id());
		assertEquals(2, p.getCount());
		assertEquals(1, p.getIs_promotion());
	}

	// ---------- 收藏 ----------

	/** 商品收藏：列表、打开商品、删除一个、清空 */
	@Test
	public void manageFavouriteGoods() {
		MainActivity main = startAsBuyer();
		// Goods 1 is favourited first and goods 5 later.
		addFavorite("favorite_goods", "goods_id", "1", "2026-12-01 10:00:00");
		addFavorite("favorite_goods", "goods_id", "5", "2026-12-02 10:00:00");
		tab(main, 3);
		ProductCollectionActivity fav = open(main, R.id.tv_fragment_mine_product_collection);
		ListView list = list(fav, R.id.lv_product_collection_content);
		// Two favourites plus a header row.
		assertEquals(2 + 1, list.getAdapter().getCount());
		// The later favourite, goods 5, is listed first.
		assertEquals("福临门东北大米10kg", text(row(list, 0), R.id.tv_item_product_collection_name));
		click(row(list, 1).findViewById(R.id.ll_item_product_collection_content));
		// Row 1 is goods 1, so its detail opens with id "1".
		assertEquals("1", started(fav, ProductDetailActivity.class).getStringExtra("id"));

		// Deletes row 0, goods 5, after confirming.
		click(row(list, 0).findViewById(R.id.tv_item_product_collection_delete));
		yes();
		assertFalse(favorite("favorite_goods", "goods_id", "1", "5"));
		assertEquals(1 + 1, list.getAdapter().getCount());
		// The title button clears all favourites after confirmation.
		click(fav, R.id.tv_layout_title_right);
		yes();
		assertEquals(0, backend.rows("favorite_goods").size());
		assertEquals("成功清空产品收藏", toast());

		// 列表没加载成功时清空不崩溃
		backend.on("get_GoodsFavoriteList", r -> Backend.fail("服务器忙"));
		fav = open(main, R.id.tv_fragment_mine_product_collection);
		click(fav, R.id.tv_layout_title_right);
		yes();
		assertEquals(0, rows(list(fav, R.id.lv_product_collection_content)));
	}

	/** 店铺收藏：列表带商品小图，打开店铺，清空 */
	@Test
	public void manageFavouriteShops() {
		MainActivity main = startAsBuyer();
		addFavorite("favorite_sellers", "seller_id", "2", "2026-12-01 10:00:00");
		addFavorite("favorite_sellers", "seller_id", "1", "2026-12-02 10:00:00");
		tab(main, 3);
		ShopCollectionActivity fav = open(main, R.id.tv_fragment_mine_shop_collection);
		ListView list = list(fav, R.id.lv_product_collection_content);
		assertEquals(2 + 1, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("鲜果批发行", text(first, R.id.tv_item_shop_collection_name));
		GridView goods = (GridView) first.findViewById(R.id.gv_item_shop_collection_goods);
		// Seller 1's row previews its 3 goods.
		assertEquals(3, goods.getAdapter().getCount());
		click(row(list, 1));
		// Row 1 is seller 2.
		assertEquals("2", started(fav, OthersShopActivity.class).getStringExtra("shopids"));

		click(fav, R.id.tv_layout_title_right);
		yes();
		assertEquals(0, backend.rows("favorite_sellers").size());
		// After clearing, only the header row remains.
		assertEquals(1, list.getAdapter().getCount());

		// 没有收藏时下拉过一次，之后仍能下拉刷新
		View ptr = fav.findViewById(R.id.lv_product_collection_content);
		// Pulls down on the empty list; after a favourite is added a second pull must still
		// refresh, showing it plus the header.
		pull(ptr, 0, 300);
		addFavorite("favorite_sellers", "seller_id", "1", "2026-12-03 10:00:00");
		pull(ptr, 0, 300);
		assertEquals(1 + 1, list.getAdapter().getCount());
	}

	// ---------- 购物车 ----------

	/** 购物车按店铺分组，带店名与起送价；选商品/店铺/全部算合计（含店铺优惠）；点行打开商品、点店名打开店铺 */
	@Test
	public void viewCartGroupedByShop() {
		MainActivity main = startAsBuyer();
		// Goods 1 three times, then 3 and 5: shop 1 holds goods 1 and 3, shop 2 holds goods 5.
		addToCart("1", "1", "1", "3", "5");
		View cart = cartTab(main);
		assertEquals("鲜果批发行", text(cartShop(cart, 0), R.id.tv_item_shopping_cart_shop_name));
		// Each shop row shows its minimum order.
		assertEquals("起送价：50.00元", text(cartShop(cart, 0), R.id.tv_item_shopping_cart_min_delivery_price));
		assertEquals("粮油副食店", text(cartShop(cart, 1), R.id.tv_item_shopping_cart_shop_name));
		assertEquals("3", text(cartGoods(cart, 0, 0), R.id.tv_item_shopping_cart_product_number));
		// 3 × 45 = 135 for the first line.
		assertEquals("￥135.00", text(cartGoods(cart, 0, 0), R.id.tv_item_shopping_cart_product_price_total));
		assertEquals("￥55.00", text(cartGoods(cart, 1, 0), R.id.tv_item_shopping_cart_product_price_now));

		click(cart.findViewById(R.id.tv_fragment_shopping_cart_select_all));
		assertEquals("￥183.50", text(cart, R.id.tv_fragment_shopping_cart_total_amount)); // 138.50 满100减10，加 55.00
		// Deselecting shop 2 and then the orange leaves only the 3.50 banana, below any promotion
		// threshold.
		click(cartShop(cart, 1).findViewById(R.id.iv_item_shopping_cart_shop_select));
		click(cartGoods(cart, 0, 0).findViewById(R.id.iv_item_shopping_cart_product_select));
		assertEquals("￥3.50", text(cart, R.id.tv_fragment_shopping_cart_total_amount));

		click(cartGoods(cart, 0, 1));
		// A goods row opens its detail by id; the shop name opens the shop by shopids.
		assertEquals("3", started(main, ProductDetailActivity.class).getStringExtra("id"));
		click(cartShop(cart, 1).findViewById(R.id.tv_item_shopping_cart_shop_name));
		assertEquals("2", started(main, OthersShopActivity.class).getStringExtra("shopids"));
	}

	/** 加减数量（不超过库存、不少于 1），编辑模式删除选中的商品 */
	@Test
	public void changeQuantitiesAndDeleteInCart() {
		MainActivity main = startAsBuyer();
		// Stock 3 for goods 1, which starts at 2 in the cart.
		backend.find("goods", "id", "1").addProperty("store_nums", "3");
		addToCart("1", "1", "3");
		View cart = cartTab(main);
		// The first + reaches 3; the second is refused at the stock limit.
		click(cartGoods(cart, 0, 0).findViewById(R.id.iv_item_shopping_cart_product_add));
		click(cartGoods(cart, 0, 0).findViewById(R.id.iv_item_shopping_cart_product_add));
		assertEquals("3", text(cartGoods(cart, 0, 0), R.id.tv_item_shopping_cart_product_number));
		assertEquals("{\"1\":3,\"3\":1}", ShoppingCartUtil.getGoodsStr());
		// Three − clicks stop at 1.
		for (int i = 0; i < 3; i++) {
			click(cartGoods(cart, 0, 0).findViewById(R.id.iv_item_shopping_cart_product_subtract));
		}
		assertEquals("{\"1\":1,\"3\":1}", ShoppingCartUtil.getGoodsStr());

		// The title button switches to edit mode; the option button then deletes the selected
		// goods 3 after confirmation.
		click(cart.findViewById(R.id.tv_layout_title_right));
		click(cartGoods(cart, 0, 1).findViewById(R.id.iv_item_shopping_cart_product_select));
		click(cart.findViewById(R.id.tv_fragment_shopping_cart_option));
		yes();
		assertEquals("{\"1\":1}", ShoppingCartUtil.getGoodsStr());
		// Shop 1 stays in the cart with its one remaining item.
		assertEquals(1, ((ListView) cartShop(cart, 0).findViewById(R.id.lv_item_shopping_cart_product)).getAdapter().getCount());
	}

	/** 结算选中的商品；未达起送价的店铺经确认后不下单，正好达到的照常下单；下单后只移除下了单的商品 */
	@Test
	public void checkoutRemovesOnlyOrderedItems() {
		MainActivity main = startAsBuyer();
		// Goods 3 at 3.50 from shop 1, whose minimum is 50, and goods 5 at 55 from shop 2.
		addToCart("3", "5");
		View cart = cartTab(main);
		click(cart.findViewById(R.id.tv_fragment_shopping_cart_select_all));
		click(cart.findViewById(R.id.tv_fragment_shopping_cart_option));
		assertEquals("您有商品未达到起送价\n是否继续购买？", dialogText());
		// Confirming carries on with only the shop that reaches its minimum.
		yes();
		Intent order = started(main, PlaceOrderActivity.class);
		ArrayList<ShopBean> shops = orderedShops(order);
		assertEquals(1, shops.size());
		assertEquals("2", shops.get(0).getShopId());
		assertEquals("5", shops.get(0).getProductList().get(0).getGoods_id());

		// Changed before the result arrives, so the refresh that follows sees the new minimum.
		backend.find("sellers", "id", "1").addProperty("deliver_min_price", "3.50");
		// RESULT_OK for the order request makes the cart drop the ordered goods 5; settle lets the
		// refresh finish.
		shadowOf(main).receiveResult(order, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals("{\"3\":1}", ShoppingCartUtil.getGoodsStr());
		assertEquals(1, ((ListView) cartShop(cart, 0).findViewById(R.id.lv_item_shopping_cart_product)).getAdapter().getCount());
		// 店铺把起送价改成 3.50：留下的一件 3.50 元正好够，直接结算
		click(cart.findViewById(R.id.tv_fragment_shopping_cart_select_all));
		// Exactly at the minimum, no dialog appears and the order page starts directly.
		click(cart.findViewById(R.id.tv_fragment_shopping_cart_option));
		assertEquals("1", orderedShops(started(main, PlaceOrderActivity.class)).get(0).getShopId());
	}

	/** 商品页的购物车按钮打开单独的购物车，结算后下了单的商品移出 */
	@Test
	public void standaloneCartFromProductPage() {
		MainActivity main = startAsBuyer();
		// Goods 5 goes in first; the product page then adds goods 1 twice.
		addToCart("5");
		ProductDetailActivity page = product(main, "赣南脐橙");
		click(page, R.id.tv_product_detail_shopping_cart);
		click(page, R.id.tv_product_detail_shopping_cart);
		// The title icon on the product page opens the standalone cart.
		ShoppingCartActivity cartPage = open(page, R.id.iv_layout_title_right);
		View cart = (View) cartPage.findViewById(R.id.lv_fragment_shopping_cart_content).getParent();
		// Shop 2 is listed first; goods 1 with count 2 sits in the second shop.
		assertEquals("粮油副食店", text(cartShop(cart, 0), R.id.tv_item_shopping_cart_shop_name));
		assertEquals("2", text(cartGoods(cart, 1, 0), R.id.tv_item_shopping_cart_product_number));

		click(cart.findViewById(R.id.tv_fragment_shopping_cart_select_all));
		click(cart.findViewById(R.id.tv_fragment_shopping_cart_option));
		Intent order = started(cartPage, PlaceOrderActivity.class);
		assertEquals(2, orderedShops(order).size());
		shadowOf(cartPage).receiveResult(order, Activity.RESULT_OK, new Intent());
		settle();
		// Both shops were ordered, so the cart empties and the go-shopping button shows.
		assertEquals("{}", ShoppingCartUtil.getGoodsStr());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_fragment_shopping_cart_gopay).getVisibility());
	}

	/** 购物车按用户分开存在手机上：同一商品累加，减到 1 为止，删除只删自己的 */
	@Test
	public void cartIsKeptPerUser() {
		startAsBuyer();
		addToCart("1", "1", "2");
		// Changing share_user_id switches which cart is read; a user without a cart gets an empty
		// string, not "{}".
		SharedPreUtils.putString("share_user_id", "4"); // 另一位用户登录
		assertEquals("", ShoppingCartUtil.getGoodsStr());
		addToCart("1");
		// Reducing at count 1 returns true but leaves the count at 1.
		assertTrue(ShoppingCartUtil.reduceProductToCart("1"));
		assertEquals("{\"1\":1}", ShoppingCartUtil.getGoodsStr());
		SharedPreUtils.putString("share_user_id", "1");
		// User 1's cart is unchanged by the other user's edits.
		assertEquals("{\"1\":2,\"2\":1}", ShoppingCartUtil.getGoodsStr());
		assertTrue(ShoppingCartUtil.deleteProductFromCart("2"));
		// Reducing goods no longer in the cart returns false.
		assertFalse(ShoppingCartUtil.reduceProductToCart("2"));
		assertEquals("{\"1\":2}", ShoppingCartUtil.getGoodsStr());
	}

	/** 空车（发来无效的 {"goods":}）与已下架的商品：购物车为空，显示去逛逛 */
	@Test
	public void emptyCartAndRemovedGoods() {
		MainActivity main = startAsBuyer();
		View cart = cartTab(main);
		// An empty cart sends an invalid JSON body, the backend answers 0, and the page shows the
		// go-shopping button.
		assertTrue(backend.log.toString().contains("get_CartGoodsList {goods_list={\"goods\":}} -> 0"));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_fragment_shopping_cart_gopay).getVisibility());

		addToCart("1", "6");
		// With is_del 2 on goods 1, the refreshed cart lists only goods 6 in its first shop.
		backend.find("goods", "id", "1").addProperty("is_del", 2);
		pull(cart.findViewById(R.id.lv_fragment_shopping_cart_content), 0, 300);
		assertEquals("海天生抽500ml", text(cartGoods(cart, 0, 0), R.id.tv_item_shopping_cart_product_name));
		assertEquals(1, ((ListView) cartShop(cart, 0).findViewById(R.id.lv_item_shopping_cart_product)).getAdapter().getCount());
	}
}
