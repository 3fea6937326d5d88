/*
 * Robolectric tests of the buyer's order screens for the seeded user 1: the tabbed order list, its
 * badges, and the cancel, urge, confirm-receipt and delete actions, plus order detail, reviews,
 * refund requests with a photo, the refund list and detail, and shipment tracking. Each test opens
 * a screen from the mine fragment and clicks through it, then checks backend rows and the rows the
 * lists show. The helpers find the list on the current pager page, read order numbers off its rows
 * and look rows up by order number. The last test reuses one row view across every order state to
 * check the buttons are reset on recycle.
 */
package com.velnono.shengduoduo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.homepage.CommentActivity;
import com.velnono.shengduoduo.activity.homepage.OrderDetailActivity;
import com.velnono.shengduoduo.activity.homepage.OthersShopActivity;
import com.velnono.shengduoduo.activity.mine.ApplyrefundActivity;
import com.velnono.shengduoduo.activity.mine.EMSActivity;
import com.velnono.shengduoduo.activity.mine.MyOrderActivity;
import com.velnono.shengduoduo.activity.mine.RefundActivity;
import com.velnono.shengduoduo.activity.mine.RefundDetailActivity;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 我的订单、退款、评价与物流 */
public class MyOrderTest extends AppTestBase {

	// ---------- 帮手 ----------

	/** 我的 → 某个订单入口（查看全部订单 / 待付款 / …） */
	private MyOrderActivity orders(int entry) {
		// Logs in as user 1 and clicks the given mine entry; next returns the order screen that
		// click opened.
		MainActivity main = mine("13800000001");
		click(main, entry);
		return next(main);
	}

	/** 订单页当前页签的列表 */
	private ListView list(MyOrderActivity a) {
		int pos = ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_my_order_content)).getCurrentItem();
		// The tag has the form FragmentPagerAdapter gives its pages, with the pager position as
		// the item id, so this finds the fragment of the tab now showing.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_my_order_content + ":" + pos);
		// The pull-to-refresh wrapper holds the real ListView that rows and row read.
		return ((ChiPullToRefreshListView) f.getView().findViewById(R.id.lv_fragment_my_order)).getRefreshableView();
	}

	/** 列表里各行的订单号 */
	private java.util.List<String> nos(ListView lv) {
		java.util.List<String> list = new java.util.ArrayList<String>();
		for (int i = 0; i < rows(lv); i++) {
			// Drops the 订单号： label so entries can be compared with the backend's order numbers.
			list.add(text(row(lv, i), R.id.tv_item_my_order_order_number).replace("订单号：", ""));
		}
		return list;
	}

	private View rowOf(ListView lv, String no) {
		int i = nos(lv).indexOf(no);
		// Using the order number as the assertion message names which order was missing when the
		// lookup fails.
		assertTrue(no, i >= 0);
		return row(lv, i);
	}

	private JsonObject order(String id) {
		return backend.find("orders", "id", id);
	}

	// ---------- 各项功能 ----------

	@Test
	public void listsOrdersByState() {
		MyOrderActivity a = orders(R.id.tv_fragment_mine_look_all_order);
		ListView all = list(a);
		int mine = 0;
		// The all-orders tab must show every order row whose user_id is 1, whatever its state.
		for (JsonObject o : backend.rows("orders")) {
			mine += "1".equals(Backend.str(o, "user_id")) ? 1 : 0;
		}
		assertEquals(mine, rows(all));
		assertEquals("鲜果批发行", text(rowOf(all, "20261210100001"), R.id.tv_item_my_order_shop_name));
		int[] tabs = {R.id.tv_my_order_waiting_payment, R.id.tv_my_order_waiting_delivery,
				R.id.tv_my_order_waiting_receive, R.id.tv_my_order_waiting_comment};
		// nos[j] is the order that belongs to tabs[j], so each tab must show only its own order,
		// e.g. the waiting-delivery tab (i = 1) lists only 20261209100002.
		String[] nos = {"20261210100001", "20261209100002", "20261208100003", "20261205100004"};
		for (int i = 0; i < 4; i++) {
			click(a, tabs[i]);
			java.util.List<String> shown = nos(list(a));
			for (int j = 0; j < 4; j++) {
				assertEquals(nos[j], i == j, shown.contains(nos[j]));
			}
		}
	}

	@Test
	public void mineShowsOrderBadges() {
		MainActivity main = mine("13800000001");
		for (int id : new int[] {R.id.tv_fragment_mine_waiting_payment_unread,
				R.id.tv_fragment_mine_waiting_receive_unread, R.id.tv_fragment_mine_waiting_comment_unread}) {
			// Three badges each show a count of 1; for waiting-delivery only its visibility is
			// checked.
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
			assertEquals("1", text(main, id));
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_fragment_mine_waiting_delivery_unread).getVisibility());
	}

	@Test
	public void cancelUnpaidOrderReturnsStock() {
		MyOrderActivity a = orders(R.id.tv_fragment_mine_waiting_payment);
		// On an unpaid row the left button cancels; the order moves to status 3, goods 1 stock
		// goes back to 102, and the list drops the row.
		click(rowOf(list(a), "20261210100001").findViewById(R.id.tv_item_my_order_option1));
		yes();
		assertEquals("订单已取消", toast());
		assertEquals("3", Backend.str(order("1"), "status"));
		assertEquals("102", Backend.str(backend.find("goods", "id", "1"), "store_nums"));
		assertFalse(nos(list(a)).contains("20261210100001"));
	}

	@Test
	public void urgeSellerToShip() {
		MyOrderActivity a = orders(R.id.tv_fragment_mine_waiting_delivery);
		View r = rowOf(list(a), "20261209100002");
		assertEquals("催发货", text(r, R.id.tv_item_my_order_option2));
		click(r.findViewById(R.id.tv_item_my_order_option2));
		yes();
		assertEquals("已提醒卖家发货", toast());
		// The right button on a waiting-delivery row urges shipping and raises urge_count to 1.
		assertEquals("1", Backend.str(order("2"), "urge_count"));
	}

	@Test
	public void confirmReceiptMovesToReview() {
		MainActivity main = mine("13800000001");
		// open keeps main so the waiting-comment entry can be clicked on it afterwards.
		MyOrderActivity a = open(main, R.id.tv_fragment_mine_waiting_receive);
		click(rowOf(list(a), "20261208100003").findViewById(R.id.tv_item_my_order_option2));
		yes();
		assertEquals("已确认收货", toast());
		// Confirming receipt sets status 5, so the order leaves this tab and appears under
		// waiting-comment.
		assertEquals("5", Backend.str(order("3"), "status"));
		assertFalse(nos(list(a)).contains("20261208100003"));
		click(main, R.id.tv_fragment_mine_waiting_comment);
		assertTrue(nos(list((MyOrderActivity) next(main))).contains("20261208100003"));
	}

	@Test
	public void deleteCancelledOrder() {
		MyOrderActivity a = orders(R.id.tv_fragment_mine_look_all_order);
		View r = rowOf(list(a), "20261203100005");
		assertEquals("已取消", text(r, R.id.tv_item_my_order_state));
		click(r.findViewById(R.id.tv_item_my_order_option1));
		yes();
		assertEquals("订单已删除", toast());
		// Deleting a cancelled order only sets user_del; the row stays in the backend.
		assertEquals("1", Backend.str(order("5"), "user_del"));
		assertFalse(nos(list(a)).contains("20261203100005"));
	}

	/** 我的 → 待发货 → 申请退款 → 订单详情 */
	private OrderDetailActivity detailOfUnsent() {
		MyOrderActivity a = orders(R.id.tv_fragment_mine_waiting_delivery);
		// The left button of the waiting-delivery row, labelled 申请退款, opens the order detail
		// rather than a refund form.
		click(rowOf(list(a), "20261209100002").findViewById(R.id.tv_item_my_order_option1));
		return next(a);
	}

	@Test
	public void orderDetailShowsOrder() {
		OrderDetailActivity d = detailOfUnsent();
		assertEquals("待发货", text(d, R.id.tv_order_detail_state));
		assertEquals("订单金额(含运费)：￥97.70", text(d, R.id.tv_order_detail_title_price));
		assertEquals("收货人：张三", text(d, R.id.tv_order_detail_receive_name));
		assertEquals("收货地址：福建省厦门市思明区软件园二期观日路1号", text(d, R.id.tv_order_detail_receive_address));
		assertEquals("粮油副食店", text(d, R.id.tv_order_detail_shop_name));
		assertEquals("订  单  号 ：20261209100002", text(d, R.id.tv_order_detail_order_num));
		ListView goods = (ListView) d.findViewById(R.id.lv_order_detail_product);
		// Position 1 of the goods list is the 海天生抽 line: 9.90 a bottle times 3, which is the 29.70
		// the refund test expects.
		View g = goods.getAdapter().getView(1, null, goods);
		assertEquals("海天生抽500ml", text(g, R.id.tv_item_order_product_name));
		assertEquals("瓶/9.90元", text(g, R.id.tv_item_order_product_price));
		assertEquals("x3", text(g, R.id.tv_item_order_product_number));
		assertEquals(View.VISIBLE, g.findViewById(R.id.tv_order_detail_option_refund).getVisibility());
		assertEquals("催发货", text(d, R.id.tv_order_detail_option_left));
	}

	@Test
	public void orderAgainOpensTheShop() {
		OrderDetailActivity d = detailOfUnsent();
		assertEquals("再来一单", text(d, R.id.tv_order_detail_option_right));
		click(d, R.id.tv_order_detail_option_right);
		// Order again starts the shop of this order's seller, passed as the shopids extra.
		Intent i = started(d, OthersShopActivity.class);
		assertEquals("2", i.getStringExtra("shopids"));
	}

	@Test
	public void reviewCompletedOrder() throws Exception {
		MyOrderActivity a = orders(R.id.tv_fragment_mine_waiting_comment);
		click(rowOf(list(a), "20261205100004").findViewById(R.id.tv_item_my_order_option2));
		CommentActivity c = next(a);
		assertEquals("鲜果批发行", text(c, R.id.tv_comment_shop_name));
		((RatingBar) c.findViewById(R.id.rb_comment_ratio)).setRating(4);
		((RatingBar) c.findViewById(R.id.rb_comment_satisfaction)).setRating(5);
		((TextView) c.findViewById(R.id.et_comment_content)).setText("香蕉新鲜");
		click(c, R.id.tv_comment_submit);
		assertEquals("评价成功", toast());
		assertTrue(c.isFinishing());
		// Submitting the review sets is_common to 0, and the comment fetched straight from the
		// backend stores the rating of 4 as point.
		assertEquals("0", Backend.str(order("4"), "is_common"));
		JsonObject list = post("get_GoodsComment", "goods_id", "3", "page", "1");
		JsonObject first = list.getAsJsonObject("result").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("香蕉新鲜", Backend.str(first, "contents"));
		assertEquals("4", Backend.str(first, "point"));
	}

	@Test
	public void applyForRefundWithPhoto() throws Exception {
		OrderDetailActivity d = detailOfUnsent();
		ListView goods = (ListView) d.findViewById(R.id.lv_order_detail_product);
		click(goods.getAdapter().getView(1, null, goods).findViewById(R.id.tv_order_detail_option_refund));
		ApplyrefundActivity f = next(d);
		assertEquals("29.70", text(f, R.id.tv_applyrefund_price));
		int[] options = {R.id.ll_applyrefund_one, R.id.ll_applyrefund_two, R.id.ll_applyrefund_three};
		for (int i = 0; i < 3; i++) {
			click(f, options[i]);
			((ListView) pop(R.id.pop_edit_product_branklist)).performItemClick(null, i == 2 ? 1 : 0, 0);
		}
		assertEquals("商品与描述不符", text(f, R.id.tv_applyrefund_three));
		((TextView) f.findViewById(R.id.et_applyrefund_text)).setText("瓶子漏了");
		// 从相册选一张照片
		click(f, R.id.activity_apply_refund_img_add);
		click(pop(R.id.tv_pop_upload_picture_album));
		pickImage(f);
		assertEquals(View.VISIBLE, f.findViewById(R.id.activity_apply_refund_img_1).getVisibility());
		click(f, R.id.activity_apply_refund_tv_commit);
		assertEquals("退款申请已提交", toast());
		JsonObject refund = backend.find("refunds", "id", "2");
		// The refund is recorded against goods 6 with cause "2".
		assertEquals("6", Backend.str(refund, "goods_id"));
		assertEquals("2", Backend.str(refund, "cause"));
		String img = Backend.str(refund, "imgs");
		assertTrue(img.startsWith("upload/"));
		// Fetches the stored image from the local backend, whose port is read from the
		// http.proxyPort property; a 200 shows the file itself was saved, not only its path.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/" + img)
				.openConnection();
		assertEquals(200, c.getResponseCode());
	}

	/** 我的 → 退款/售后 */
	private RefundActivity refunds() {
		MainActivity main = mine("13800000001");
		click(main, R.id.tv_fragment_mine_refund_service);
		return next(main);
	}

	@Test
	public void listMyRefunds() {
		// 商品名带英文引号，规格解析不出时这一条照样列出
		backend.find("refunds", "id", "1").addProperty("name", "农夫山泉\"天然水\"");
		RefundActivity a = refunds();
		ListView lv = list(a, R.id.lv_fragment_my_order);
		assertEquals(1, rows(lv));
		View r = row(lv, 0);
		assertEquals("鲜果批发行", text(r, R.id.tv_item_my_order_shop_name));
		assertEquals("退款失败", text(r, R.id.tv_item_my_order_state));

		// 下拉刷新失败后还能再下拉
		backend.on("get_UserRefundsList", q -> Backend.fail("服务器忙"));
		// The first load plus two failing pulls make three requests, so a failed refresh must
		// leave the list able to refresh again.
		pull(a.findViewById(R.id.lv_fragment_my_order), 0, 300);
		pull(a.findViewById(R.id.lv_fragment_my_order), 0, 300);
		assertEquals(3, backend.log.stream().filter(l -> l.startsWith("get_UserRefundsList")).count());
	}

	/** 我的 → 退款/售后 → 第一条 */
	private RefundDetailActivity refundDetail() {
		RefundActivity a = refunds();
		ListView lv = list(a, R.id.lv_fragment_my_order);
		click(row(lv, 0));
		return next(a);
	}

	@Test
	public void refundDetailShowsRefund() {
		// 9.90 times 3 goods gives the 29.70 shown as the refund amount.
		backend.find("refunds", "id", "1").addProperty("real_price", "9.90");
		backend.find("refunds", "id", "1").addProperty("goods_nums", "3");
		RefundDetailActivity d = refundDetail();
		assertEquals("退款失败", text(d, R.id.tv_refund_detail_state));
		assertEquals("29.70", text(d, R.id.tv_refund_detail_money_refund));
		assertEquals("其他", text(d, R.id.tv_refund_detail_reason));
		assertEquals("20261208100003", text(d, R.id.tv_refund_detail_order_number));
	}

	@Test
	public void trackShipment() {
		RefundDetailActivity d = refundDetail();
		EMSActivity e = open(d, R.id.btn_refund_detail_look_btn);
		assertEquals("顺丰速运", text(e, R.id.tv_express_name));
		assertEquals("物流单号：SF1000000003", text(e, R.id.tv_express_no));
		ListView lv = (ListView) e.findViewById(R.id.lv_express_content);
		// Three trace entries; the third row, index 2, is 快件派送中.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("快件派送中", text(lv.getAdapter().getView(2, null, lv), R.id.activity_ems_listview_tv_title));
	}

	// ---------- 规则 ----------

	@Test
	public void buttonsFollowOrderState() {
		ListView all = list(orders(R.id.tv_fragment_mine_look_all_order));
		String[] nos = {"20261210100001", "20261209100002", "20261208100003", "20261205100004", "20261203100005"};
		// Each row lists state text, left button text (null meaning hidden) and right button text,
		// in the same order as nos.
		String[][] expected = {{"等待付款", "取消订单", "去付款"}, {"等待发货", "申请退款", "催发货"}, {"已发货", null, "确认收货"},
				{"已完成", "删除订单", "去评价"}, {"已取消", "删除订单", "查看订单"}};
		View shipped = rowOf(all, nos[2]);
		for (int i = 0; i < 5; i++) {
			// 滚动时复用"已发货"那一行
			View r = all.getAdapter().getView(nos(all).indexOf(nos[i]) + 1, shipped, all);
			assertEquals(expected[i][0], text(r, R.id.tv_item_my_order_state));
			TextView left = (TextView) r.findViewById(R.id.tv_item_my_order_option1);
			assertEquals(expected[i][1] == null ? View.GONE : View.VISIBLE, left.getVisibility());
			if (expected[i][1] != null) {
				assertEquals(expected[i][1], left.getText().toString());
			}
			assertEquals(expected[i][2], text(r, R.id.tv_item_my_order_option2));
		}
	}
}
