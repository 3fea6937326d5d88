/*
 * Shows one modal confirm/cancel dialog at a time. A single static reference holds the current
 * dialog, and each show first closes the previous one. Button taps are forwarded to the caller's
 * DialogCallBack, and a null callback simply ignores them.
 */
package com.velnono.shengduoduo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框（确定/取消），全局只显示一个，由调用者在回调里调用 hideRemindDialog 关闭
 */
public class RemindDialogUtil {

	private static AlertDialog dialog;

	/** 对话框按钮回调 */
	public interface DialogCallBack {
		void clickYes();

		void clickCancel();
	}

	public static void showRemindDialog(Context context, String msg, DialogCallBack callBack) {
		showRemindDialog(context, msg, 0, callBack);
	}

	/** type 用于区分提示类型（如 3 为版本升级），样式相同 */
	public static void showRemindDialog(Context context, String msg, int type, final DialogCallBack callBack) {
		// Closes any earlier dialog first, so at most one is referenced and shown.
		hideRemindDialog();
		// setCancelable(false) means back presses and outside taps do not close it; only the
		// buttons do.
		dialog = new AlertDialog.Builder(context)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (callBack != null) {
							callBack.clickYes();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (callBack != null) {
							callBack.clickCancel();
						}
					}
				})
				.create();
		dialog.show();
	}

	/** 关闭对话框，没有显示时什么都不做 */
	public static void hideRemindDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Dropping the reference lets the next show start fresh, and the static field stops
			// holding the finished dialog's context.
			dialog = null;
		}
	}
}
