package com.velnono.shengduoduo;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.mine.BindCardActivity;
import com.velnono.shengduoduo.activity.mine.MentionCardActivity;
import com.velnono.shengduoduo.activity.mine.MyAccountActivity;
import com.velnono.shengduoduo.activity.mine.NoBindCardActivity;
import com.velnono.shengduoduo.activity.mine.OtherCardActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 钱包：余额、账单明细、充值、提现、银行卡 */
public class WalletTest extends AppTestBase {

	/** 登录后：我的 → 我的账户 */
	private MyAccountActivity openAccount(String mobile) {
		MainActivity main = mine(mobile);
		click(main, R.id.tv_fragment_mine_my_account);
		return next(main);
	}

	private String balance(String userId) {
		return backend.find("users", "id", userId).get("balance").getAsString();
	}

	@Test
	public void balanceAndBillDetail() {
		MyAccountActivity account = openAccount("13800000002");
		assertEquals("￥1000.00", text(account, R.id.tv_my_account_balance));

		Activity bills = open(account, R.id.tv_layout_title_right);
		ListView lv = (ListView) bills.findViewById(R.id.lv_bill_detail_content);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("充值", text(row(lv, 0), R.id.tv_item_bill_type));
		assertEquals("+1000.00", text(row(lv, 0), R.id.tv_item_bill_amount));
	}

	@Test
	public void withdrawToDefaultCardNotAboveBalance() {
		MyAccountActivity account = openAccount("13800000002");
		MentionCardActivity mention = open(account, R.id.tv_my_account_withdraw);
		assertEquals("中国工商银行卡(3445)", text(mention, R.id.mention_tv_bank));
		assertEquals("李四", text(mention, R.id.mention_tv_name));
		type(mention, R.id.et_mention_card_card_number, "1000.01");
		click(mention, R.id.btn_mention_card_next);
		assertEquals("余额不足", toast());
		assertFalse(mention.isFinishing());
		assertEquals("1000.00", balance("2"));
		assertTrue(backend.rows("withdrawals").isEmpty());

		type(mention, R.id.et_mention_card_card_number, ".");
		assertEquals("最终提现金额: ", text(mention, R.id.tv_mention_card_moneyed));
		click(mention, R.id.btn_mention_card_next);
		assertEquals("提现金额需大于0", toast());
		type(mention, R.id.et_mention_card_card_number, "33.33");
		assertEquals("最终提现金额: 33.00", text(mention, R.id.tv_mention_card_moneyed));
		click(mention, R.id.btn_mention_card_next);
		assertTrue(mention.isFinishing());
		assertEquals("966.67", balance("2"));
		JsonObject w = backend.rows("withdrawals").get(0);
		assertEquals("1", w.get("bank_id").getAsString());
		assertEquals("0.33", w.get("fee").getAsString());

		click(account, R.id.tv_layout_title_right);
		ListView lv = (ListView) next(account).findViewById(R.id.lv_bill_detail_content);
		assertEquals("提现", text(row(lv, 0), R.id.tv_item_bill_type));
		assertEquals("-33.33", text(row(lv, 0), R.id.tv_item_bill_amount));
	}

	@Test
	public void rechargeByWechatPaid() {
		MyAccountActivity account = openAccount("13800000001");
		Activity recharge = open(account, R.id.tv_my_account_recharge);
		click(recharge, R.id.tv_recharge_wechat);
		type(recharge, R.id.et_recharge_amount, "100");
		WXAPIFactory.payNext();
		click(recharge, R.id.btn_recharge_confirm);
		next(recharge);// 微信回到 WXPayEntryActivity，发广播
		assertEquals("充值成功", toast());
		assertTrue(recharge.isFinishing());
		JsonObject r = backend.rows("recharges").get(0);
		assertEquals("9", r.get("payment_id").getAsString());
		assertEquals("600.00", balance("1"));
	}

	@Test
	public void rechargeUnpaidLeavesBalance() {
		MyAccountActivity account = openAccount("13800000001");
		Activity recharge = open(account, R.id.tv_my_account_recharge);
		type(recharge, R.id.et_recharge_amount, "100");

		// 银联：只生成充值单，不付款
		click(recharge, R.id.tv_recharge_unionpay);
		int toasts = ShadowToast.shownToastCount();
		click(recharge, R.id.btn_recharge_confirm);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("", backend.rows("recharges").get(0).get("payment_id").getAsString());

		// 支付宝（替身默认答"用户取消"）
		click(recharge, R.id.tv_recharge_alipay);
		click(recharge, R.id.btn_recharge_confirm);
		assertEquals("充值失败", toast());
		assertEquals("0", backend.rows("recharges").get(1).get("status").getAsString());
		assertEquals("500.00", balance("1"));
		assertNull(backend.find("bills", "user_id", "1"));
	}

	@Test
	public void noCardThenBindCard() {
		MyAccountActivity account = openAccount("13800000001");
		NoBindCardActivity noCard = open(account, R.id.tv_my_account_withdraw);
		BindCardActivity bind = open(noCard, R.id.btn_no_bind_card_bind);
		type(bind, R.id.et_bind_card_name, "张三");
		type(bind, R.id.et_bind_card_bank, "中国银行");
		type(bind, R.id.et_bind_card_number, "6217000011112222");
		click(bind, R.id.btn_bind_card_confirm);
		assertTrue(bind.isFinishing());
		JsonObject card = backend.find("bank_cards", "bank_no", "6217000011112222");
		assertEquals("1", card.get("user_id").getAsString());
		assertEquals("1", card.get("default").getAsString());
	}

	@Test
	public void bindAnotherCardAndChooseIt() {
		MyAccountActivity account = openAccount("13800000002");
		MentionCardActivity mention = open(account, R.id.tv_my_account_withdraw);
		click(mention, R.id.mention_linear1);
		Intent forResult = shadowOf(mention).peekNextStartedActivityForResult().intent;
		OtherCardActivity other = next(mention);
		ListView lv = (ListView) other.findViewById(R.id.lv_other_card_content);
		assertEquals(2, lv.getAdapter().getCount());

		// 末行"其他银行卡"：不足3张，去绑卡
		lv.performItemClick(null, 1, 1);
		settle();
		BindCardActivity bind = next(other);
		type(bind, R.id.et_bind_card_name, "李四");
		type(bind, R.id.et_bind_card_bank, "招商银行");
		type(bind, R.id.et_bind_card_number, "6225880012345678");
		click(bind, R.id.btn_bind_card_confirm);
		assertTrue(bind.isFinishing());

		// 回到列表重新加载，选新卡：设为默认并带回提现页
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(other);
		settle();
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		settle();
		assertTrue(other.isFinishing());
		assertEquals("1", backend.find("bank_cards", "bank_no", "6225880012345678").get("default").getAsString());
		assertEquals("0", backend.find("bank_cards", "id", "1").get("default").getAsString());
		shadowOf(mention).receiveResult(forResult, Activity.RESULT_OK, shadowOf(other).getResultIntent());
		assertEquals("招商银行卡(5678)", text(mention, R.id.mention_tv_bank));
	}

	@Test
	public void cardLimit() {
		for (int i = 0; i < 2; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("id", backend.nextId("bank_cards"));
			c.addProperty("user_id", "2");
			c.addProperty("bank_no", "622202020011223300" + i);
			backend.table("bank_cards").add(c);
		}
		MyAccountActivity account = openAccount("13800000002");
		MentionCardActivity mention = open(account, R.id.tv_my_account_withdraw);
		OtherCardActivity other = open(mention, R.id.mention_linear1);
		ListView lv = (ListView) other.findViewById(R.id.lv_other_card_content);
		lv.performItemClick(null, 3, 3);
		settle();
		assertEquals("超出绑定上限", toast());
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
