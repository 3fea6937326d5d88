package com.velnono.shengduoduo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.velnono.shengduoduo.activity.MainActivity;

import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 共用：每个测试起一个替代服务器，代理指向它，从 MainActivity 启动应用 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Backend backend;

	@Before
	public void startServer() throws Exception {
		backend = new Backend();
		int port = backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** 跑主线程消息，直到网络请求都回来了 */
	protected void settle() {
		long quietSince = System.currentTimeMillis();
		int seen = backend.log.size();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (backend.log.size() != seen) {
				seen = backend.log.size();
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 400) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MainActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** 打开 from 刚启动的下一个界面 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有启动新界面", intent);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			settle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 像用户一样登录：未登录时点"我的"进登录页，输入手机号和密码，点登录 */
	protected void login(MainActivity main, String mobile, String pwd) {
		View mine = ((android.view.ViewGroup) main.findViewById(R.id.rg_main_button)).getChildAt(3);
		mine.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		Activity login = next(main);
		((TextView) login.findViewById(R.id.et_login_account)).setText(mobile);
		((TextView) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		click(login, R.id.btn_login_login);
	}

	/** 种子数据里的买家（13800000001 / 123456）登录后的主界面 */
	protected MainActivity startAsBuyer() {
		MainActivity main = startApp();
		login(main, "13800000001", "123456");
		return main;
	}

	protected void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected void click(View v) {
		assertNotNull(v);
		v.performClick();
		settle();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
