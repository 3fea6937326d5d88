/*
 * Payment-password menu that opens separate screens for changing the password or recovering a
 * forgotten one. Each time the screen becomes visible, onStart checks the stored password_pay
 * value. If it is empty, the user sees a toast, is sent to FristChangePayPwdActivity, and this
 * screen finishes, so the menu stays open only once a payment password is stored.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.other.ForgetPayPwdActivity;
import com.velnono.shengduoduo.util.SharedPreUtils;

public class PaymentPwdActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_pwd);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title))
				.setText(R.string.payment_pwd);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		findViewById(R.id.tv_payment_pwd_change_pwd).setOnClickListener(this);
		findViewById(R.id.tv_payment_pwd_forget_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_payment_pwd_change_pwd:
			intent = new Intent(PaymentPwdActivity.this,
					ChangePaymentPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_payment_pwd_forget_pwd:
			intent = new Intent(PaymentPwdActivity.this,
					ForgetPayPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		String password_pay = SharedPreUtils.getString(
				"password_pay", "");
		// Both null and empty count as not set. Because the check sits in onStart, it runs again
		// every time the screen comes back into view, not only when it is first created.
		if (TextUtils.isEmpty(password_pay)) {
			Toast.makeText(this, "未设置支付密码，请先设置", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, FristChangePayPwdActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
