/*
 * Receives the WeChat payment result, turns it into a local broadcast of success or failure, and
 * then closes.
 */
package com.velnono.shengduoduo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velnono.shengduoduo.activity.BaseActivity;

/**
 * 微信支付结果：发应用内广播 payment_wx_success / payment_wx_fail 给支付界面和充值界面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXPayUtil.APP_ID);
		// handleIntent reads the result carried by the intent and calls onResp on this object.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is reused, the new result arrives here and is handled the same way.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Error code 0 is success; cancel and every other code are sent as failure. The local
			// broadcast reaches only receivers in this app's process.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(resp.errCode == 0 ? "payment_wx_success" : "payment_wx_fail"));
		}
		// Finishes for every response, whatever its type.
		finish();
	}
}
