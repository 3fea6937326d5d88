/*
 * Initialises SharedPreUtils with the application context at process start, before any activity
 * can read or write stored values.
 */
package com.velnono.shengduoduo;

import android.app.Application;

import com.velnono.shengduoduo.util.SharedPreUtils;

/**
 * 应用入口：启动时初始化本地存储
 */
public class ShengApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreUtils.init(this);
	}
}
