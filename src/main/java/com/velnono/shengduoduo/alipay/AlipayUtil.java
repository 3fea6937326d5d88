package com.velnono.shengduoduo.alipay;

import android.app.Activity;

// TODO 待实现
public class AlipayUtil {
	public AlipayUtil(Activity activity, String subject, double money, String outTradeNo, String notifyUrl, AlipayCallBackHandler handler) {
	}

	public void pay() {
	}
}
