/*
 * Shows the security settings screen and routes every tap through one click handler, which closes
 * the screen, opens the change-password or payment-password screen, or asks before logging out. A
 * confirmed logout clears the stored login state, unbinds push, then opens the login screen in
 * place of this one.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;

public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_security_setting);

		// Runs after setContentView, because findViewById looks views up in that layout.
		initUI();
	}

	private void initUI()
	{
		// title
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.security_setting);
		// The shared title's left icon is made visible and used as this screen's back button.
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		// change pwd
		findViewById(R.id.tv_security_setting_change_pwd).setOnClickListener(this);

		// payment pwd
		findViewById(R.id.tv_security_setting_payment_pwd).setOnClickListener(this);

		// logout
		findViewById(R.id.tv_security_setting_logout).setOnClickListener(this);
	}

	private void logout()
	{
		// Both buttons hide the dialog themselves, so each path must call hideRemindDialog.
		RemindDialogUtil.showRemindDialog(SecuritySettingActivity.this, "确定退出登录吗？", new RemindDialogUtil.DialogCallBack() {

			@Override
			public void clickYes() {
				RemindDialogUtil.hideRemindDialog();
				// IDs are overwritten with empty strings rather than removed.
				SharedPreUtils.putBoolean("share_is_login", false);
				SharedPreUtils.putString("share_user_id", "");// 用户编号
				SharedPreUtils.putString("share_seller_id", "");// 商家编号
				// A null callback means the push result is never checked.
				JPushInterface.setAlias(getApplicationContext(), "", null);// 移除推送绑定关系

				Intent intent = new Intent(SecuritySettingActivity.this, LoginActivity.class);
				startActivity(intent);
				// Finishing keeps Back on the login screen from returning here.
				finish();
			}

			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.tv_security_setting_change_pwd:
			Intent intentChangePwd = new Intent(this, ChangePwdActivity.class);
			startActivity(intentChangePwd);
			break;
		case R.id.tv_security_setting_payment_pwd:
			Intent intentPaymentPwd = new Intent(this, PaymentPwdActivity.class);
			startActivity(intentPaymentPwd);
			break;
		case R.id.tv_security_setting_logout:
			logout();
			break;
		default:
			break;
		}
	}

}
