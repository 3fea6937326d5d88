/*
 * 微信 SDK 的替身（stand-in）：真正的微信拿不到。createWXAPI 给出的 IWXAPI 充当微信客户端与支付网关：
 * sendReq 默认回答“用户取消”（errCode -2），不付款；只有测试自己调用 payNext() 后，下一次支付才当作已付款：
 * 这时它像真的网关一样，把支付通知（out_trade_no、result_code、total_fee 分）POST 到订单的 notify_url
 * （经 http.proxyHost/http.proxyPort 代理）。结果像微信那样交给本应用的 wxapi.WXPayEntryActivity，
 * 由它的 handleIntent 读出。订单（out_trade_no、total_fee、notify_url）放在 PayReq.extData 里，
 * 真网关是在统一下单时拿到这些的。
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {

	private static boolean payNext;

	/** 只给测试用：下一次支付当作用户已付款 */
	public static synchronized void payNext() {
		payNext = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = payNext;
		payNext = false;
		return paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Only pay requests are served here, while WeChat's sendReq also carries login,
				// share and other request types.
				if (!(req instanceof PayReq)) {
					return false;
				}
				final PayReq pay = (PayReq) req;
				boolean paid = takePaid();
				// The POST runs off the calling thread, since Android forbids network access on
				// the main thread, yet join makes sendReq block until the server answers, while
				// WeChat's sendReq returns as soon as WeChat opens.
				if (paid) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							notifyPaid(Uri.parse("?" + pay.extData));
						}
					});
					t.start();
					try {
						t.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				intent.putExtra("_wxapi_command_type", pay.getType());
				intent.putExtra("_wxapi_baseresp_errcode", paid ? 0 : -2);
				intent.putExtra("_wxapi_payresp_extdata", pay.extData);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
				resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
				handler.onResp(resp);
				return true;
			}
		};
	}

	private static void notifyPaid(Uri order) {
		try {
			String body = "out_trade_no=" + URLEncoder.encode(order.getQueryParameter("out_trade_no"), "UTF-8")
					+ "&transaction_id=" + System.currentTimeMillis()
					+ "&result_code=SUCCESS&total_fee=" + URLEncoder.encode(order.getQueryParameter("total_fee"), "UTF-8");
			HttpURLConnection c = (HttpURLConnection) new URL(order.getQueryParameter("notify_url")).openConnection();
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
	}
}
