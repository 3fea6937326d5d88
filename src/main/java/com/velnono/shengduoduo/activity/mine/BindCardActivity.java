/*
 * Collects cardholder name, bank and card number and posts them with the stored user id to add a
 * bank card. onCreate only binds the fields and the buttons. bindCard checks the three inputs in
 * order, shows a toast for the first empty one and sends nothing. On a response it shows the
 * server message and closes the screen only when code is 0.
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

/**
 * 绑定银行卡（最多3张）
 */
public class BindCardActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_name;
	private EditText et_bank;
	private EditText et_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card);

		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.bind_card);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_bind_card_name);
		et_bank = (EditText) findViewById(R.id.et_bind_card_bank);
		et_number = (EditText) findViewById(R.id.et_bind_card_number);
		findViewById(R.id.btn_bind_card_confirm).setOnClickListener(this);
	}

	private void bindCard() {
		// Trimming first means input made only of spaces counts as empty.
		String name = et_name.getText().toString().trim();
		String bank = et_bank.getText().toString().trim();
		String number = et_number.getText().toString().trim();
		// The checks run in field order, so each tap reports only the first missing field.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(bank)) {
			Toast.makeText(this, "请输入开户银行", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(number)) {
			Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
		} else {
			String url = "http://api.example//app/add_UserBank";
			RequestParams params = new RequestParams();
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			params.put("user_name", name);
			params.put("bank_name", bank);
			params.put("bank_no", number);

			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						// The server message is shown whether the card was accepted or rejected; a
						// missing message gives an empty toast because optString returns an empty
						// string.
						Toast.makeText(BindCardActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
						// Only code 0 closes the screen; otherwise the entered values stay so the
						// user can correct them and try again.
						if (object.optInt("code", -1) == 0) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Reached on network errors or non-2xx responses; the form keeps what was
					// typed.
					Toast.makeText(BindCardActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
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
		case R.id.btn_bind_card_confirm:
			bindCard();
			break;
		default:
			break;
		}
	}
}
