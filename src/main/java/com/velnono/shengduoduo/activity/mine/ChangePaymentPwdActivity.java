/*
 * Changes the payment password by sending the old one and the new one twice, reusing the
 * change-password layout with its own title and hint. save checks the inputs locally in order and
 * stops at the first problem. It then posts them with the stored user id, and on code 0 saves the
 * new password locally under password_pay before closing.
 */
package com.velnono.shengduoduo.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 修改支付密码：原支付密码和两次新密码 */
public class ChangePaymentPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_old_pwd;
	private EditText et_new_pwd1;
	private EditText et_new_pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.change_payment_pwd);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		et_old_pwd = (EditText) findViewById(R.id.et_change_pwd_old_pwd);
		et_new_pwd1 = (EditText) findViewById(R.id.et_change_pwd_new_pwd);
		et_new_pwd2 = (EditText) findViewById(R.id.et_change_pwd_confirm_pwd);
		// The layout is shared, so its old-password hint is overridden here for the payment
		// password.
		et_old_pwd.setHint("请输入原支付密码");
		findViewById(R.id.btn_change_pwd_confirm).setOnClickListener(this);
	}

	private void save() {
		String oldPwd = et_old_pwd.getText().toString().trim();
		// final so the response callback can still read the new password and store it after
		// success.
		final String newPwd1 = et_new_pwd1.getText().toString().trim();
		String newPwd2 = et_new_pwd2.getText().toString().trim();
		// The checks stop at the first failure; e.g. new entries "1234" and "1243" pass both empty
		// checks but fail the equality check, so nothing is sent.
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(this, "请输入原支付密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(newPwd1, newPwd2)) {
			Toast.makeText(this, "两次新密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			String url = "http://www.shop.example//app/set_UserPayPassByOld";
			RequestParams params = new RequestParams();
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			params.put("oldpass", oldPwd);
			params.put("pass", newPwd1);
			params.put("repwd", newPwd2);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject info = new JSONObject(new String(responseBody));
						// getString throws when message is absent, so such a response goes
						// straight to the catch, and neither the toast nor the code check runs.
						Toast.makeText(ChangePaymentPwdActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
						// Only code 0 stores the new password and closes; on any other code the
						// fields keep their input for another try.
						if (info.optInt("code", -1) == 0) {
							// 保存交易密码
							SharedPreUtils.putString("password_pay", newPwd1);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Network or HTTP errors leave the locally stored payment password unchanged.
					Toast.makeText(ChangePaymentPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.btn_change_pwd_confirm:// 确定保存
			save();
			break;
		default:
			break;
		}
	}
}
