/*
 * 推送 SDK 的替身（stand-in）：真正的推送服务拿不到。
 * 只有代码调用的 setAlias；它只记下当前别名，便于测试查看。
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** 最近一次设置的别名；从未设置时为 null */
	public static String alias;

	/**
	 * Only records the alias and never calls back, unlike JPush, which registers the alias with
	 * its server and reports the result.
	 */
	public static void setAlias(Context context, String alias, Object callback) {
		JPushInterface.alias = alias;
	}
}
