/*
 * Keeps one static ProgressDialog. dialogShow dismisses any current one before showing a new
 * dialog that cannot be cancelled, and dialogHide dismisses the dialog and clears the reference.
 */
package com.velnono.shengduoduo.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框，全局只显示一个
 */
public class MyProgressDialog {

	private static ProgressDialog dialog;

	public static void dialogShow(Context context) {
		dialogHide();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		dialog.show();
	}

	/** 关闭对话框，没有显示时什么都不做 */
	public static void dialogHide() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
