package com.velnono.shengduoduo;

import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.util.SharedPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class AccountTest extends AppTestBase {

	@Test
	public void loginStoresUser() {
		startAsBuyer();
		assertTrue(SharedPreUtils.getBoolean("share_is_login", false));
		assertEquals("1", SharedPreUtils.getString("share_user_id"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}
}
