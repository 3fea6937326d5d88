/*
 * Runs account scenarios against the app with an in-process backend. Each test starts from the
 * main activity, drives screens through the AppTestBase helpers, then checks toast text,
 * SharedPreUtils entries and backend rows. The backend's log doubles as the SMS channel. Seeded
 * accounts are used by id: user 1 (13800000001) has login and payment password 123456. User 4
 * (13800000004) has no payment password. 13800000002 owns seller 1.
 */
package com.velnono.shengduoduo;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.view.View;
import android.widget.TextView;

import backend.Backend;
import com.google.gson.JsonObject;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.mine.AccountInfoActivity;
import com.velnono.shengduoduo.activity.mine.ChangePaymentPwdActivity;
import com.velnono.shengduoduo.activity.mine.EditAddressActivity;
import com.velnono.shengduoduo.activity.mine.MessageActivity;
import com.velnono.shengduoduo.activity.mine.MessageDetailActivity;
import com.velnono.shengduoduo.activity.mine.ChangePwdActivity;
import com.velnono.shengduoduo.activity.mine.FristChangePayPwdActivity;
import com.velnono.shengduoduo.activity.mine.PaymentPwdActivity;
import com.velnono.shengduoduo.activity.mine.SecuritySettingActivity;
import com.velnono.shengduoduo.activity.other.ForgetPayPwdActivity;
import com.velnono.shengduoduo.activity.other.ForgetPwdActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.activity.other.RegisterActivity;
import com.velnono.shengduoduo.util.SharedPreUtils;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;

/** 账户：登录、注册、密码、个人信息、地址、退出、消息 */
public class AccountTest extends AppTestBase {

	/**
	 * Looks up a user row by id; tests read its fields after an action to see what the backend
	 * stored.
	 */
	private JsonObject user(String id) {
		return backend.find("users", "id", id);
	}

	/** 服务器日志里（充当短信网关）发给 mobile 的最近一个验证码 */
	private String smsCode(String mobile, String type) {
		// Walks the log from the end so the newest code wins: after two sends to the same number,
		// the second code is returned.
		for (int i = backend.log.size() - 1; i >= 0; i--) {
			// Entries are space-separated as kind, mobile, code type and code. Only SMS entries
			// whose mobile and type both match are used.
			String[] p = backend.log.get(i).split(" ");
			if (p[0].equals("短信") && p[1].equals(mobile) && p[2].equals(type)) {
				return p[3];
			}
		}
		// When no matching entry exists, the test fails here instead of getting null.
		throw new AssertionError("没有验证码");
	}

	/** 密码错误、手机号未注册被拒并提示；正确时登录，推送别名用手机号 */
	@Test
	public void loginRefusesWrongPasswordAndUnknownMobile() {
		MainActivity main = startApp();
		LoginActivity login = loginPage(main);
		// Tries a wrong password for a registered number, then a number with no account. After
		// both, the page must stay open and the login flag stay false.
		signIn(login, "13800000001", "654321");
		assertEquals("密码错误", toast());
		type(login, R.id.et_login_account, "13900000000");
		click(login, R.id.btn_login_login);
		assertEquals("该手机号未注册", toast());
		assertFalse(login.isFinishing());
		assertFalse(SharedPreUtils.getBoolean("share_is_login", false));

		// Correct credentials close the page, store user id 1 and set the push alias to the mobile
		// number.
		signIn(login, "13800000001", "123456");
		assertTrue(login.isFinishing());
		assertTrue(SharedPreUtils.getBoolean("share_is_login", false));
		assertEquals("1", SharedPreUtils.getString("share_user_id"));
		assertEquals("13800000001", JPushInterface.alias);
	}

	/** 注册：错误手机号、错误验证码被拒；注册后能登录 */
	@Test
	public void registerThenLogin() {
		MainActivity main = startApp();
		LoginActivity login = loginPage(main);
		RegisterActivity reg = open(login, R.id.tv_layout_title_right);
		// Seven digits fail the format check before any request is sent.
		type(reg, R.id.et_forget_pwd_phone, "1380000");
		click(reg, R.id.btn_forget_pwd_code);
		assertEquals("请输入正确的手机号码", toast());
		type(reg, R.id.et_forget_pwd_phone, "13800000001");
		// Asking for a code for an existing account's number is refused.
		click(reg, R.id.btn_forget_pwd_code);
		assertEquals("该手机号已注册", toast());
		type(reg, R.id.et_forget_pwd_phone, "13900000009");
		click(reg, R.id.btn_forget_pwd_code);
		assertEquals("发送成功", toast());
		// A successful send disables the code button. In the reset test, a refused number leaves
		// it enabled.
		assertFalse(reg.findViewById(R.id.btn_forget_pwd_code).isEnabled());
		String code = smsCode("13900000009", "REGISTER");
		type(reg, R.id.et_forget_pwd_new_pwd, "abc123");
		type(reg, R.id.et_forget_pwd_confirm_pwd, "abc123");
		// Picks a code sure to differ from the real one: if the real code is 000000 it types
		// 111111, otherwise 000000.
		type(reg, R.id.et_forget_pwd_code, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.btn_forget_pwd_confirm);
		assertEquals("验证码错误或已过期", toast());
		// A rejected code must not create the account.
		assertNull(backend.find("users", "mobile", "13900000009"));
		type(reg, R.id.et_forget_pwd_code, code);
		click(reg, R.id.btn_forget_pwd_confirm);
		assertTrue(reg.isFinishing());

		// Signs in on the first login page, which stayed open during registration.
		signIn(login, "13900000009", "abc123");
		assertEquals("登录成功", toast());
		// The stored user id must equal the id the backend gave the new row.
		assertEquals(Backend.str(backend.find("users", "mobile", "13900000009"), "id"), SharedPreUtils.getString("share_user_id"));
	}

	/** 忘记登录密码，凭短信验证码重设，新密码能登录 */
	@Test
	public void resetForgottenLoginPassword() {
		MainActivity main = startApp();
		LoginActivity login = loginPage(main);
		ForgetPwdActivity forget = open(login, R.id.tv_login_forget_pwd);
		type(forget, R.id.et_forget_pwd_phone, "13900000000");
		click(forget, R.id.btn_forget_pwd_code);
		assertEquals("该手机号未注册", toast());
		// A refused number leaves the code button usable, so the user can correct the number and
		// try again.
		assertTrue(forget.findViewById(R.id.btn_forget_pwd_code).isEnabled());
		type(forget, R.id.et_forget_pwd_phone, "13800000004");
		click(forget, R.id.btn_forget_pwd_code);
		// The code comes from the log entry of type FORGETPASS for this number.
		type(forget, R.id.et_forget_pwd_code, smsCode("13800000004", "FORGETPASS"));
		type(forget, R.id.et_forget_pwd_new_pwd, "new888");
		type(forget, R.id.et_forget_pwd_confirm_pwd, "new888");
		click(forget, R.id.btn_forget_pwd_confirm);
		assertEquals("密码修改成功", toast());
		assertTrue(forget.isFinishing());
		// The backend holds the new password exactly as typed.
		assertEquals("new888", Backend.str(user("4"), "password"));

		signIn(login, "13800000004", "new888");
		assertEquals("4", SharedPreUtils.getString("share_user_id"));
	}

	/** 买家看到名字、"成为商家"；商家看到自己的店铺和"进入店铺" */
	@Test
	public void mineShowsUserAndOwnShop() {
		MainActivity main = mine("13800000001");
		assertEquals("张三", text(main, R.id.tv_fragment_mine_nickname));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_fragment_mine_become_merchant).getVisibility());
		// A buyer has no seller id, so the stored value is empty.
		assertEquals("", SharedPreUtils.getString("share_seller_id"));

		// Clears the stored login flag before switching to the seller account.
		SharedPreUtils.putBoolean("share_is_login", false);
		main = mine("13800000002");
		assertEquals("李四", text(main, R.id.tv_fragment_mine_nickname));
		// The seller account's shop id is stored locally and its shop name is shown.
		assertEquals("1", SharedPreUtils.getString("share_seller_id"));
		assertEquals("店铺：鲜果批发行", text(main, R.id.tv_fragment_mine_shop_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_fragment_mine_enter_shop).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_fragment_mine_become_merchant).getVisibility());
	}

	/** 安全设置 → 退出登录，确认后清掉登录状态并回到登录页；记住的密码预填 */
	@Test
	public void logoutReturnsToPrefilledLogin() {
		MainActivity main = startApp();
		LoginActivity login = loginPage(main);
		type(login, R.id.et_login_account, "13800000001");
		type(login, R.id.et_login_pwd, "123456");
		((android.widget.CheckBox) login.findViewById(R.id.cb_login_remember_pwd)).setChecked(true);
		// Remember-password is ticked before login, so logout must keep the account and password.
		click(login, R.id.btn_login_login);
		// Tab index 3 holds the view with the security-setting entry.
		tab(main, 3);
		SecuritySettingActivity sec = open(main, R.id.tv_fragment_mine_security_setting);
		click(sec, R.id.tv_security_setting_logout);
		// Confirms the logout dialog.
		yes();
		assertFalse(SharedPreUtils.getBoolean("share_is_login", true));
		assertEquals("", SharedPreUtils.getString("share_user_id"));
		assertTrue(sec.isFinishing());
		// The login page started by logout must be filled in with the remembered values.
		LoginActivity again = next(sec);
		assertEquals("13800000001", text(again, R.id.et_login_account));
		assertEquals("123456", text(again, R.id.et_login_pwd));
	}

	/** 修改登录密码：旧密码错误被拒；正确时存下新密码 */
	@Test
	public void changeLoginPassword() {
		MainActivity main = mine("13800000001");
		SecuritySettingActivity sec = open(main, R.id.tv_fragment_mine_security_setting);
		ChangePwdActivity change = open(sec, R.id.tv_security_setting_change_pwd);
		type(change, R.id.et_change_pwd_old_pwd, "000000");
		type(change, R.id.et_change_pwd_new_pwd, "abcdef");
		type(change, R.id.et_change_pwd_confirm_pwd, "abcdef");
		click(change, R.id.btn_change_pwd_confirm);
		assertEquals("旧密码错误", toast());
		// A refused change leaves the stored password untouched.
		assertEquals("123456", Backend.str(user("1"), "password"));

		// Opens the change page again for the second attempt.
		change = open(sec, R.id.tv_security_setting_change_pwd);
		type(change, R.id.et_change_pwd_old_pwd, "123456");
		type(change, R.id.et_change_pwd_new_pwd, "abcdef");
		type(change, R.id.et_change_pwd_confirm_pwd, "abcdef");
		click(change, R.id.btn_change_pwd_confirm);
		assertEquals("修改成功", toast());
		assertEquals("abcdef", Backend.str(user("1"), "password"));
	}

	/** 点 v 后打开的下一个界面 */
	private <T extends Activity> T next(View v, Activity from) {
		// Clicks a view that is not looked up on an activity, such as a list row or a popup item,
		// then returns the screen started from the given activity.
		click(v);
		return next(from);
	}

	/** 支付密码菜单 → 修改：原支付密码错误被拒，正确时更新 password_pay */
	@Test
	public void changePaymentPassword() {
		MainActivity main = mine("13800000001");
		SecuritySettingActivity sec = open(main, R.id.tv_fragment_mine_security_setting);
		PaymentPwdActivity menu = open(sec, R.id.tv_security_setting_payment_pwd);
		// User 1 has a payment password, so the menu stays open instead of redirecting.
		assertFalse(menu.isFinishing());
		ChangePaymentPwdActivity change = open(menu, R.id.tv_payment_pwd_change_pwd);
		type(change, R.id.et_change_pwd_old_pwd, "111111");
		type(change, R.id.et_change_pwd_new_pwd, "654321");
		type(change, R.id.et_change_pwd_confirm_pwd, "654321");
		click(change, R.id.btn_change_pwd_confirm);
		assertEquals("原支付密码错误", toast());
		assertFalse(change.isFinishing());
		// Only the old password is retyped; the new and confirm fields still hold 654321.
		type(change, R.id.et_change_pwd_old_pwd, "123456");
		click(change, R.id.btn_change_pwd_confirm);
		assertTrue(change.isFinishing());
		assertEquals("654321", Backend.str(user("1"), "password_pay"));
		// The new payment password is also saved locally.
		assertEquals("654321", SharedPreUtils.getString("password_pay"));
	}

	/** 忘记支付密码：验证码错误被拒；重设的是支付密码，记住的登录密码不变 */
	@Test
	public void resetForgottenPaymentPassword() {
		MainActivity main = mine("13800000001");
		// Stores a remembered login password first, so the final check shows the reset left it
		// alone.
		SharedPreUtils.putString("share_pwd", "123456");
		SecuritySettingActivity sec = open(main, R.id.tv_fragment_mine_security_setting);
		PaymentPwdActivity menu = open(sec, R.id.tv_security_setting_payment_pwd);
		ForgetPayPwdActivity forget = open(menu, R.id.tv_payment_pwd_forget_pwd);
		type(forget, R.id.et_forget_pwd_phone, "13800000001");
		click(forget, R.id.btn_forget_pwd_code);
		String code = smsCode("13800000001", "SETPAYPASS");
		// Uses the same trick to type a code that is certainly wrong.
		type(forget, R.id.et_forget_pwd_code, code.equals("000000") ? "111111" : "000000");
		type(forget, R.id.et_forget_pwd_new_pwd, "246810");
		type(forget, R.id.et_forget_pwd_confirm_pwd, "246810");
		click(forget, R.id.btn_forget_pwd_confirm);
		assertEquals("验证码错误或已过期", toast());
		type(forget, R.id.et_forget_pwd_code, code);
		click(forget, R.id.btn_forget_pwd_confirm);
		assertTrue(forget.isFinishing());
		assertEquals("246810", Backend.str(user("1"), "password_pay"));
		// Only the payment password changes; the login password stays 123456.
		assertEquals("123456", Backend.str(user("1"), "password"));
		assertEquals("246810", SharedPreUtils.getString("password_pay"));
		assertEquals("123456", SharedPreUtils.getString("share_pwd"));
	}

	/** 没有支付密码时，支付密码菜单转到首次设置；凭验证码设好 */
	@Test
	public void firstPaymentPasswordBySmsCode() {
		MainActivity main = mine("13800000004");
		SecuritySettingActivity sec = open(main, R.id.tv_fragment_mine_security_setting);
		PaymentPwdActivity menu = open(sec, R.id.tv_security_setting_payment_pwd);
		// User 4 has no payment password, so the menu shows a toast, closes and starts the
		// first-time setup page.
		assertEquals("未设置支付密码，请先设置", toast());
		assertTrue(menu.isFinishing());
		FristChangePayPwdActivity first = next(menu);
		// Another account's number is refused when confirming, even with a valid code for that
		// number.
		type(first, R.id.et_forget_pwd_phone, "13800000001");
		click(first, R.id.btn_forget_pwd_code);
		type(first, R.id.et_forget_pwd_code, smsCode("13800000001", "SETPAYPASS"));
		type(first, R.id.et_forget_pwd_new_pwd, "135790");
		type(first, R.id.et_forget_pwd_confirm_pwd, "135790");
		click(first, R.id.btn_forget_pwd_confirm);
		assertEquals("手机号码与账户不符", toast());
		type(first, R.id.et_forget_pwd_phone, "13800000004");
		// Asks for a code again for the account's own number; smsCode returns the code sent to it.
		click(first, R.id.btn_forget_pwd_code);
		type(first, R.id.et_forget_pwd_code, smsCode("13800000004", "SETPAYPASS"));
		click(first, R.id.btn_forget_pwd_confirm);
		assertTrue(first.isFinishing());
		assertEquals("135790", Backend.str(user("4"), "password_pay"));
	}

	/** 个人信息：换头像（相册）、配送时间、姓名；保存不改性别，选"男"后才改 */
	@Test
	public void editProfileWithAvatar() throws Exception {
		MainActivity main = mine("13800000004");
		AccountInfoActivity info = open(main, R.id.rl_fragment_mine_personal_info);
		// User 4's profile is seeded as female, which the backend stores as sex 2.
		assertEquals("女", text(info, R.id.tv_account_info_user_sex));
		assertEquals("赵六", text(info, R.id.et_account_info_user_name));

		click(info, R.id.ll_account_info_user_picture);
		click(pop(R.id.tv_pop_upload_picture_album));
		// Picks an image from the album as the new avatar.
		pickImage(info);

		click(info, R.id.ll_account_info_user_delivery_time);
		((NumberPicker) pop(R.id.np_pop_delivery_time_time1)).setValue(8);
		((NumberPicker) pop(R.id.np_pop_delivery_time_time2)).setValue(7);
		// Value 8 on the first picker is expected to read 9:00, and value 7 on the second 20:00.
		click(pop(R.id.tv_pop_delivery_time_complete));
		assertEquals("9:00", text(info, R.id.tv_account_info_user_delivery_time1));
		type(info, R.id.et_account_info_user_name, "赵小六");
		click(info, R.id.tv_layout_title_right);
		assertEquals("保存成功", toast());
		assertTrue(info.isFinishing());
		JsonObject u = user("4");
		assertEquals("赵小六", Backend.str(u, "true_name"));
		// Saving without touching the sex field keeps it at 2.
		assertEquals("2", Backend.str(u, "sex"));
		assertEquals("9:00", Backend.str(u, "take_fromtime"));
		assertEquals("20:00", Backend.str(u, "take_totime"));
		// The uploaded avatar gets a path under upload/.
		assertTrue(Backend.str(u, "head_ico").startsWith("upload/"));

		info = open(main, R.id.rl_fragment_mine_personal_info);
		click(info, R.id.ll_account_info_user_sex);
		click(pop(R.id.tv_pop_sex_man));
		click(info, R.id.tv_layout_title_right);
		// Choosing male stores sex 1.
		assertEquals("1", Backend.str(user("4"), "sex"));

		// 拍照时界面被回收重建，回来后照片照样用上
		String head = Backend.str(user("4"), "head_ico");
		info = open(main, R.id.rl_fragment_mine_personal_info);
		click(info, R.id.ll_account_info_user_picture);
		info = photoAfterRecreate(info);
		click(info, R.id.tv_layout_title_right);
		// A changed avatar path shows that the photo was uploaded.
		assertNotEquals(head, Backend.str(user("4"), "head_ico"));
	}

	private ListView addressList(AccountInfoActivity info) {
		// Opens the address book from the profile page and returns its list.
		return (ListView) open(info, R.id.ll_account_info_user_address).findViewById(R.id.lv_my_address_content);
	}

	private void longPress(ListView lv, int position) {
		// Calls the long-press listener directly, with no row view and with the position also
		// passed as the id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
	}

	/** 添加地址（省市区选择器）；设为默认；删掉默认地址时另一个成为默认；修改地址时旧值已填好 */
	@Test
	public void manageAddresses() {
		MainActivity main = mine("13800000001");
		AccountInfoActivity info = open(main, R.id.rl_fragment_mine_personal_info);
		ListView lv = addressList(info);
		int n = lv.getCount();
		// User 1 starts with two addresses.
		assertEquals(2, n);
		// The list's context is the address book activity, which opens the edit page.
		Activity book = (Activity) lv.getContext();
		EditAddressActivity edit = open(book, R.id.tv_layout_title_right);
		type(edit, R.id.et_edit_address_contact, "李雷");
		click(edit, R.id.btn_edit_address_save);
		// Validation order: the phone is checked before the area.
		assertEquals("请输入电话", toast());
		type(edit, R.id.etv_edit_address_phone, "13911112222");
		type(edit, R.id.et_edit_address_detail, "湖里大道2号");
		click(edit, R.id.btn_edit_address_save);
		assertEquals("请选择所在地区", toast());
		assertFalse(edit.isFinishing());
		click(edit, R.id.tv_edit_address_address);
		((NumberPicker) edit.findViewById(R.id.np_edit_address_area)).setValue(1);
		// Area picker value 1 is expected to produce the district text asserted below and area
		// code 350206.
		click(edit, R.id.tv_edit_address_complete);
		assertEquals("福建省-厦门市-湖里区", text(edit, R.id.tv_edit_address_address));
		click(edit, R.id.btn_edit_address_save);
		assertTrue(edit.isFinishing());
		JsonObject added = backend.find("addresses", "accept_name", "李雷");
		assertEquals("350206", Backend.str(added, "area"));
		// A new address is not the default.
		assertEquals("0", Backend.str(added, "default"));

		lv = addressList(info);
		assertEquals(n + 1, lv.getCount());
		// The new address is appended, so it sits at position n.
		longPress(lv, n);
		click(pop(R.id.tv_pop_address_manage_default));
		assertEquals("1", Backend.str(added, "default"));
		// Making it the default clears the flag on the old default, address 1.
		assertEquals("0", Backend.str(backend.find("addresses", "id", "1"), "default"));

		longPress(lv, n);
		click(pop(R.id.tv_pop_address_manage_delete));
		yes();
		assertNull(backend.find("addresses", "accept_name", "李雷"));
		// Deleting the default address makes address 1 the default again, and the list, refreshed
		// in place, shrinks back to n.
		assertEquals("1", Backend.str(backend.find("addresses", "id", "1"), "default"));
		assertEquals(n, lv.getCount());

		longPress(lv, 0);
		book = (Activity) lv.getContext();
		// Position 0 is address 1, and its edit form opens filled in.
		edit = next(pop(R.id.tv_pop_address_manage_change), book);
		assertEquals("张三", text(edit, R.id.et_edit_address_contact));
		type(edit, R.id.et_edit_address_contact, "张三丰");
		click(edit, R.id.btn_edit_address_save);
		JsonObject a = backend.find("addresses", "id", "1");
		assertEquals("张三丰", Backend.str(a, "accept_name"));
		// Saving with only the contact changed keeps the area and the mobile number.
		assertEquals("350203", Backend.str(a, "area"));
		assertEquals("13800000001", Backend.str(a, "mobile"));

		// 地址已在别处删掉：保存失败，留在本页
		longPress(lv, 0);
		edit = next(pop(R.id.tv_pop_address_manage_change), book);
		backend.table("addresses").remove(a);
		click(edit, R.id.btn_edit_address_save);
		assertEquals("地址不存在", toast());
		assertFalse(edit.isFinishing());
	}

	/** 消息列表（未读红点）、读一条（标为已读，每张图各自显示）、删一条、清空 */
	@Test
	public void readDeleteAndClearMessages() {
		// Gives note 1 two images before the app starts, so the detail page has to render both.
		backend.find("notes", "id", "1").addProperty("content", "<p>欢迎</p><img src=\"static/a.png\"/><img src=\"static/b.png\"/>");
		MainActivity main = mine("13800000001");
		MessageActivity msgs = open(main, R.id.tv_fragment_mine_notice_center);
		ListView lv = list(msgs, R.id.lv_message_content);
		// User 1 has three notes. Position 2 is note 1, which is unread; position 1 is a note
		// already read.
		assertEquals(3, lv.getCount());
		View row2 = lv.getAdapter().getView(2, null, lv);
		assertEquals("欢迎使用", text(row2, R.id.tv_item_message_title));
		assertEquals(View.VISIBLE, row2.findViewById(R.id.iv_item_message_unread).getVisibility());
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_item_message_unread).getVisibility());

		MessageDetailActivity detail = next(row2.findViewById(R.id.ll_item_message_content), msgs);
		assertEquals("欢迎使用", text(detail, R.id.tv_message_detail_title));
		assertEquals("时间：2026-12-01 08:00:00", text(detail, R.id.tv_message_detail_time));
		Spanned html = (Spanned) ((TextView) detail.findViewById(R.id.tv_message_detail_content)).getText();
		ImageSpan[] imgs = html.getSpans(0, html.length(), ImageSpan.class);
		assertEquals(2, imgs.length);
		// Each image span must have its own drawable rather than one shared object.
		assertNotSame(imgs[0].getDrawable(), imgs[1].getDrawable());
		// Opening the detail marks the note as read in the backend.
		assertEquals("1", Backend.str(backend.find("notes", "id", "1"), "is_read"));

		// The row at position 1 is note 2; deleting it goes through the confirm dialog.
		click(lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_item_message_delete));
		yes();
		assertEquals("删除成功", toast());
		assertNull(backend.find("notes", "id", "2"));
		// The title bar's right button clears every note after confirmation.
		click(msgs, R.id.tv_layout_title_right);
		yes();
		assertEquals("清空成功", toast());
		assertTrue(backend.rows("notes").isEmpty());
	}
}
