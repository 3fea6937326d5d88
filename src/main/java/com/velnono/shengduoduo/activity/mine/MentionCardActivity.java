/*
 * Lets the user withdraw balance to a bank card. On creation it wires the views, shows a live
 * preview of the amount left after a 1% fee as the user types, and asks the server for the user's
 * default card, storing that card's id and holder name in fields. The user may instead pick
 * another card through OtherCardActivity, and its result, matched by request code 101, overwrites
 * those same fields. On confirm, Withdraw checks the entered amount and the chosen card, posts
 * them, and closes the screen when the server answers with code 0.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * 我的-提现
 */
public class MentionCardActivity extends BaseActivity implements View.OnClickListener {

	private TextView mention_tv_bank;
	private TextView tv_name;
	private EditText et_money;
	/**
	 * Id of the chosen card, filled by getDefauleBind or onActivityResult; while it is null or
	 * empty, Withdraw refuses to submit.
	 */
	private String card_id;
	/**
	 * Holder name sent as the name parameter; it is always set together with card_id from the same
	 * source.
	 */
	private String user_name;
	private TextView tv_end_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mention_card);

		initUI();
		// The request runs asynchronously, so the card fields stay blank until the response
		// arrives, and a confirm tap before then is rejected for lack of a card.
		getDefauleBind();
	}

	private void initUI() {
		// 标题
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.mention_bank_card);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		// 输入金额
		et_money = (EditText) findViewById(R.id.et_mention_card_card_number);

		// 确定提现
		findViewById(R.id.btn_mention_card_next).setOnClickListener(this);
		// 其他银行卡开户行支行
		findViewById(R.id.mention_linear1).setOnClickListener(this);

		mention_tv_bank = (TextView) findViewById(R.id.mention_tv_bank);
		tv_name = (TextView) findViewById(R.id.mention_tv_name);
		tv_end_money = (TextView) findViewById(R.id.tv_mention_card_moneyed);

		// 输入金额
		et_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty input, or input that fails to parse such as a lone ".", resets the label
				// to the bare prefix instead of showing a number.
				String moneyStr = et_money.getText().toString().trim();

				if (!TextUtils.isEmpty(moneyStr)) {

					double money;
					try {
						money = Double.parseDouble(moneyStr);
					} catch (Exception e) {
						tv_end_money.setText("最终提现金额: ");
						return;
					}

					// 手续费为1%
					double endMoney = money - money * 0.01;
					// Keeps 99% of the input, rounded to two places. For example, 12.345 gives
					// 12.345 - 0.12345 = 12.22155, shown as 12.22, and 100 shows 99.00.
					String valueOf = String.format("%.2f", endMoney);
					tv_end_money.setText("最终提现金额: " + valueOf);
				} else {
					tv_end_money.setText("最终提现金额: ");
				}

			}
		});

	}

	/**
	 * 获得默认的银行卡
	 */
	private void getDefauleBind() {

		String url = "http://www.appserver.example//app/get_UserBankDefault";

		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(string);
							// A missing code reads as -1, so only an explicit 0 fills in the card.
							int optInt = jsonObject.optInt("code", -1);

							if (optInt == 0) {
								JSONObject result = jsonObject
										.getJSONObject("result");

								if (result != null) {

									String bank_name = result
											.optString("bank_name");

									String bank_no = result
											.optString("bank_no");

									user_name = result
											.optString("user_name");

									// optString yields an empty string when id is absent, and
									// Withdraw treats that the same as no card.
									card_id = result.optString("id");

									String tailNum = "";
									// Only the last four digits are shown, so 6222001234 gives
									// (1234); numbers shorter than four digits show empty
									// parentheses.
									if (bank_no != null && bank_no.length() >= 4) {
										tailNum = bank_no.substring(bank_no
												.length() - 4);
									}

									tv_name.setText(user_name);
									mention_tv_bank.setText(bank_name + "卡"
											+ "(" + tailNum + ")");

									// The hint shows the balance cached in shared preferences, not
									// a value from this response.
									String balance = SharedPreUtils
											.getString("share_balance");
									et_money.setHint("当前余额为" + balance + "元");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored, which leaves card_id unset, so a later withdrawal asks
					// the user to choose a card.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 提现
	 */
	private void Withdraw() {

		String moneyStr = et_money.getText().toString().trim();

		// The checks run in order and stop at the first failure: the amount is present, the amount
		// is positive, then a card is chosen.
		if (TextUtils.isEmpty(moneyStr)) {
			Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
		} else if (".".equals(moneyStr) || Double.parseDouble(moneyStr) <= 0) {// 只输入了小数点也不是金额
			Toast.makeText(this, "提现金额需大于0", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(card_id)) {
			Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show();
		} else {

			String url = "http://www.appserver.example//app/set_Withdraw";

			RequestParams params = new RequestParams();
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			params.put("bank_id", card_id);
			params.put("name", user_name);
			// Sends the amount as typed, not the fee-reduced preview.
			params.put("amount", moneyStr);

			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);
							try {
								JSONObject info = new JSONObject(string);
								// getString throws when message is absent, so in that case the
								// catch skips both the finish and the toast.
								String message = info.getString("message");
								// 状态码
								int code = info.optInt("code", -1);
								// Only code 0 closes the screen; any other code leaves the form
								// open and shows the server's message.
								if (code == 0) {
									finish();
								}
								Toast.makeText(MentionCardActivity.this,
										message, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(MentionCardActivity.this, "提现失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 返回
		case R.id.iv_layout_title_left:
			finish();
			break;
		// 其他银行卡开户行支行
		case R.id.mention_linear1:
			intent = new Intent(this, OtherCardActivity.class);
			// Request code 101 is the value onActivityResult matches to accept the picked card.
			startActivityForResult(intent, 101);
			break;

		// 确定提现
		case R.id.btn_mention_card_next:
			Withdraw();
			break;

		default:
			break;
		}

	}

	/**
	 * 回调方法，更新银行卡
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other request code keeps the current card.
		if (requestCode == 101 && resultCode == RESULT_OK && data != null) {

			card_id = data.getStringExtra("id");
			user_name = data.getStringExtra("holderName");
			String cardNumber = data.getStringExtra("cardNumber");
			String bankName = data.getStringExtra("bankName");

			String tailNum = "";
			if (cardNumber != null && cardNumber.length() >= 4) {
				tailNum = cardNumber.substring(cardNumber.length() - 4);
			}

			tv_name.setText(user_name);
			mention_tv_bank.setText(bankName + "卡" + "(" + tailNum + ")");
		}
	}

}
