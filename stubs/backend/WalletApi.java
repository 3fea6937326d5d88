/*
 * 替代服务器：钱包：余额、账单、充值、提现、银行卡。
 * 充值先记一条待支付的充值单（表 recharges），支付平台回调（alipay_recharge / wechat_recharge）说已付时才加余额，且只加一次。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import static backend.Backend.*;

class WalletApi {

	/** 最多绑定的银行卡数 */
	static final int MAX_CARDS = 3;

	static void register(final Backend b) {
		b.on("get_UserAccount", r -> {
			JsonObject u = b.find("users", "id", r.param("user_id"));
			if (u == null) {
				return fail("用户不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("balance", money(num(u, "balance")));
			return ok(o);
		});

		b.on("get_UserBillList", r -> {
			List<JsonObject> list = b.userRows("bills", r.param("user_id"));
			Collections.reverse(list);
			JsonArray arr = new JsonArray();
			for (JsonObject o : list) {
				arr.add(copy(o));
			}
			return ok(arr);
		});

		b.on("online_Recharge", r -> {
			if (b.find("users", "id", r.param("user_id")) == null) {
				return fail("请先登录");
			}
			double amount;
			try {
				amount = Double.parseDouble(r.param("recharge"));
			} catch (Exception e) {
				return fail("充值金额不正确");
			}
			if (amount <= 0 || amount > 5000) {
				return fail("充值金额需在0到5000元之间");
			}
			String id = b.nextId("recharges");
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("recharge_no", "R" + System.currentTimeMillis() + id);
			o.addProperty("user_id", r.param("user_id"));
			o.addProperty("payment_id", r.param("payment_id", ""));
			o.addProperty("amount", money(amount));
			o.addProperty("status", "0");
			o.addProperty("time", now());
			b.table("recharges").add(o);
			JsonObject res = new JsonObject();
			res.addProperty("recharge_no", str(o, "recharge_no"));
			return ok(res);
		});

		// 支付平台的异步通知：out_trade_no = 充值单号；带了交易状态时只认成功
		b.on("alipay_recharge", r -> rechargePaid(b, r.param("out_trade_no"),
				r.param("trade_status") == null || r.param("trade_status").matches("TRADE_SUCCESS|TRADE_FINISHED"), "支付宝"));
		b.on("wechat_recharge", r -> rechargePaid(b, r.param("out_trade_no"),
				r.param("result_code") == null || "SUCCESS".equals(r.param("result_code")), "微信"));

		b.on("get_UserBankList", r -> {
			List<JsonObject> cards = b.userRows("bank_cards", r.param("user_id"));
			if (cards.isEmpty()) {
				return fail("您还没有绑定银行卡");
			}
			JsonArray arr = new JsonArray();
			for (JsonObject c : cards) {
				arr.add(copy(c));
			}
			return ok(arr);
		});

		b.on("get_UserBankDefault", r -> {
			List<JsonObject> cards = b.userRows("bank_cards", r.param("user_id"));
			if (cards.isEmpty()) {
				return fail("您还没有绑定银行卡");
			}
			for (JsonObject c : cards) {
				if ("1".equals(str(c, "default"))) {
					return ok(copy(c));
				}
			}
			return ok(copy(cards.get(0)));
		});

		b.on("get_UserBankNum", r -> ok(String.valueOf(b.userRows("bank_cards", r.param("user_id")).size())));

		b.on("set_UserBankDefault", r -> {
			JsonObject card = userCard(b, r.param("user_id"), r.param("id"));
			if (card == null) {
				return fail("银行卡不存在");
			}
			for (JsonObject c : b.userRows("bank_cards", r.param("user_id"))) {
				c.addProperty("default", c == card ? "1" : "0");
			}
			return ok("设置成功", new JsonObject());
		});

		b.on("add_UserBank", r -> {
			String userId = r.param("user_id");
			if (b.find("users", "id", userId) == null) {
				return fail("请先登录");
			}
			String name = r.param("user_name", "").trim();
			String bank = r.param("bank_name", "").trim();
			String no = r.param("bank_no", "").trim();
			if (name.isEmpty() || bank.isEmpty() || !no.matches("\\d{12,19}")) {
				return fail("请填写正确的持卡人、开户银行和卡号");
			}
			List<JsonObject> cards = b.userRows("bank_cards", userId);
			if (cards.size() >= MAX_CARDS) {
				return fail("超出绑定上限");
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", b.nextId("bank_cards"));
			o.addProperty("user_id", userId);
			o.addProperty("user_name", name);
			o.addProperty("bank_no", no);
			o.addProperty("bank_name", bank);
			o.addProperty("default", cards.isEmpty() ? "1" : "0");
			b.table("bank_cards").add(o);
			return ok("绑定成功", copy(o));
		});

		b.on("set_Withdraw", r -> {
			String userId = r.param("user_id");
			JsonObject user = b.find("users", "id", userId);
			JsonObject card = userCard(b, userId, r.param("bank_id"));
			if (user == null || card == null) {
				return fail("请选择银行卡");
			}
			double amount;
			try {
				amount = Double.parseDouble(r.param("amount"));
			} catch (Exception e) {
				return fail("提现金额不正确");
			}
			if (amount <= 0) {
				return fail("提现金额需大于0");
			}
			if (amount > num(user, "balance") + 1e-9) {
				return fail("余额不足");
			}
			double fee = Math.round(amount * 100) / 10000.0;// 手续费 1%
			String no = str(card, "bank_no");
			JsonObject o = new JsonObject();
			o.addProperty("id", b.nextId("withdrawals"));
			o.addProperty("user_id", userId);
			o.addProperty("bank_id", str(card, "id"));
			o.addProperty("name", r.param("name", str(card, "user_name")));
			o.addProperty("amount", money(amount));
			o.addProperty("fee", money(fee));
			o.addProperty("real_amount", money(amount - fee));
			o.addProperty("status", "0");
			o.addProperty("time", now());
			b.table("withdrawals").add(o);
			b.addBill(userId, "提现", -amount, "提现到" + str(card, "bank_name") + "卡("
					+ no.substring(Math.max(0, no.length() - 4)) + ")，手续费" + money(fee) + "元");
			return ok("提现申请已提交", new JsonObject());
		});
	}

	/** 支付平台回调：充值单已付，加余额（只加一次） */
	private static JsonObject rechargePaid(Backend b, String rechargeNo, boolean success, String way) {
		JsonObject o = b.find("recharges", "recharge_no", rechargeNo);
		if (o == null) {
			return fail("充值单不存在");
		}
		if (!success) {
			return fail("未支付");
		}
		if (!"1".equals(str(o, "status"))) {
			o.addProperty("status", "1");
			o.addProperty("pay_time", now());
			b.addBill(str(o, "user_id"), "充值", num(o, "amount"), way + "充值，单号" + rechargeNo);
		}
		return ok("success", new JsonObject());
	}

	private static JsonObject userCard(Backend b, String userId, String cardId) {
		JsonObject c = b.find("bank_cards", "id", cardId);
		return c != null && str(c, "user_id").equals(userId) ? c : null;
	}
}
