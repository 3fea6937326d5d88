/*
 * 微信 SDK 的替身（stand-in）：只有用到的常量。
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
