/*
 * Disables a button and shows a countdown that updates every second. At the end it re-enables the
 * button with the text captured when this object was built. start cancels any running timer first,
 * so calling it again restarts the count.
 */
package com.velnono.shengduoduo.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮倒计时：开始后按钮不可点，60 秒后恢复
 */
public class CountDownButtonUtil {

	private static final long TOTAL = 60 * 1000L;

	private Button button;
	private CharSequence originalText;
	private CountDownTimer timer;

	public CountDownButtonUtil(Button button) {
		this.button = button;
		this.originalText = button.getText();
	}

	/** 开始倒计时 */
	public void start() {
		cancel();
		button.setEnabled(false);
		button.setText(TOTAL / 1000 + "秒后重新获取");
		timer = new CountDownTimer(TOTAL, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up so the label does not drop a second early: 59,400 ms left gives
				// (59400+999)/1000 = 60.
				button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				restart();
			}
		};
		timer.start();
	}

	/** 停止倒计时 */
	public void cancel() {
		// Only stops the timer. The button stays disabled until restart is called.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 按钮恢复可点，显示原来的文字 */
	public void restart() {
		button.setEnabled(true);
		button.setText(originalText);
	}
}
