/*
 * 支付宝 SDK 的替身（stand-in）：真正的支付宝拿不到。只有 AlipayUtil 调用的 PayTask(Activity) 与 pay(String, boolean)。
 * 默认回答“用户取消”（6001），不付款；只有测试自己调用 payNext() 后，下一次 pay 才当作已付款：
 * 这时它像真的网关一样，把异步通知（out_trade_no、trade_status、total_fee）POST 到订单信息里的 notify_url
 * （经 http.proxyHost/http.proxyPort 代理），再回答 9000。
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static boolean payNext;

	/** 只给测试用：下一次 pay 当作用户已付款 */
	public static synchronized void payNext() {
		payNext = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = payNext;
		payNext = false;
		return paid;
	}

	/**
	 * The activity is ignored here, while Alipay's PayTask uses it to open its payment screen.
	 */
	public PayTask(Activity activity) {
	}

	/** orderInfo 形如 key="value"&key="value"；返回 resultStatus={..};memo={..};result={..} */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// No payment screen ever appears and isShowPayLoading is ignored, so without payNext the
		// cancel code 6001 comes back at once.
		if (!takePaid()) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(pair.substring(0, i), pair.substring(i + 1).replace("\"", ""));
			}
		}
		try {
			String body = "out_trade_no=" + URLEncoder.encode(p.get("out_trade_no"), "UTF-8")
					+ "&trade_no=" + System.currentTimeMillis()
					+ "&trade_status=TRADE_SUCCESS&total_fee=" + URLEncoder.encode(p.get("total_fee"), "UTF-8");
			HttpURLConnection c = (HttpURLConnection) new URL(p.get("notify_url")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
