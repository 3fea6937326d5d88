/*
 * Applies FLAG_FULLSCREEN to the activity's window. Passing the same value as the mask leaves the
 * window's other flags as they were.
 */
package com.velnono.shengduoduo.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 全屏工具：隐藏状态栏
 */
public class FullScreenUtil {

	public static void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
