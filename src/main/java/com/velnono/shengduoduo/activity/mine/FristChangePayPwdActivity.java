/*
 * Sets the payment password for the first time: the user requests an SMS code for a phone number,
 * then submits that code with the new password entered twice. getCode validates the number, starts
 * the countdown on the code button and posts a SETPAYPASS code request; it cancels and restarts
 * the timer when the request fails. save validates every field and posts the password, storing it
 * locally and closing the screen only when the server returns code 0. Both requests run
 * asynchronously through HttpClientUtil and report their results with toasts.
 */
package com.velnono.shengduoduo.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.util.CountDownButtonUtil;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.RexUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置交易密码的页面 -- 首次设置
 * 
 *
 */
public class FristChangePayPwdActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_code;
	private EditText et_code, et_new_pwd1, et_phone, et_new_pwd2;
	private CountDownButtonUtil timerUtil;
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_pwd);
		initUI();
	}
	//初始化控件
	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.payment_pwd);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		et_new_pwd1 = (EditText) findViewById(R.id.et_forget_pwd_new_pwd);
		et_new_pwd2 = (EditText) findViewById(R.id.et_forget_pwd_confirm_pwd);
		et_phone = (EditText) findViewById(R.id.et_forget_pwd_phone);
		et_code = (EditText) findViewById(R.id.et_forget_pwd_code);
		btn_code = (Button) findViewById(R.id.btn_forget_pwd_code);
		btn_code.setOnClickListener(this);
		findViewById(R.id.btn_forget_pwd_confirm).setOnClickListener(this);
		// The timer is bound to btn_code, so getCode can start it and the failure paths can cancel
		// and restart it.
		timerUtil = new CountDownButtonUtil(btn_code);
	}

	/**
	 * 获取验证码，向用户手机发送验证码
	 */
	private void getCode() {
		String mobile = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!RexUtil.checkMobile(mobile)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request is sent, so the button is already counting
			// while the response is pending.
			timerUtil.start();
			
			String url = "http://www.shop.example//app/get_MobileCode";
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			params.put("type", "SETPAYPASS");
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							String response = new String(arg2);
							try {
								JSONObject info = new JSONObject(response);
								int code = info.optInt("code", -1);
								// optInt defaults to -1, so a response without a code is handled
								// as an error; getString throws if message is also absent, which
								// skips the timer reset through the catch.
								if (code == 0) {
									sessionId = info.optString("sessionId", "");
									Toast.makeText(FristChangePayPwdActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(FristChangePayPwdActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
									timerUtil.cancel();
									timerUtil.restart();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							Toast.makeText(FristChangePayPwdActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
							timerUtil.cancel();
							timerUtil.restart();
						}
					});
		}
	}

	/**
	 * 向服务器发出请求，提交首次更改的交易密码
	 */
	private void save() {
		String mobile = et_phone.getText().toString().trim();
		// newPwd1 is final because the anonymous response handler reads it to store the password
		// after success.
		final String newPwd1 = et_new_pwd1.getText().toString().trim();
		String newPwd2 = et_new_pwd2.getText().toString().trim();
		String code = et_code.getText().toString().trim();

		// The checks run in order and stop at the first failure; the two password entries must
		// match exactly after trimming.
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(newPwd1, newPwd2)) {
			Toast.makeText(this, "两次新密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			String url = "http://www.shop.example//app/set_UserPayPass";//提交新密码
			RequestParams params = new RequestParams();
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			params.put("pass", newPwd1);
			params.put("mobile", mobile);
			params.put("code", code);
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							String response = new String(arg2);
							try {
								JSONObject info = new JSONObject(response);
								int code = info.optInt("code", -1);
								if (code == 0) {
									// 保存交易密码
									SharedPreUtils.putString("password_pay", newPwd1);
									Toast.makeText(FristChangePayPwdActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(FristChangePayPwdActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							// Any transport failure shows the same message and leaves the screen
							// open with the entered values.
							Toast.makeText(FristChangePayPwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forget_pwd_code:
			getCode();
			break;
		case R.id.btn_forget_pwd_confirm:
			save();
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
		default:
			break;
		}
	}

}
