/*
 * 微信 SDK 的替身（stand-in）：接收微信回来的结果。
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's handler interface also declares onReq, which this one lacks.
 */
public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
