/*
 * Signs a user in with phone and password and records the session in shared preferences that the
 * other screens read. showData runs on every onResume, so values saved at login or changed by the
 * forget-password screen are filled in again when the user comes back. login validates both
 * fields, shows a progress dialog and posts them. On code 0 it stores the user id, name, seller
 * id, phone and pay password, and stores or clears the password depending on the checkbox. It then
 * sets the push alias, marks the user logged in and closes. Every response path hides the dialog
 * again.
 */
package com.velnono.shengduoduo.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_account;
	private EditText et_pwd;
	private CheckBox cb_remember_pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running this in onResume rather than onCreate refreshes the fields after
		// RegisterActivity or ForgetPwdActivity closes.
		showData();
	}
	
	/**
	 * 初始化UI界面
	 */
	private void initUI(){
		((TextView)findViewById(R.id.tv_layout_title)).setText(R.string.login);
		ImageView iv_back=(ImageView)findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		TextView tv_register = (TextView)findViewById(R.id.tv_layout_title_right);
		tv_register.setText(R.string.register);
		tv_register.setVisibility(View.VISIBLE);
		tv_register.setOnClickListener(this);
		
		et_account = (EditText)findViewById(R.id.et_login_account);
		et_pwd = (EditText)findViewById(R.id.et_login_pwd);
		cb_remember_pwd = (CheckBox)findViewById(R.id.cb_login_remember_pwd);
		findViewById(R.id.tv_login_forget_pwd).setOnClickListener(this);
		findViewById(R.id.btn_login_login).setOnClickListener(this);
	}
	
	/**
	 * 显示数据
	 */
	private void showData(){
		String mobile = SharedPreUtils.getString("share_mobile", "");//获取手机号码
		if(!TextUtils.isEmpty(mobile)){
			et_account.setText(mobile);
			// The cursor is placed at the end of the text; for an 11-digit number the selection is
			// 11.
			et_account.setSelection(mobile.length());
			et_pwd.requestFocus();
		}
		
		String pwd = SharedPreUtils.getString("share_pwd", "");//获取密码
		if(!TextUtils.isEmpty(pwd)){
			et_pwd.setText(pwd);
			et_pwd.setSelection(pwd.length());
			// When both values are stored, focus ends on the password field. When only the phone
			// is stored, the block above already moved focus there.
			et_pwd.requestFocus();
		}
	}
	
	
	/**
	 * 登录操作
	 */
	private void login(){
		final String mobile = et_account.getText().toString().trim();//获取输入的手机号码
		final String pwd = et_pwd.getText().toString().trim();
		if(TextUtils.isEmpty(mobile)){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pwd)){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else{
			// The dialog opens before the post; the finally block and onFailure each close it, so
			// no outcome leaves it showing.
			MyProgressDialog.dialogShow(this);
			String url = "http://www.mall.example//app/login";
			RequestParams params = new RequestParams();
			params.put("mobile",mobile);
			params.put("password", pwd);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					try {
						JSONObject info = new JSONObject(string);
						// A missing code becomes -1 and is handled as a failed login, showing the
						// server message.
						int code = info.optInt("code", -1);
						if(code == 0){//登录成功
							// getJSONObject throws when result is absent, which skips all the
							// stores below and goes to the catch; the finally block still hides
							// the dialog.
							JSONObject result = info.getJSONObject("result");
							if(result != null){
								String user_id = result.optString("user_id","");//获取用户id
								String username = result.optString("username","");
								String seller_id = result.optString("seller_id","");
								SharedPreUtils.putString("share_user_id", user_id);
								SharedPreUtils.putString("share_user_name", username);
								SharedPreUtils.putString("share_seller_id", seller_id);
								SharedPreUtils.putString("share_mobile", mobile);
								// isNull is true for both a missing key and JSON null, so either
								// case stores "". optString alone would give the text "null" for a
								// JSON null.
								SharedPreUtils.putString("password_pay", result.isNull("password_pay") ? "" : result.optString("password_pay"));
								// An unchecked box writes "", so showData leaves the password
								// blank next time and ForgetPwdActivity will not store a new one.
								if(cb_remember_pwd.isChecked()){//记住密码,持久化密码
									SharedPreUtils.putString("share_pwd", pwd);
								}else{
									SharedPreUtils.putString("share_pwd", "");
								}
								// The phone number becomes the push alias for this device; the
								// null argument means no callback is given.
								JPushInterface.setAlias(getApplicationContext(),mobile,null);
							}
							// The logged-in flag is set only after the user data has been stored,
							// on the success path alone.
							SharedPreUtils.putBoolean("share_is_login", true);
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							finish();
						}else{//登录失败
							Toast.makeText(LoginActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						MyProgressDialog.dialogHide();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					MyProgressDialog.dialogHide();
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left://返回按钮
			finish();
			break;
		case R.id.tv_layout_title_right://注册
			// The register and forget-password screens open on top of this one; when they finish,
			// onResume fills in the fields again.
			Intent intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_forget_pwd:
			Intent intent2 = new Intent(this,ForgetPwdActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_login_login://登录按钮
			login();
			break;
		default:
			break;
		}
	}

}
