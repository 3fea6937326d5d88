/*
 * 微信 SDK 的替身（stand-in）：微信回来的结果；errCode 0 成功，-1 出错，-2 用户取消。
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
