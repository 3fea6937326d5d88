package com.velnono.shengduoduo.wxapi;

import android.app.Activity;

// TODO 待实现
public class WXPayUtil {
	public WXPayUtil(Activity activity, String body, int totalFee, String outTradeNo, String notifyUrl) {
	}

	public void pay() {
	}
}
