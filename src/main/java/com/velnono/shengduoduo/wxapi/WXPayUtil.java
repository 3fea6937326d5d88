/*
 * Builds a WeChat pay request from the order details given to the constructor and sends it to the
 * WeChat app. The result does not come back through this class; WXPayEntryActivity receives it and
 * broadcasts it.
 */
package com.velnono.shengduoduo.wxapi;

import android.app.Activity;
import android.net.Uri;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：调起微信，结果由 WXPayEntryActivity 以广播 payment_wx_success / payment_wx_fail 发出
 */
public class WXPayUtil {

	/** 微信开放平台的应用 ID 与商户号（占位） */
	public static final String APP_ID = "wx_app_id";
	private static final String MCH_ID = "wx_mch_id";

	private Activity activity;
	private String body;
	private int totalFee;
	private String outTradeNo;
	private String notifyUrl;

	/**
	 * @param body 商品描述
	 * @param totalFee 金额（分）
	 * @param outTradeNo 商户订单号
	 * @param notifyUrl 服务器异步通知地址
	 */
	public WXPayUtil(Activity activity, String body, int totalFee, String outTradeNo, String notifyUrl) {
		this.activity = activity;
		this.body = body;
		this.totalFee = totalFee;
		this.outTradeNo = outTradeNo;
		this.notifyUrl = notifyUrl;
	}

	public void pay() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		// The app ID is registered with WeChat before sendReq.
		api.registerApp(APP_ID);

		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		// A random UUID with its dashes removed gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Unix time in seconds, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		// The order fields travel as a URL-encoded query string. totalFee is in fen, so 1 yuan is
		// 100.
		req.extData = new Uri.Builder()
				.appendQueryParameter("body", body)
				.appendQueryParameter("out_trade_no", outTradeNo)
				.appendQueryParameter("total_fee", String.valueOf(totalFee))
				.appendQueryParameter("notify_url", notifyUrl)
				.build().getEncodedQuery();
		api.sendReq(req);
	}
}
