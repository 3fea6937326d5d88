/*
 * Resets the payment password through an SMS code. getCode checks the phone number, starts the
 * countdown on the code button and asks the server to send a code of type SETPAYPASS. save checks
 * all four fields and posts the stored user id, phone, code and new password. onClick sends the
 * back icon, code button and confirm button to these paths. The countdown helper built in initUI
 * is shared between them: getCode starts it before the request and cancels and restarts it when
 * the request fails or the server refuses, so the button can be used again.
 */
package com.velnono.shengduoduo.activity.other;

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
 * 忘记支付密码界面
 */
public class ForgetPayPwdActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_new_pwd1;
	private EditText et_new_pwd2;
	private EditText et_phone;
	private EditText et_code;
	private Button btn_code;
	private String sessionId;
	/**
	 * Bound to btn_code in initUI, so it exists only after onCreate has run; getCode is reachable
	 * only through a click, which keeps that order.
	 */
	private CountDownButtonUtil timerUtil;//按钮状态管理工具
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_pwd);
		// initUI must come after setContentView, because every findViewById in it searches that
		// layout and would otherwise return null.
		initUI();
	}
	
	/**
	 * 初始化UI界面
	 */
	private void initUI(){
		((TextView)findViewById(R.id.tv_layout_title)).setText(R.string.forget_pwd);
		ImageView iv_back=(ImageView)findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		et_new_pwd1=(EditText)findViewById(R.id.et_forget_pwd_new_pwd);
		et_new_pwd2=(EditText)findViewById(R.id.et_forget_pwd_confirm_pwd);
		et_phone=(EditText)findViewById(R.id.et_forget_pwd_phone);
		et_code=(EditText)findViewById(R.id.et_forget_pwd_code);
		
		btn_code=(Button)findViewById(R.id.btn_forget_pwd_code);
		btn_code.setOnClickListener(this);
		
		findViewById(R.id.btn_forget_pwd_confirm).setOnClickListener(this);
		
		timerUtil=new CountDownButtonUtil(btn_code);
	}
	
	
	/**
	 * 获取短信验证码
	 */
	private void getCode(){
		// The number is trimmed first, so input that is only spaces counts as empty and shows the
		// first toast.
		final String mobile=et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(mobile)){//手机号码为空
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(!RexUtil.checkMobile(mobile)){//手机号码不合法
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			// The countdown is started before the request is sent, so both failure callbacks below
			// have a running countdown to cancel.
			timerUtil.start();
			String url = "http://www.mall.example//app/get_MobileCode";
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			// The type value tells the server which flow the code is for; the login-password
			// screen sends FORGETPASS instead.
			params.put("type", "SETPAYPASS");
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					try {
						JSONObject info = new JSONObject(string);
						// optInt falls back to -1, so a missing or non-numeric code field takes
						// the failure branch rather than counting as success.
						int code = info.optInt("code", -1);
						if(code == 0){//获取成功
							sessionId = info.optString("sessionId","");
							Toast.makeText(ForgetPayPwdActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						}else{//获取失败
							// A missing message key makes getString throw, which jumps to the
							// catch below.
							Toast.makeText(ForgetPayPwdActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
							// Cancel stops the running countdown, and restart puts the button back
							// in its ready state so the user can ask for another code at once.
							timerUtil.cancel();
							timerUtil.restart();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Reached on network errors and on non-2xx HTTP statuses, with the same button
					// reset as a refusal from the server.
					Toast.makeText(ForgetPayPwdActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
					timerUtil.cancel();
					timerUtil.restart();
				}
			});
		}
	}
	
	/**
	 * 保存密码
	 */
	private void save(){
		final String mobile=et_phone.getText().toString().trim();
		final String new_pwd1=et_new_pwd1.getText().toString().trim();
		final String new_pwd2=et_new_pwd2.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		// The checks run in a fixed order and only the first failure shows a toast. For example,
		// an empty phone field with mismatched passwords reports only the phone.
		if(TextUtils.isEmpty(mobile)){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(code)){
			Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(new_pwd1) || TextUtils.isEmpty(new_pwd2)){
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(!TextUtils.equals(new_pwd1, new_pwd2)){
			Toast.makeText(this, "两次新密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			String url = "http://www.mall.example//app/set_UserPayPass";
			RequestParams params = new RequestParams();
			// The user id is read from the preference that LoginActivity writes after a successful
			// login.
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			params.put("mobile", mobile);
			params.put("code",code);
			// Only the first password is sent, since the check above has made both equal.
			params.put("pass", new_pwd1);
			
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					try {
						JSONObject info = new JSONObject(string);
						int code = info.optInt("code", -1);
						if(code == 0){//修改成功
							// The new pay password is cached under password_pay, the same key
							// LoginActivity fills from the login result.
							SharedPreUtils.putString("password_pay", new_pwd1);
							Toast.makeText(ForgetPayPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							// The screen closes only on success; on a refusal the typed values
							// stay so the user can correct them and retry.
							finish();
						}else{//修改失败
							Toast.makeText(ForgetPayPwdActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// The ids handled here are the three views that initUI registers with this listener.
		switch (v.getId()) {
		case R.id.iv_layout_title_left://返回
			finish();
			break;
		case R.id.btn_forget_pwd_code://获取验证码
			getCode();
			break;
		case R.id.btn_forget_pwd_confirm://确定按钮
			save();
			break;
		default:
			break;
		}
	}

}
