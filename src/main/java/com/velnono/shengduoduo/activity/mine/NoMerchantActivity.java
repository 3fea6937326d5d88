/*
 * Tells a user who is not yet a merchant how to apply, opens ApplyMerchantActivity for a result,
 * and closes itself once that screen reports success.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;

/**
 * 还不是商家：提示并进入申请页，申请提交后关闭
 */
public class NoMerchantActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that identifies the application screen's result in onActivityResult.
	 */
	private static final int REQUEST_APPLY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_merchant);
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.become_merchant);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		findViewById(R.id.btn_no_merchant_apply).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.btn_no_merchant_apply:
			startActivityForResult(new Intent(this, ApplyMerchantActivity.class), REQUEST_APPLY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK closes this screen; backing out of the application returns here so the
		// user can apply again.
		if (requestCode == REQUEST_APPLY && resultCode == RESULT_OK) {
			finish();
		}
	}
}
