/*
 * Tells the user that no bank card is bound and offers a button that opens BindCardActivity.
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
 * 提现：还没有绑定银行卡，引导去绑卡
 */
public class NoBindCardActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_bind_card);

		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.mention_bank_card);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		findViewById(R.id.btn_no_bind_card_bind).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.btn_no_bind_card_bind:
			// 绑卡后回到我的账户，重新校验是否绑卡
			startActivity(new Intent(this, BindCardActivity.class));
			// This screen closes as the bind screen opens, so backing out of binding returns to
			// the screen before this one, not here.
			finish();
			break;
		default:
			break;
		}
	}
}
