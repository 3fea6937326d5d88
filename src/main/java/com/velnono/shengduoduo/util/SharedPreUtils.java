/*
 * Wraps one private SharedPreferences file with static typed getters and putters. Each getter
 * without a default falls back to a fixed value, and every put commits at once.
 */
package com.velnono.shengduoduo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储工具：所有数据存在同一个 SharedPreferences 文件里，
 * 由 ShengApplication 在启动时调用 init 传入上下文
 */
public class SharedPreUtils {

	private static final String FILE_NAME = "shengduoduo_share";

	/**
	 * Null until init runs, so any getter or putter called earlier throws a NullPointerException.
	 */
	private static SharedPreferences sp;

	/** 初始化，传入应用上下文 */
	public static void init(Context context) {
		// Using the application context keeps this static field from holding an activity.
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 取字符串，不存在时返回空字符串 */
	public static String getString(String key) {
		return sp.getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit blocks until the value is written to storage, so it is persisted when the call
		// returns.
		sp.edit().putString(key, value).commit();
	}

	/** 取布尔值，不存在时返回 false */
	public static boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 取整数，不存在时返回 0 */
	public static int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
