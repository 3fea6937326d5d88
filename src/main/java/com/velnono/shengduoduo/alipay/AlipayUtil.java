/*
 * Builds a quoted key=value order string from the constructor's fields and passes it to the Alipay
 * PayTask on a new background thread. The raw result is posted to the given AlipayCallBackHandler,
 * which handles it on the main thread. pay() returns at once, before any result exists.
 */
package com.velnono.shengduoduo.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单信息，在子线程里调起支付宝，结果交给 AlipayCallBackHandler
 */
public class AlipayUtil {

	private Activity activity;
	private String subject;
	private double money;
	private String outTradeNo;
	private String notifyUrl;
	private AlipayCallBackHandler handler;

	/**
	 * @param subject 商品名称
	 * @param money 金额（元）
	 * @param outTradeNo 商户订单号
	 * @param notifyUrl 服务器异步通知地址
	 */
	public AlipayUtil(Activity activity, String subject, double money, String outTradeNo, String notifyUrl, AlipayCallBackHandler handler) {
		this.activity = activity;
		this.subject = subject;
		this.money = money;
		this.outTradeNo = outTradeNo;
		this.notifyUrl = notifyUrl;
		this.handler = handler;
	}

	public void pay() {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用支付接口，获取支付结果（须在子线程里）
				String result = new PayTask(activity).pay(orderInfo, true);
				// The handler reads only obj, so the result string travels there and the what
				// value of 1 is not checked.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}

	/** 订单信息 */
	private String getOrderInfo() {
		return "out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + subject + "\""
				+ "&total_fee=\"" + String.format("%.2f", money) + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}
}
