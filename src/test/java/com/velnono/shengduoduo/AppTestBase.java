/*
 * Gives every Robolectric test a fresh in-process Backend, started before the test and installed
 * as the JVM's HTTP proxy so the app's requests reach it, then stopped after the test. The helpers
 * drive the app the way a user would: start MainActivity, click, type, log in, pull lists and
 * answer dialogs. Almost every action ends in settle(), which runs main-thread messages until the
 * request pool, app-started threads and the backend log have all been quiet for a while. Screens
 * are not launched on their own: next() reads the intent the previous activity recorded and builds
 * the target activity from it. post() talks to the backend directly.
 */
package com.velnono.shengduoduo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** 共用：每个测试起一个替代服务器，代理指向它，从 MainActivity 启动应用 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Replaced for every test. Subclasses stub handlers with on(...) and read or edit seed rows
	 * with find/table.
	 */
	protected Backend backend;

	@Before
	public void startServer() throws Exception {
		backend = new Backend();
		// start(0) returns the port the backend listens on. post() reads it back from
		// http.proxyPort.
		int port = backend.start(0);
		// With these properties set, plain http requests from the app go to the backend, whatever
		// host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopServer() {
		// The proxy properties stay set after this; the next test's startServer overwrites them.
		backend.stop();
	}

	/** 跑主线程消息，直到应用的网络请求都回来了：请求线程池空闲、应用自起的线程（支付）跑完，服务器日志也静了一会儿 */
	protected void settle() {
		// The pool is read once, because HttpClientUtil keeps one shared client.
		ThreadPoolExecutor pool = requests();
		long quietSince = System.currentTimeMillis();
		// If the log grows, the backend has received a request since the last check.
		int seen = backend.log.size();
		// Hard cap of 10 s. When it is reached settle returns quietly, so a stuck request shows up
		// only through the test's own assertions.
		long end = quietSince + 10000;
		while (System.currentTimeMillis() < end) {
			// Checked before idle(): if messages were pending, running them may have sent new
			// requests, so this pass counts as busy.
			boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			// 先看请求池，最后看主线程：回复先进主线程队列，工作线程才算做完
			boolean busy = ran || backend.log.size() != seen || pool.getActiveCount() > 0
					|| !pool.getQueue().isEmpty() || ownThreadRunning();
			// The looper is checked again after the pool: a worker that finishes in between may
			// already have posted its reply, and the next pass must run it before quiet is
			// counted.
			if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) {
				seen = backend.log.size();
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 100) {
				break;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early; the final idle() below still runs.
				break;
			}
		}
		// Runs anything posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 应用发请求用的线程池（HttpClientUtil 里共用的 AsyncHttpClient） */
	private ThreadPoolExecutor requests() {
		try {
			// The client is a private field of the HttpClientUtil singleton, so it is read by
			// reflection.
			java.lang.reflect.Field f = HttpClientUtil.class.getDeclaredField("client");
			f.setAccessible(true);
			AsyncHttpClient client = (AsyncHttpClient) f.get(HttpClientUtil.getInstance(RuntimeEnvironment.getApplication()));
			// The cast assumes the client's pool is a ThreadPoolExecutor; any other executor
			// throws ClassCastException.
			return (ThreadPoolExecutor) client.getThreadPool();
		} catch (ReflectiveOperationException e) {
			// A renamed or removed field fails the test instead of being skipped.
			throw new AssertionError(e);
		}
	}

	/** 应用用 new Thread 起的线程（名为 Thread-N）还有在跑的 */
	private static boolean ownThreadRunning() {
		// Eight extra slots leave room for threads started between activeCount() and enumerate().
		// enumerate() returns how many it copied and drops the rest.
		Thread[] all = new Thread[Thread.activeCount() + 8];
		for (int i = Thread.enumerate(all) - 1; i >= 0; i--) {
			Thread.State st = all[i].getState();
			// "Thread-N" is the default name of an unnamed new Thread. Threads that are waiting,
			// sleeping, new or terminated do not count, so a parked thread cannot hold settle
			// open.
			if (all[i].getName().startsWith("Thread-") && (st == Thread.State.RUNNABLE || st == Thread.State.BLOCKED)) {
				return true;
			}
		}
		return false;
	}

	protected MainActivity startApp() {
		// setup() takes the activity through create, start, resume and visible; settle then lets
		// the home screen's first requests finish.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** 打开 from 刚启动的下一个界面 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent from the recorded queue, so a second call
		// returns the following launch, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有启动新界面", intent);
		try {
			// The intent must name an explicit component; otherwise getComponent() is null and
			// this throws.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// Built with the same intent, so the new screen's getIntent() carries the extras the
			// app sent.
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			settle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** from 刚启动的界面的 Intent，须是 cls */
	protected Intent started(Activity from, Class<?> cls) {
		// Consumes the intent like next() but builds nothing, for launches whose target screen is
		// not exercised.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有启动新界面", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** 点 from 上的 id，打开它启动的下一个界面 */
	protected <T extends Activity> T open(Activity from, int id) {
		click(from, id);
		return next(from);
	}

	/** 点主界面下方第 i 个页签（0 首页、1 分类、2 购物车、3 我的） */
	protected void tab(MainActivity main, int i) {
		// Children of the bottom radio group, in order. Going through click() means the tab's
		// requests finish before return.
		click(((ViewGroup) main.findViewById(R.id.rg_main_button)).getChildAt(i));
	}

	/** 未登录时点"我的"打开的登录页 */
	protected LoginActivity loginPage(MainActivity main) {
		View mine = ((ViewGroup) main.findViewById(R.id.rg_main_button)).getChildAt(3);
		// Sends only a touch-down at (5, 5), not a click. next() then fails unless that touch
		// started a new screen.
		mine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		return next(main);
	}

	/** 像用户一样登录：未登录时点"我的"进登录页，输入手机号和密码，点登录 */
	protected void login(MainActivity main, String mobile, String pwd) {
		signIn(loginPage(main), mobile, pwd);
	}

	/** 在登录页输入手机号和密码，点登录 */
	protected void signIn(LoginActivity login, String mobile, String pwd) {
		// type() does not settle; the click on the login button does, so the login reply has been
		// handled before this returns.
		type(login, R.id.et_login_account, mobile);
		type(login, R.id.et_login_pwd, pwd);
		click(login, R.id.btn_login_login);
	}

	/** 种子数据里的买家（13800000001 / 123456）登录后的主界面 */
	protected MainActivity startAsBuyer() {
		MainActivity main = startApp();
		login(main, "13800000001", "123456");
		return main;
	}

	/** 用 mobile / 123456 登录后切到"我的" */
	protected MainActivity mine(String mobile) {
		MainActivity main = startApp();
		login(main, mobile, "123456");
		tab(main, 3);
		return main;
	}

	protected void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected void click(View v) {
		// A missing id fails here with a clear assertion instead of a NullPointerException.
		assertNotNull(v);
		v.performClick();
		settle();
	}

	/** 像用户一样点进输入框再输入 */
	protected void type(Activity a, int id, String s) {
		TextView tv = (TextView) a.findViewById(id);
		// Focusing the field and recording it as the activity's current focus makes
		// getCurrentFocus() return it, as after a real tap. The text is then set directly, with no
		// keyboard.
		tv.requestFocus();
		shadowOf(a).setCurrentFocus(tv);
		tv.setText(s);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 在最近的对话框里点确定 */
	protected void yes() {
		// Throws if no alert dialog has been shown during this test.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** 界面上的列表（下拉刷新列表取里面的 ListView） */
	protected ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// Pull-to-refresh wrappers are unwrapped to their inner ListView. Any other id must itself
		// be a ListView, or the cast fails.
		return v instanceof ChiPullToRefreshListView ? ((ChiPullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** 列表第 i 条数据的行（不算头部行），新生成的 */
	protected View row(ListView lv, int i) {
		// Data index i is moved past the header rows: with one header, i = 0 asks the adapter for
		// position 1. A null convertView makes the adapter build a new row from its current data,
		// not the one on screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** 列表里数据的行数（不算头部、尾部） */
	protected int rows(ListView lv) {
		// For example, 12 adapter entries with one header and one footer give 10 data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 手指在下拉刷新列表上从 fromY 拖到 toY 松开 */
	protected void pull(View ptr, int fromY, int toY) {
		// Down at fromY, a move to the midpoint, a move to toY, then up, all at x = 50. For 100 to
		// 500 the moves are at 300 and 500.
		int[][] events = {{MotionEvent.ACTION_DOWN, fromY}, {MotionEvent.ACTION_MOVE, (fromY + toY) / 2},
				{MotionEvent.ACTION_MOVE, toY}, {MotionEvent.ACTION_UP, toY}};
		for (int[] e : events) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		settle();
	}

	/** 最近弹出的 PopupWindow 里的控件 */
	protected View pop(int id) {
		// Null if no popup has been shown during this test.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** 一张图片文件（相机或相册给的） */
	protected static void writePng(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// A blank 400×300 image is enough for the app to decode. PNG is lossless, so the quality
		// value has no effect.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** 拍照时界面被系统回收：点弹窗的"拍照"，相机存好照片，重建的界面收到结果 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T photoAfterRecreate(T a) throws Exception {
		// The order matters. The click records the camera intent; the file is written where
		// EXTRA_OUTPUT points; state is saved; a new instance is built from that state; only then
		// is the result delivered, to the new instance.
		click(pop(R.id.tv_pop_upload_picture_photo));
		Intent camera = shadowOf(a).getNextStartedActivity();
		writePng(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
		T b = (T) Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(state).get();
		settle();
		// Passing the recorded camera intent lets Robolectric match it to the request code the app
		// used.
		shadowOf(b).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		return b;
	}

	/** 相册返回一张图片给 a */
	protected void pickImage(Activity a) throws Exception {
		// Assumes the screen's next launched intent is the gallery request; the result carries a
		// file: Uri to a temporary PNG.
		File png = File.createTempFile("pick", ".png");
		writePng(png.getPath());
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		settle();
	}

	/** 直接向替代服务器发一个请求（应用里没有按钮的），返回它的回答 */
	protected JsonObject post(String name, String... kv) throws Exception {
		// The URL is built from the proxy port saved in startServer, under /app/.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
				+ System.getProperty("http.proxyPort") + "/app/" + name).openConnection();
		// Turning on output makes this a POST.
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// kv holds names and values in pairs, so an odd length overruns the array. Only values are
		// URL-encoded: ("a", "1 2", "b", "c") gives a=1+2&b=c.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// The \A delimiter reads the whole response as one token, which must be a JSON object. If
		// the status is an error, getInputStream throws.
		return new JsonParser().parse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
	}
}
