/*
 * Reads the resultStatus code out of a payment result string and, on the main thread, calls one of
 * three callbacks that subclasses supply.
 */
package com.velnono.shengduoduo.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 支付宝支付结果回调：在主线程里按 resultStatus 分发
 * 9000 支付成功；8000 支付结果确认中；其他为支付失败（含用户取消）
 */
public abstract class AlipayCallBackHandler extends Handler {

	public AlipayCallBackHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		String result = String.valueOf(msg.obj);
		String resultStatus = "";
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={")) {
				// Keeps the text between the braces, so "resultStatus={9000};memo={}" gives
				// "9000". If no part matches, the status stays empty and the failure callback
				// runs.
				resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf('}'));
			}
		}
		if ("9000".equals(resultStatus)) {
			onPaySuccess();
		} else if ("8000".equals(resultStatus)) {
			onPayConfirm();
		} else {
			onPayFailure();
		}
	}

	public abstract void onPaySuccess();

	public abstract void onPayFailure();

	public abstract void onPayConfirm();
}
