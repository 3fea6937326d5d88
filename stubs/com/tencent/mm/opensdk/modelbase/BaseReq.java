/*
 * 微信 SDK 的替身（stand-in）：发给微信的请求。
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
