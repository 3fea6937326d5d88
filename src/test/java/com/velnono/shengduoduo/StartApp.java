package com.velnono.shengduoduo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnono.shengduoduo.activity.MainActivity;

import org.junit.Test;

/**
 * 启动应用（不属于测试集）：起替代服务器、把代理指向它、在 Robolectric 里启动 MainActivity，
 * 等启动时的请求都回来，再打印屏幕上显示的文字。
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startApp();
		System.out.println("==== 屏幕：" + main.getClass().getSimpleName() + " ====");
		print(main.getWindow().getDecorView(), 0);
		System.out.println("==== 服务器收到的请求 ====");
		for (String line : backend.log) {
			System.out.println(line);
		}
	}

	private void print(View v, int depth) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(new String(new char[depth]).replace("\0", "  ") + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), depth + 1);
			}
		}
	}
}
