/*
 * Registers a new account with a phone number, an SMS code and a password typed twice, reusing the
 * forgot-password layout with register labels. getCode checks the number with RexUtil, starts the
 * button countdown before posting, and cancels and restarts it if sending fails. register checks
 * every field in order, posts them, and closes the screen on code 0. The code the user types is
 * sent as entered and is not checked locally.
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面：手机号、短信验证码、两次密码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_pwd1;
	private EditText et_pwd2;
	private EditText et_phone;
	private EditText et_code;
	private CountDownButtonUtil timerUtil;//按钮状态管理工具
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI relabels this shared layout's title, password hints and confirm button for
		// registration.
		setContentView(R.layout.activity_forget_pwd);
		initUI();
	}
	
	/**
	 * 初始化UI界面
	 */
	private void initUI(){
		((TextView)findViewById(R.id.tv_layout_title)).setText(R.string.register);
		ImageView iv_back=(ImageView)findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		et_pwd1=(EditText)findViewById(R.id.et_forget_pwd_new_pwd);
		et_pwd2=(EditText)findViewById(R.id.et_forget_pwd_confirm_pwd);
		et_phone=(EditText)findViewById(R.id.et_forget_pwd_phone);
		et_code=(EditText)findViewById(R.id.et_forget_pwd_code);
		et_pwd1.setHint("请输入密码");
		et_pwd2.setHint("请再次输入密码");
		
		Button btn_code=(Button)findViewById(R.id.btn_forget_pwd_code);
		btn_code.setOnClickListener(this);
		Button btn_confirm=(Button)findViewById(R.id.btn_forget_pwd_confirm);
		btn_confirm.setText(R.string.register);
		btn_confirm.setOnClickListener(this);
		
		// Wraps the code button so the request callbacks can start, cancel and restart its
		// countdown.
		timerUtil=new CountDownButtonUtil(btn_code);
	}
	
	/**
	 * 获取短信验证码
	 */
	private void getCode(){
		String mobile=et_phone.getText().toString().trim();
		// Empty and malformed numbers get separate messages, and neither starts the countdown or
		// sends a request.
		if(TextUtils.isEmpty(mobile)){//手机号码为空
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(!RexUtil.checkMobile(mobile)){//手机号码不合法
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			// Started before posting so the button reacts at once; both failure paths below call
			// cancel and restart on it.
			timerUtil.start();
			String url = "http://www.mall.example//app/get_MobileCode";
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			params.put("type", "REGISTER");
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject info = new JSONObject(new String(responseBody));
						if(info.optInt("code", -1) == 0){//获取成功
							Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						}else{//获取失败
							// getString throws when message is absent, so such a response ends in
							// the catch and the countdown is not reset.
							Toast.makeText(RegisterActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
							timerUtil.cancel();
							timerUtil.restart();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(RegisterActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
					// A network or HTTP failure resets the button the same way as a rejected
					// request.
					timerUtil.cancel();
					timerUtil.restart();
				}
			});
		}
	}
	
	/**
	 * 注册
	 */
	private void register(){
		String mobile=et_phone.getText().toString().trim();
		String pwd1=et_pwd1.getText().toString().trim();
		String pwd2=et_pwd2.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		// The checks run in order and stop at the first problem; unlike getCode, this path does
		// not check the number's format.
		if(TextUtils.isEmpty(mobile)){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(code)){
			Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(!TextUtils.equals(pwd1, pwd2)){
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			String url = "http://www.mall.example//app/add_User";
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			params.put("password", pwd1);
			params.put("password2", pwd2);
			params.put("code",code);
			
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject info = new JSONObject(new String(responseBody));
						// The server message is shown whatever the code; a missing message throws,
						// so the catch runs and the screen stays open.
						Toast.makeText(RegisterActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
						// Only code 0 closes the screen; on failure the form stays filled for
						// another attempt.
						if(info.optInt("code", -1) == 0){//注册成功
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left://返回
			finish();
			break;
		case R.id.btn_forget_pwd_code://获取验证码
			getCode();
			break;
		case R.id.btn_forget_pwd_confirm://注册按钮
			register();
			break;
		default:
			break;
		}
	}

}
