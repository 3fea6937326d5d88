/*
 * Drives MainActivity start-up through Robolectric against the fake backend from AppTestBase, with
 * preferences and backend data changed between repeated startApp calls. It checks the push alias
 * as the login state changes, which fragment and tab colours each bottom tab shows, the
 * once-in-three-days update prompt, that the area tree is cached after one fetch, and double-back
 * to exit. The private helpers read back the visible fragment and how many times the backend log
 * saw an endpoint.
 */
package com.velnono.shengduoduo;

import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.fragment.ClassifyFragment;
import com.velnono.shengduoduo.fragment.HomepageFragment;
import com.velnono.shengduoduo.fragment.MineFragment;
import com.velnono.shengduoduo.fragment.ShoppingCartFragment;
import com.velnono.shengduoduo.util.SharedPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;

/** 启动与主界面 */
public class MainActivityTest extends AppTestBase {

	/**
	 * Expected ARGB text colour of the checked bottom tab; GRAY is the colour every unchecked tab
	 * must show, as returned by getCurrentTextColor.
	 */
	private static final int BLUE = 0xFF1E88E5;
	private static final int GRAY = 0xFF888888;

	/** 未登录时"我的"打开登录页、不设推送别名；登录后启动时设别名，各页签切换界面与颜色 */
	@Test
	public void tabsSwitchFragmentsAndColours() {
		MainActivity main = startApp();
		// Logged out, no alias has been set, so the alias field still holds the empty string.
		assertEquals("", JPushInterface.alias);
		assertEquals(LoginActivity.class, loginPage(main).getClass());
		assertTrue(shown(main) instanceof HomepageFragment);

		// The three login keys written before the second start make the app start as a logged-in
		// user, and the alias then equals the stored mobile number.
		SharedPreUtils.putBoolean("share_is_login", true);
		SharedPreUtils.putString("share_user_id", "1");
		SharedPreUtils.putString("share_mobile", "13800000001");
		main = startApp();
		assertEquals("13800000001", JPushInterface.alias);
		RadioGroup group = (RadioGroup) main.findViewById(R.id.rg_main_button);
		assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());
		assertTrue(shown(main) instanceof HomepageFragment);

		// Indexed by tab position; the loop starts at 1 because tab 0 is already checked and
		// showing the homepage, e.g. i = 2 must show ShoppingCartFragment with child 2 blue and
		// children 0, 1 and 3 gray.
		Class<?>[] expected = {HomepageFragment.class, ClassifyFragment.class, ShoppingCartFragment.class, MineFragment.class};
		for (int i = 1; i < 4; i++) {
			tab(main, i);
			assertTrue(expected[i].isInstance(shown(main)));
			// Checking all four buttons each time catches a tab that stays blue after another one
			// is picked.
			for (int j = 0; j < 4; j++) {
				assertEquals(j == i ? BLUE : GRAY, ((RadioButton) group.getChildAt(j)).getCurrentTextColor());
			}
		}
	}

	/** 版本相同不提示；有新版本时提示，三天内只提示一次 */
	@Test
	public void newVersionPromptsOnceInThreeDays() {
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Raising the backend's settings version above the app's own turns the next start into a
		// new-version case.
		backend.data.getAsJsonObject("settings").addProperty("version", "2.0");
		startApp();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Clearing the shadow's latest dialog makes the null on the third start prove the prompt
		// was skipped, rather than seeing the dialog left over from the second start.
		ShadowAlertDialog.reset();
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** 地区树只在没有缓存时取一次 */
	@Test
	public void areaTreeFetchedOnce() throws Exception {
		startApp();
		String json = SharedPreUtils.getString("area_json_data");
		org.json.JSONObject first = new org.json.JSONObject(json).getJSONArray("result").getJSONObject(0);
		assertEquals("福建省", first.getString("area_name"));
		assertEquals("厦门市", first.getJSONArray("cityList").getJSONObject(0).getString("area_name"));
		// The area JSON now sits in preferences, so a second start must send no further
		// get_AreasList request.
		int before = count("get_AreasList");
		startApp();
		assertEquals(before, count("get_AreasList"));
	}

	/** 连按两次返回键退出 */
	@Test
	public void backTwiceCloses() {
		MainActivity main = startApp();
		// The event is null, so this relies on the activity reacting to the key code alone; the
		// first press only shows a toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	/**
	 * Hidden tabs count as not visible, so this returns the one tab fragment on screen; if several
	 * were visible the first in manager order wins, and null means none is.
	 */
	private android.support.v4.app.Fragment shown(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Log lines begin with the endpoint name and a space, so the trailing space keeps one endpoint
	 * from counting another whose name merely starts with it.
	 */
	private int count(String endpoint) {
		int n = 0;
		for (String line : backend.log) {
			if (line.startsWith(endpoint + " ")) {
				n++;
			}
		}
		return n;
	}
}
