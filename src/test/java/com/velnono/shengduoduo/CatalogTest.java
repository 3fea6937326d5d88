/*
 * Runs the home page and catalogue screens end to end against the seeded backend. Each test starts
 * the app, drives its views through AppTestBase and compares the rendered rows, read in order by
 * texts(), with expected names. Some tests change seed rows or swap backend handlers before or
 * during the flow, to cover stock limits, missing prices and failed loads.
 * LocationClient.setDeviceLocation supplies a device location and is cleared after every test.
 * Lifecycle calls through Instrumentation stand in for leaving a screen and coming back.
 */
package com.velnono.shengduoduo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.classify.ProductListActivity;
import com.velnono.shengduoduo.activity.classify.SearchProductResultActivity;
import com.velnono.shengduoduo.activity.homepage.BrandActivity;
import com.velnono.shengduoduo.activity.homepage.BrandListActivity;
import com.velnono.shengduoduo.activity.homepage.ChangeNoticeActivity;
import com.velnono.shengduoduo.activity.homepage.CitySelectActivity;
import com.velnono.shengduoduo.activity.homepage.SearchShopResultActivity;
import com.velnono.shengduoduo.activity.homepage.ShopListActivity;
import com.velnono.shengduoduo.activity.homepage.OthersShopActivity;
import com.velnono.shengduoduo.activity.homepage.PlaceOrderActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.bean.ShopBean;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.google.gson.JsonObject;

import backend.Backend;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 首页与商品目录 */
public class CatalogTest extends AppTestBase {

	@After
	public void noLocation() {
		// The location is static, so without this reset it would carry into later tests.
		LocationClient.setDeviceLocation(null);
	}

	/** 列表每行的一个文字 */
	private String texts(ListView lv, int textId) {
		// One TextView's text per data row, read from freshly built rows. The result is
		// List.toString(), such as "[a, b]", or "[]" for an empty list.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(lv); i++) {
			names.add(text(row(lv, i), textId));
		}
		return names.toString();
	}

	private ListView home(MainActivity main) {
		return list(main, R.id.lv_fragment_homepage_content);
	}

	/** 像用户一样下拉刷新或上拉加载下一页（只有开着的方向才能拉） */
	@SuppressWarnings("unchecked")
	private void pull(Activity a, int id, boolean down) throws Exception {
		PullToRefreshBase<ListView> v = (PullToRefreshBase<ListView>) a.findViewById(id);
		// Mode BOTH allows either direction; PULL_FROM_START allows only a pull down. The
		// assertion fails on a direction the screen has switched off.
		assertTrue(v.getMode() == PullToRefreshBase.Mode.BOTH || down && v.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		// Refreshing is started by reflectively calling the private startRefreshing with down, not
		// by a touch gesture.
		java.lang.reflect.Method m = PullToRefreshBase.class.getDeclaredMethod("startRefreshing", boolean.class);
		m.setAccessible(true);
		m.invoke(v, down);
		settle();
	}

	/** 从"分类"页进入第 i 个分类的商品列表 */
	private ProductListActivity category(MainActivity main, int i) {
		tab(main, 1);
		ListView lv = list(main, R.id.lv_fragment_classify_content);
		// The child view and position are both i, so this relies on the classify list having no
		// header and row i being laid out.
		lv.performItemClick(lv.getChildAt(i), i, i);
		return next(main);
	}

	private String goods(Activity a, int listId) {
		return texts(list(a, listId), R.id.tv_item_product_star_name);
	}

	/** 分类页列出顶级分类，点一个进入该分类的商品；没取到时能下拉重试 */
	@Test
	public void classifyOpensCategoryGoods() throws Exception {
		MainActivity main = startApp();
		tab(main, 1);
		ListView lv = list(main, R.id.lv_fragment_classify_content);
		assertEquals("[水果, 粮油, 调味品, 饮料]", texts(lv, R.id.tv_item_classify_name));
		// Position 1 is the second category, 粮油.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		ProductListActivity pl = next(main);
		assertEquals("[金龙鱼调和油5L, 福临门东北大米10kg]",
				texts(list(pl, R.id.lv_product_list_content), R.id.tv_item_product_star_name));
		// 换排序时服务器没答好，第一页没取到：恢复后下拉还能重新加载
		Backend.Handler real = backend.on("get_GoodsList", r -> Backend.fail("系统繁忙"));
		// The price sort is chosen while the list request fails, so no first page is loaded.
		click(pl, R.id.tv_product_list_price);
		backend.on("get_GoodsList", real);
		// After the handler is restored, a pull down reloads the list, still in the price order
		// chosen before.
		pull(pl, R.id.lv_product_list_content, true);
		assertEquals("[福临门东北大米10kg, 金龙鱼调和油5L]",
				texts(list(pl, R.id.lv_product_list_content), R.id.tv_item_product_star_name));
	}

	/** 轮播图显示广告，点图打开广告链接 */
	@Test
	public void bannerOpensAdLink() {
		MainActivity main = startApp();
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_fragment_homepage_banner);
		// At least three pages must exist even though there are only two ads.
		assertTrue(vp.getChildCount() >= 3); // 当前页和左右两页各有自己的图，两张广告时也不共用
		Set<String> urls = new HashSet<String>();
		for (int i = 0; i < vp.getChildCount(); i++) {
			// performClick without settle: the launch is recorded at once and read right after.
			vp.getChildAt(i).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			urls.add(intent.getDataString());
		}
		// Two dots, one for each ad.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_fragment_homepage_banner_dot)).getChildCount());
		assertTrue(urls.contains("http://www.shop.example/activity/fruit"));
	}

	/** 定位到漳州，首页城市与商家随之改变；无定位时仍是厦门 */
	@Test
	public void locationSetsCity() {
		// A device location in 漳州市.
		LocationClient.setDeviceLocation(new BDLocation(24.5, 117.6, "福建省", "漳州市", "芗城区", "福建省漳州市芗城区"));
		MainActivity main = startApp();
		assertEquals("漳州", text(main, R.id.tv_fragment_homepage_city));
		// The chosen city id is stored in shared preferences under select_city_id.
		assertEquals("350600", SharedPreUtils.getString("select_city_id"));
		assertEquals("[漳州特产行]", texts(home(main), R.id.tv_item_homepage_merchant_name));
	}

	/** 选城市后列表换成该城市的；定位城市未开通时点"当前城市"不改城市 */
	@Test
	public void chooseCity() {
		// The location is in a city that is not served, per this test's description.
		LocationClient.setDeviceLocation(new BDLocation(39.9, 116.4, "北京市", "北京市", "东城区", "北京市东城区"));
		MainActivity main = startApp();
		click(main, R.id.tv_fragment_homepage_new_product);
		assertEquals("[海南香蕉, 烟台苹果, 海天生抽500ml, 赣南脐橙, 福临门东北大米10kg, 金龙鱼调和油5L]",
				texts(home(main), R.id.tv_item_product_star_name));
		click(main, R.id.tv_fragment_homepage_city);
		// peek leaves the intent queued for next() and keeps it to deliver the result later.
		Intent intent = shadowOf(main).peekNextStartedActivity();
		CitySelectActivity city = next(main);
		// Choosing a city that is not served leaves select_city_name at its empty default.
		click(city, R.id.tv_city_select_local);
		assertEquals("", SharedPreUtils.getString("select_city_name", ""));
		ListView lv = list(city, R.id.lv_city_select_content);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// Picking a row closes the city screen at once.
		assertTrue(city.isFinishing());
		// Robolectric does not pass results back by itself, so RESULT_OK is delivered to the home
		// screen with the original intent.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		settle();
		assertEquals("漳州", text(main, R.id.tv_fragment_homepage_city));
		assertEquals("[平和琯溪蜜柚]", texts(home(main), R.id.tv_item_product_star_name));
		click(main, R.id.tv_fragment_homepage_merchant);
		assertEquals("[漳州特产行]", texts(home(main), R.id.tv_item_homepage_merchant_name));
	}

	/** 登录后拨打客服电话；未登录时提示登录 */
	@Test
	public void callCustomerService() {
		MainActivity main = startApp();
		click(main, R.id.ll_fragment_homepage_customer_service);
		// While logged out, the confirm answers a prompt to log in.
		yes();
		// Consumed here so that login() below, through next(), finds the launch its own tap makes.
		started(main, LoginActivity.class);
		login(main, "13800000001", "123456");
		click(main, R.id.ll_fragment_homepage_customer_service);
		// Once logged in, the confirm starts the call.
		yes();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0592-5168888", call.getDataString());
	}

	/** 城市的商家列表，点行进店；登录后点心形收藏、再点取消 */
	@Test
	public void merchantsAndFavourite() {
		MainActivity main = startAsBuyer();
		ListView lv = home(main);
		assertEquals("[鲜果批发行, 粮油副食店]", texts(lv, R.id.tv_item_homepage_merchant_name));
		// One freshly built row for the second merchant is reused for all three clicks below.
		View row = row(lv, 1);
		click(row.findViewById(R.id.ll_homepage_merchant));
		Intent shop = started(main, OthersShopActivity.class);
		assertEquals("2", shop.getStringExtra("shopids"));
		click(row.findViewById(R.id.iv_item_homepage_merchant_collect));
		// find returns the first favourite row of user 1; its seller must be 2.
		assertEquals("2", backend.find("favorite_sellers", "user_id", "1").get("seller_id").getAsString());
		click(row.findViewById(R.id.iv_item_homepage_merchant_collect));
		// The second tap removes the row, so the heart toggles.
		assertNull(backend.find("favorite_sellers", "user_id", "1"));
	}

	/** 新品 / 推荐 / 特价栏，点行打开商品 */
	@Test
	public void goodsTabs() {
		MainActivity main = startApp();
		click(main, R.id.tv_fragment_homepage_recommend);
		assertEquals("[赣南脐橙, 金龙鱼调和油5L]", texts(home(main), R.id.tv_item_product_star_name));
		click(main, R.id.tv_fragment_homepage_promotion);
		assertEquals("[烟台苹果, 福临门东北大米10kg]", texts(home(main), R.id.tv_item_product_star_name));
		// Row 1 of the promotion list is 福临门东北大米10kg, whose id is 5.
		click(row(home(main), 1).findViewById(R.id.linearlayout_product_startlist));
		Intent detail = started(main, ProductDetailActivity.class);
		assertEquals("5", detail.getStringExtra("id"));
	}

	/** 首页快速购买：数量受库存限制，合计金额，未达起送价的店铺被剔除 */
	@Test
	@SuppressWarnings("unchecked")
	public void quickBuyFromHome() {
		// The stock of goods 3 is set to 1 before the app loads, so its quantity runs into the
		// stock limit.
		backend.find("goods", "id", "3").addProperty("store_nums", "1");
		MainActivity main = startAsBuyer();
		click(main, R.id.tv_fragment_homepage_new_product);
		ListView lv = home(main);
		// Row 0 and row 2 of the new-products list are 海南香蕉 and 海天生抽500ml.
		View banana = row(lv, 0), soy = row(lv, 2);
		click(banana.findViewById(R.id.iv_item_product_star_price_add));
		click(banana.findViewById(R.id.iv_item_product_star_price_add));
		click(soy.findViewById(R.id.iv_item_product_star_price_add));
		click(soy.findViewById(R.id.iv_item_product_star_price_add));
		assertEquals("￥23.30", text(main, R.id.tv_price));
		click(main, R.id.ll_now_gopay);
		// The confirm accepts dropping the shop that is below its minimum order.
		yes();
		Intent order = started(main, PlaceOrderActivity.class);
		ArrayList<ShopBean> shops = (ArrayList<ShopBean>) order.getSerializableExtra("shopList");
		// Only the shop that qualifies is passed on to the order screen.
		assertEquals(1, shops.size());
		assertEquals("粮油副食店", shops.get(0).getShopName());
		assertEquals(2, shops.get(0).getProductList().get(0).getCount());
		// 只买达到起送价的店铺：直接下单，回到首页后数量与合计清零
		click(banana.findViewById(R.id.iv_item_product_star_price_del));
		click(main, R.id.ll_now_gopay);
		assertNotNull(shadowOf(main).getNextStartedActivity().getSerializableExtra("shopList"));
		// Pause then resume stands in for coming back from the order screen. The quantities and
		// total must be reset on resume.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		settle();
		assertEquals("￥0.00", text(main, R.id.tv_price));
		// A freshly built row shows the adapter's reset quantity.
		assertEquals("0", text(row(lv, 2), R.id.tv_item_product_star_price_num));
	}

	/** 首页输入关键词点"搜索"，结果按关键词；点行打开该商品；选数量去结算 */
	@Test
	public void searchGoods() {
		MainActivity main = startApp();
		((TextView) main.findViewById(R.id.et_fragment_homepage_sosuo)).setText("苹果");
		SearchProductResultActivity search = open(main, R.id.tv_fragment_homepage_search);
		assertEquals("检索:苹果", text(search, R.id.tv_search_name));
		ListView lv = list(search, R.id.lv_search_result_content);
		assertEquals("[烟台苹果]", texts(lv, R.id.tv_item_homepage_product_name));
		// The position is passed raw, so any header row shifts which item it names.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
		// 选上一件服务器没给价格的商品（合计按 0 算），去结算也能打开确认订单
		backend.find("goods", "id", "3").addProperty("sell_price", "");
		((TextView) main.findViewById(R.id.et_fragment_homepage_sosuo)).setText("南");
		search = open(main, R.id.tv_fragment_homepage_search);
		lv = list(search, R.id.lv_search_result_content);
		// i % 2 alternates between rows 0 and 1, so each gets two taps.
		for (int i = 0; i < 4; i++) {
			click(row(lv, i % 2).findViewById(R.id.iv_item_product_star_price_add));
		}
		// 90.00 comes only from the priced row's quantity.
		assertEquals("￥90.00", text(search, R.id.tv_price));
		click(search, R.id.ll_now_gopay);
		PlaceOrderActivity order = next(search);
		// 90.00 of goods plus 9.00 for delivery gives 99.00.
		assertEquals("￥99.00", text(order, R.id.tv_place_order_total_money)); // 含配送费
	}

	/** 分类商品列表的排序与筛选（品牌、区域、价格） */
	@Test
	public void sortAndFilterCategoryGoods() {
		// Category 0 is 水果.
		ProductListActivity pl = category(startApp(), 0);
		int lv = R.id.lv_product_list_content;
		assertEquals("[赣南脐橙, 烟台苹果, 海南香蕉]", goods(pl, lv));
		click(pl, R.id.tv_product_list_sales_volume);
		assertEquals("[烟台苹果, 赣南脐橙, 海南香蕉]", goods(pl, lv));
		click(pl, R.id.tv_product_list_price);
		assertEquals("[海南香蕉, 赣南脐橙, 烟台苹果]", goods(pl, lv));
		// A second tap on price reverses the order of the first.
		click(pl, R.id.tv_product_list_price);
		assertEquals("[烟台苹果, 赣南脐橙, 海南香蕉]", goods(pl, lv));
		click(pl, R.id.tv_product_list_screen);
		// The filter opens a PopupWindow. Its grids are clicked with freshly built item views, and
		// performItemClick does not settle, so settle is called by hand.
		android.widget.GridView gv = (android.widget.GridView) pop(R.id.gv_pop_product_screen_brand);
		gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 1);
		settle();
		assertEquals("[烟台苹果, 海南香蕉]", goods(pl, lv));
		click(pl, R.id.tv_product_list_screen);
		gv = (android.widget.GridView) pop(R.id.gv_pop_product_screen_area);
		// Area 0 matches no fruit, so the list is empty.
		gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
		settle();
		assertEquals("[]", goods(pl, lv));
		click(pl, R.id.tv_product_list_screen);
		gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 1);
		settle();
		click(pl, R.id.tv_product_list_screen);
		((TextView) pop(R.id.et_pop_product_screen_price1)).setText("50");
		click(pop(R.id.tv_pop_product_screen_price_ensure));
		assertEquals("[烟台苹果]", goods(pl, lv));
	}

	/** 商品列表快速购买；重新排序后已选数量与合计一起清零 */
	@Test
	@SuppressWarnings("unchecked")
	public void quickBuyFromList() {
		ProductListActivity pl = category(startAsBuyer(), 0);
		ListView lv = list(pl, R.id.lv_product_list_content);
		// In the default order row 1 is 烟台苹果, which gives the 60.00 total.
		click(row(lv, 1).findViewById(R.id.iv_item_product_star_price_add));
		assertEquals("￥60.00", text(pl, R.id.tv_price));
		// Re-sorting clears the chosen quantities, so the total goes back to 0.00.
		click(pl, R.id.tv_product_list_sales_volume);
		assertEquals("￥0.00", text(pl, R.id.tv_price));
		// After the sales sort row 1 is 赣南脐橙; two taps give the count of 2 checked below.
		click(row(lv, 1).findViewById(R.id.iv_item_product_star_price_add));
		click(row(lv, 1).findViewById(R.id.iv_item_product_star_price_add));
		click(pl, R.id.ll_now_gopay);
		Intent order = shadowOf(pl).getNextStartedActivity();
		ArrayList<ShopBean> shops = (ArrayList<ShopBean>) order.getSerializableExtra("shopList");
		assertEquals("鲜果批发行", shops.get(0).getShopName());
		assertEquals("赣南脐橙", shops.get(0).getProductList().get(0).getName());
		assertEquals(2, shops.get(0).getProductList().get(0).getCount());
	}

	/** 分页：一页 10 条，上拉取下一页，取完后不能再上拉 */
	@Test
	public void pagingEnds() throws Exception {
		// Ten copies of goods 2, with ids 100 to 109, make 11 goods that match 苹果.
		for (int i = 0; i < 10; i++) {
			JsonObject g = backend.find("goods", "id", "2").deepCopy();
			g.addProperty("id", String.valueOf(100 + i));
			backend.table("goods").add(g);
		}
		MainActivity main = startApp();
		((TextView) main.findViewById(R.id.et_fragment_homepage_sosuo)).setText("苹果");
		SearchProductResultActivity search = open(main, R.id.iv_fragment_homepage_search);
		ListView lv = list(search, R.id.lv_search_result_content);
		// One adapter entry is not data, so the count is reduced by one. The first page holds 10
		// rows.
		assertEquals(10, lv.getAdapter().getCount() - 1);
		// The pull up loads the second page, which has one row.
		pull(search, R.id.lv_search_result_content, false);
		assertEquals(11, lv.getAdapter().getCount() - 1);
		// Once the last page is in, the mode falls back to pull-down only, so no more pull-ups are
		// possible.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START,
				((PullToRefreshBase<?>) search.findViewById(R.id.lv_search_result_content)).getMode());
	}

	/** 涨跌通知：涨价与降价两栏，点行打开商品 */
	@Test
	public void priceChanges() {
		MainActivity main = startApp();
		ChangeNoticeActivity notice = open(main, R.id.ll_fragment_homepage_change_notice);
		ListView lv = list(notice, R.id.lv_change_notice_content);
		assertEquals("[烟台苹果]", texts(lv, R.id.tv_item_change_notice_goods_name));
		assertEquals("[+5.00元]", texts(lv, R.id.tv_item_change_notice_increase_amount));
		click(notice, R.id.tv_change_notice_tab_drop);
		assertEquals("[福临门东北大米10kg]", texts(lv, R.id.tv_item_change_notice_goods_name));
		assertEquals("[-4.00元]", texts(lv, R.id.tv_item_change_notice_increase_amount));
		// Row click without settle; the launch is read right away.
		row(lv, 0).performClick();
		assertEquals("5", shadowOf(notice).getNextStartedActivity().getStringExtra("id"));
		// 返回时回到涨幅栏重新加载；回复到达前点跌幅栏，仍显示跌幅
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(notice);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(notice);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(notice);
		// The drop tab is chosen before settle, so before the reload's reply arrives. That late
		// reply must not replace the drop list.
		notice.findViewById(R.id.tv_change_notice_tab_drop).performClick();
		settle();
		assertEquals("[福临门东北大米10kg]", texts(lv, R.id.tv_item_change_notice_goods_name));
	}

	/** 品牌馆按分类列出品牌，点标志进入卖该品牌的店；返回后列表不重复 */
	@Test
	public void brandHall() {
		MainActivity main = startApp();
		BrandActivity brand = open(main, R.id.ll_fragment_homepage_brand);
		ListView lv = list(brand, R.id.lv_brand_content);
		assertEquals("[水果, 粮油, 调味品]", texts(lv, R.id.tv_item_brand_type));
		assertEquals("[佳农, 金龙鱼, 海天]", texts(lv, R.id.tv_item_brand_brand1));
		// The first brand logo in row 0 (佳农) opens shop 1.
		click(row(lv, 0).findViewById(R.id.iv_item_brand_brand1));
		Intent shop = started(brand, OthersShopActivity.class);
		assertEquals("1", shop.getStringExtra("shopids"));
		// Pause then resume: reloading must not append a second copy of the rows.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(brand);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(brand);
		settle();
		assertEquals("[水果, 粮油, 调味品]", texts(lv, R.id.tv_item_brand_type));
	}

	/** 品牌分类的"更多"列出全部品牌，点品牌进入该品牌的商品 */
	@Test
	public void brandGroupList() {
		MainActivity main = startApp();
		BrandActivity brand = open(main, R.id.ll_fragment_homepage_brand);
		// The "more" link on row 0 opens the full 水果 brand list.
		click(row(list(brand, R.id.lv_brand_content), 0).findViewById(R.id.tv_item_brand_more));
		BrandListActivity brands = next(brand);
		assertEquals("水果", text(brands, R.id.tv_layout_title));
		ListView lv = list(brands, R.id.lv_brand_list_content);
		assertEquals("[佳农, 都乐]", texts(lv, R.id.tv_item_brand_all_name));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		ProductListActivity pl = next(brands);
		assertEquals("[烟台苹果, 海南香蕉]", goods(pl, R.id.lv_product_list_content));
	}

	/** 采购大厅列出商家，点行进店；搜索商家，收藏 */
	@Test
	public void sellerHallAndSearch() {
		MainActivity main = startAsBuyer();
		ShopListActivity hall = open(main, R.id.ll_fragment_homepage_procurement_hall);
		ListView lv = list(hall, R.id.lv_shop_list_content);
		assertEquals("[漳州特产行, 粮油副食店, 鲜果批发行]", texts(lv, R.id.tv_item_homepage_merchant_name));
		// Position 2 passed raw opens shop 2.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals("2", shadowOf(hall).getNextStartedActivity().getStringExtra("shopids"));
		((TextView) hall.findViewById(R.id.et_shop_list_search)).setText("粮油");
		SearchShopResultActivity search = open(hall, R.id.iv_shop_list_search);
		lv = list(search, R.id.lv_search_result_content);
		assertEquals("[粮油副食店]", texts(lv, R.id.tv_item_homepage_merchant_name));
		// Favouriting from the search results stores seller 2 for user 1.
		click(row(lv, 0).findViewById(R.id.iv_item_homepage_merchant_collect));
		assertEquals("2", backend.find("favorite_sellers", "user_id", "1").get("seller_id").getAsString());
		click(row(lv, 0).findViewById(R.id.ll_homepage_merchant));
		assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("shopids"));
	}

	/** 商家列表第一次加载失败后仍可下拉重试 */
	@Test
	public void sellerListsCanPullAgainAfterAFailedLoad() {
		// Every seller-list request throws on the backend, so the first load of each list fails.
		backend.on("get_SellerList", r -> {
			throw new RuntimeException("服务器出错");
		});
		MainActivity main = startApp();
		ShopListActivity hall = open(main, R.id.ll_fragment_homepage_procurement_hall);
		// After the failed load the list can still be pulled down to retry; the search screen must
		// allow the same.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START,
				((PullToRefreshBase<?>) hall.findViewById(R.id.lv_shop_list_content)).getMode());
		((TextView) hall.findViewById(R.id.et_shop_list_search)).setText("粮油");
		SearchShopResultActivity search = open(hall, R.id.iv_shop_list_search);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START,
				((PullToRefreshBase<?>) search.findViewById(R.id.lv_search_result_content)).getMode());
	}
}
