package com.velnono.shengduoduo.alipay;

// TODO 待实现
public abstract class AlipayCallBackHandler {
	public abstract void onPaySuccess();
	public abstract void onPayFailure();
	public abstract void onPayConfirm();
}
