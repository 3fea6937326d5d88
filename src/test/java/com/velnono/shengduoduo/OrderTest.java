/*
 * Drives the buyer's checkout path end to end against the in-memory backend. checkout adds
 * products from the home page's new-products list and opens order confirmation, submit creates the
 * order and opens payment, and pay or payBalance completes it. Each test then reads rows back
 * through newOrders, order and balance, so the assertions cover both what the screens show and
 * what the backend stored. Amounts follow one pattern: goods total, minus the best promotion
 * reached, plus per-shop freight. Status 1 is checked right after submit and status 2 after a
 * successful payment.
 */
package com.velnono.shengduoduo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.homepage.PaymentActivity;
import com.velnono.shengduoduo.activity.homepage.PlaceOrderActivity;
import com.velnono.shengduoduo.activity.mine.MyOrderActivity;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 确认订单与付款 */
public class OrderTest extends AppTestBase {

	/**
	 * Home activity of the current test, assigned by checkout or by payOneOrderFromTheOrderList.
	 */
	private MainActivity main;

	/** 买家登录（回到首页），点“新品”，按名字点 +，点结算，到确认订单 */
	private PlaceOrderActivity checkout(Object... nameAndCount) {
		// Arguments come in pairs of product name and Integer count, so an odd length or a
		// non-Integer count fails with an index or cast exception; ("A", 1, "B", 1) clicks + once
		// on each of two rows before settling.
		main = startAsBuyer();
		click(main, R.id.tv_fragment_homepage_new_product);
		ListView lv = (ListView) main.findViewById(R.id.lv_fragment_homepage_content);
		for (int k = 0; k < nameAndCount.length; k += 2) {
			// A fresh row view is built with no convertView; the test relies on its + button
			// updating the selection that the settle button reads, not only this view.
			View row = lv.getAdapter().getView(indexOf(lv, R.id.tv_item_product_star_name, (String) nameAndCount[k]), null, lv);
			for (int i = 0; i < (Integer) nameAndCount[k + 1]; i++) {
				row.findViewById(R.id.iv_item_product_star_price_add).performClick();
			}
		}
		click(main, R.id.ll_now_gopay);
		// next is relied on to return the confirmation activity that the settle button started.
		return next(main);
	}

	/** 列表里以某个文字结尾的那一行的位置 */
	private int indexOf(ListView lv, int id, String text) {
		// Builds each row view in turn and returns the first whose text ends with the given text,
		// so a label with a prefix still matches a bare value such as an order number.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(id);
			if (t != null && t.getText().toString().endsWith(text)) {
				return i;
			}
		}
		// No match fails the test instead of returning -1.
		throw new AssertionError("没有 " + text);
	}

	/** 确认订单里第一个店铺那一行 */
	private View shopRow(PlaceOrderActivity po) {
		ListView lv = (ListView) po.findViewById(R.id.lv_place_order_shop);
		// Only position 0 is read, so callers expect the goods of interest in the first shop.
		return lv.getAdapter().getView(0, null, lv);
	}

	/** 第一个店铺的第一件商品的 +/- */
	private void changeCount(PlaceOrderActivity po, int buttonId) {
		ListView lv = (ListView) shopRow(po).findViewById(R.id.lv_item_order_shop_product);
		// Position 0 of the shop's nested product list; buttonId picks the + or − icon.
		click(lv.getAdapter().getView(0, null, lv).findViewById(buttonId));
	}

	private PaymentActivity submit(PlaceOrderActivity po) {
		// Pressing the pay button posts the order; the payment activity it starts is returned.
		click(po, R.id.tv_place_order_payment);
		return next(po);
	}

	/** 选支付方式，点支付 */
	private void pay(PaymentActivity pa, int wayId) {
		click(pa, wayId);
		click(pa, R.id.tv_payment_pay);
	}

	/** 余额支付：支付密码对话框里输入密码，点确定 */
	private void payBalance(PaymentActivity pa, String pwd) {
		pay(pa, R.id.tv_payment_account);
		// Relies on the password dialog being the most recent one shown after balance payment was
		// chosen.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_dialog_payment_pwd)).setText(pwd);
		click(d.findViewById(R.id.btn_dialog_payment_pwd_yes));
	}

	/** 刚下的子订单（有总订单的） */
	private List<JsonObject> newOrders() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : backend.rows("orders")) {
			// Only rows with a non-empty boss_id are kept, which are sub-orders under a parent
			// order; rows without one are skipped.
			if (!str(o, "boss_id").isEmpty()) {
				list.add(o);
			}
		}
		return list;
	}

	private JsonObject order() {
		// Asserts exactly one such order exists, then scans again to return it.
		assertEquals(1, newOrders().size());
		return newOrders().get(0);
	}

	private String balance() {
		// Balance of user id 1 as the backend's string, e.g. "500.00" in tests where nothing was
		// paid from it.
		return str(backend.find("users", "id", "1"), "balance");
	}

	@Test
	public void confirmOrderAndPayFromBalance() {
		// 3 crates at 45 each make 135, which reaches the 100 threshold.
		PlaceOrderActivity po = checkout("赣南脐橙", 3);
		assertEquals("收货人：张三", text(po, R.id.tv_place_order_receive_name));
		View shop = shopRow(po);
		assertEquals("鲜果批发行", text(shop, R.id.tv_item_order_shop_shop_name));
		assertEquals("商家配送", text(shop, R.id.tv_item_order_shop_delivery_way));
		// 135 元满 100 减 10；15 公斤：首重 5 公斤 5 元，续重每 5 公斤 2 元
		assertEquals("￥9.0", text(shop, R.id.tv_item_order_shop_delivery_cost));
		// 135 − 10 = 125, plus 9 freight, gives 134.
		assertEquals("￥134.00", text(po, R.id.tv_place_order_total_money));
		TextView message = (TextView) shop.findViewById(R.id.et_item_order_shop_message);
		// A touch-down on the message field precedes typing, as a tap would.
		message.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		message.setText("放门口");
		((TextView) po.findViewById(R.id.et_place_order_company_title)).setText("厦门某公司");

		PaymentActivity pa = submit(po);
		// The payment screen shows the same 134 without two fixed decimals.
		assertEquals("134.0", text(pa, R.id.tv_payment_money));
		JsonObject o = order();
		assertEquals("1", str(o, "status"));
		// real_amount is the goods after promotion (135 − 10); the 9 of freight is stored
		// separately.
		assertEquals("125.00", str(o, "real_amount"));
		assertEquals("9.00", str(o, "real_freight"));
		assertEquals("放门口", str(o, "message"));
		assertEquals("厦门某公司", str(o, "tax_title"));
		// Three crates leave stock at submit time, before any payment, leaving 97.
		assertEquals("97", str(backend.find("goods", "id", "1"), "store_nums"));

		payBalance(pa, "123456");
		assertEquals("支付成功", toast());
		assertTrue(pa.isFinishing());
		assertEquals("2", str(order(), "status"));
		// 500 − 134 = 366 is left in the balance.
		assertEquals("366.00", balance());
	}

	@Test
	public void payOneOrderFromTheOrderList() {
		// Logs in through the mine tab and opens the list of orders waiting for payment.
		main = mine("13800000001");
		MyOrderActivity orders = open(main, R.id.tv_fragment_mine_waiting_payment);
		Fragment f = orders.getSupportFragmentManager().getFragments().get(0);
		ListView lv = ((ChiPullToRefreshListView) f.getView().findViewById(R.id.lv_fragment_my_order)).getRefreshableView();
		// The row is found by the order number it shows; its second option opens payment for that
		// single order.
		int i = indexOf(lv, R.id.tv_item_my_order_order_number, "20261210100001");
		click(lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_item_my_order_option2));
		PaymentActivity pa = next(orders);
		assertEquals("95.0", text(pa, R.id.tv_payment_money));
		payBalance(pa, "123456");
		assertTrue(pa.isFinishing());
		assertEquals("2", str(backend.find("orders", "id", "1"), "status"));
		// 500 − 95 = 405.
		assertEquals("405.00", balance());
	}

	@Test
	public void chooseAnotherAddress() {
		PlaceOrderActivity po = checkout("烟台苹果", 1);
		click(po, R.id.ll_place_order_receive_info);
		// The started intent is peeked before next consumes it, because receiveResult needs that
		// same request to route the result back.
		Intent pick = shadowOf(po).peekNextStartedActivityForResult().intent;
		Activity addresses = next(po);
		ListView lv = (ListView) addresses.findViewById(R.id.lv_my_address_content);
		int i = indexOf(lv, R.id.tv_item_my_address_name, "张三单位");
		// Picking an address row finishes the picker; its result code and intent are then
		// delivered by hand to the confirmation page.
		lv.performItemClick(null, i, i);
		assertTrue(addresses.isFinishing());
		shadowOf(po).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("收货人：张三单位", text(po, R.id.tv_place_order_receive_name));
		assertEquals("湖里区枋湖北二路8号", text(po, R.id.tv_place_order_receive_address2));

		submit(po);
		// The submitted order stores the picked address rather than the default one.
		assertEquals("张三单位", str(order(), "accept_name"));
		assertEquals("湖里区", str(order(), "area_name"));
	}

	@Test
	public void payTwoShopsWithAlipay() {
		PlaceOrderActivity po = checkout("烟台苹果", 1, "海天生抽500ml", 1);
		// 60 元加运费 7 元；9.90 元免运费
		assertEquals("￥76.90", text(po, R.id.tv_place_order_total_money));
		PaymentActivity pa = submit(po);
		// Arms the next Alipay call to succeed; cancelledAlipayOrWechatLeavesTheOrderUnpaid skips
		// this and the payment fails.
		PayTask.payNext();
		pay(pa, R.id.tv_payment_alipay);
		assertEquals("支付成功", toast());
		assertTrue(pa.isFinishing());
		// One sub-order per shop, both marked paid by a single payment.
		assertEquals(2, newOrders().size());
		for (JsonObject o : newOrders()) {
			assertEquals("2", str(o, "status"));
		}
		// Balance is untouched because the money went through Alipay.
		assertEquals("500.00", balance());
	}

	@Test
	public void payWithWechatTheWholeAmount() {
		// 13 × 9.90 = 128.70 元，不能截成 12869 分
		PaymentActivity pa = submit(checkout("海天生抽500ml", 13));
		// Arms the next WeChat payment to succeed, as PayTask.payNext does for Alipay.
		WXAPIFactory.payNext();
		pay(pa, R.id.tv_payment_wechat);
		// The result activity started by the WeChat flow finishes itself, then the payment page
		// finishes too.
		Activity result = next(pa);
		assertTrue(result.isFinishing());
		assertEquals("支付成功", toast());
		assertTrue(pa.isFinishing());
		assertEquals("2", str(order(), "status"));
	}

	@Test
	public void cancelledAlipayOrWechatLeavesTheOrderUnpaid() {
		PaymentActivity pa = submit(checkout("烟台苹果", 1));
		pay(pa, R.id.tv_payment_alipay);
		assertEquals("支付失败", toast());
		// Clears recorded toasts: both failures show the same text, so without this the second
		// check could pass on the first toast.
		ShadowToast.reset();
		pay(pa, R.id.tv_payment_wechat);
		next(pa);
		assertEquals("支付失败", toast());
		assertFalse(pa.isFinishing());
		// Neither failed attempt moves the order past status 1.
		assertEquals("1", str(order(), "status"));
	}

	@Test
	public void wrongPayPasswordOrShortBalanceIsRefused() {
		// 12 箱 540 元，满 200 减 25，加运费，超过余额 500 元
		PaymentActivity pa = submit(checkout("赣南脐橙", 12));
		// The wrong password is refused first; the correct one then fails on the amount (540 − 25
		// + freight).
		payBalance(pa, "654321");
		assertEquals("支付密码错误", toast());
		payBalance(pa, "123456");
		assertEquals("余额不足", toast());
		assertFalse(pa.isFinishing());
		assertEquals("1", str(order(), "status"));
		// Neither refusal touched the balance.
		assertEquals("500.00", balance());
	}

	@Test
	public void freightByWeightAndTheBestPromotion() {
		PlaceOrderActivity po = checkout("赣南脐橙", 5);
		// 225 元：满 100 减 10、满 150 减 15、满 200 减 25 都够，取减得最多的
		click(shopRow(po).findViewById(R.id.ll_item_order_shop_delivery_way));
		((ListView) pop(R.id.lv_pop_delivery_content)).performItemClick(null, 1, 1);
		// Lets the recalculation after picking the second delivery option finish before the
		// freight is read.
		settle();
		// 快递：25 公斤，首重 1 公斤 10 元，续重每公斤 3 元
		assertEquals("￥82.0", text(shopRow(po), R.id.tv_item_order_shop_delivery_cost));
		// 225 − 25 + 82 = 282.
		assertEquals("￥282.00", text(po, R.id.tv_place_order_total_money));
		submit(po);
		JsonObject o = order();
		assertEquals("25.00", str(o, "promotions"));
		assertEquals("200.00", str(o, "real_amount"));
		assertEquals("82.00", str(o, "real_freight"));
		// Position 1 in the delivery popup is stored as delivery_id 2.
		assertEquals("2", str(o, "delivery_id"));
	}

	@Test
	public void loweredBelowThePromotionSendsNoStalePromotion() {
		PlaceOrderActivity po = checkout("赣南脐橙", 3);
		// Drops one crate, 3 → 2: 90 of goods plus 7 freight (5 + 2 for the second 5 kg).
		changeCount(po, R.id.iv_item_product_price_del);
		// 2 箱 90 元，不够满 100：不再带着刚才的优惠
		assertEquals("￥97.00", text(po, R.id.tv_place_order_total_money));
		submit(po);
		// The last logged request must be the add_Order post, and it must carry active_id 0, not
		// the promotion chosen while the count was 3.
		String posted = backend.log.get(backend.log.size() - 1);
		assertTrue(posted, posted.startsWith("add_Order") && posted.contains("\"active_id\":0"));
		assertEquals("0.00", str(order(), "promotions"));
	}

	@Test
	public void shopUnderItsMinimumIsStillListedToAdjust() {
		// 商家把起送价设成 134.50：3 箱 135 元在首页够了，减 10 元加运费 9 元后的 134 元不够
		backend.find("sellers", "id", "1").addProperty("deliver_min_price", "134.50");
		PlaceOrderActivity po = checkout("赣南脐橙", 3);
		// The confirmation page still opens with the shop listed and only warns by toast.
		assertEquals("您有商品未达到最低配送价，无法下单哦", toast());
		changeCount(po, R.id.iv_item_product_price_add);
		// 4 箱 180 元减 15，运费 11 元
		assertEquals("￥176.00", text(po, R.id.tv_place_order_total_money));
		// 再减回 3 箱：又不够，合计与店铺金额不留着 176 元
		changeCount(po, R.id.iv_item_product_price_del);
		// While the shop is under its minimum, the grand total shows 0.00 but the shop row keeps
		// its own 134.00 (125 + 9).
		assertEquals("￥0.00", text(po, R.id.tv_place_order_total_money));
		assertEquals("￥134.00", text(shopRow(po), R.id.tv_item_order_shop_total_amount));
		changeCount(po, R.id.iv_item_product_price_add);
		// Back at 4 crates the order goes through with order_amount 176 (180 − 15 + 11).
		submit(po);
		assertEquals("176.00", str(order(), "order_amount"));
	}

	@Test
	public void shopWithoutDeliveryOptions() {
		// Removes every delivery row of seller 2, the shop of the product checked out below.
		for (JsonObject d : backend.rows("deliveries")) {
			if ("2".equals(str(d, "seller_id"))) {
				backend.table("deliveries").remove(d);
			}
		}
		PlaceOrderActivity po = checkout("金龙鱼调和油5L", 1);
		click(shopRow(po).findViewById(R.id.ll_item_order_shop_delivery_way));
		// With no options the popup list is empty, and closing it leaves no delivery chosen.
		assertEquals(0, ((ListView) pop(R.id.lv_pop_delivery_content)).getAdapter().getCount());
		click(pop(R.id.tv_pop_delivery_close));
		// 订单照常提交，由服务器说明原因
		click(po, R.id.tv_place_order_payment);
		// The order is still sent, and the toast carries the backend's refusal.
		assertEquals("请选择配送方式", toast());
	}

	@Test
	public void promotionRequestFailingStillShowsTheOrder() {
		// Every get_Promotion request throws, standing for a server failure.
		backend.on("get_Promotion", r -> {
			throw new RuntimeException("服务器出错");
		});
		// The page must still load and price the order with no discount: 135 + 9 = 144.
		PlaceOrderActivity po = checkout("赣南脐橙", 3);
		// 135 元不减，运费 9 元
		assertEquals("￥144.00", text(po, R.id.tv_place_order_total_money));
	}
}
