/*
 * Lets a seller write and save a shop notice. While the seller types, a counter shows how many of
 * 40 characters are left. Save reads the trimmed text, rejects it if empty, and otherwise posts it
 * with the seller id kept in shared preferences. The screen closes only when the server answers
 * with code 0; any other reply shows the server's message and keeps the text on screen.
 */
package com.velnono.shengduoduo.activity.mine;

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

public class NoticeBoardActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_content;
	private TextView tv_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_board);
		initUI();
	}

	private void initUI() {
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.notice);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		TextView tv_save = (TextView) findViewById(R.id.tv_layout_title_right);
		tv_save.setText(R.string.save);
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_notice_board_content);
		tv_number = (TextView) findViewById(R.id.tv_notice_board_number);

		et_content.addTextChangedListener(new TextWatcher() {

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
				// The listener recounts the whole text after every edit. Examples: 12 characters
				// shows "28", and 45 characters shows "0" rather than a negative number.
				String content = et_content.getText().toString();
				int textNum = content.length();
				if (textNum < 40) {
					tv_number.setText(40 - textNum + "");
				} else {
					tv_number.setText("0");
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.tv_layout_title_right:
			// Trimming here means text made only of spaces counts as empty in SellerNote, so
			// nothing is sent.
			String content = et_content.getText().toString().trim();
			SellerNote(content);
			break;
		default:
			break;
		}
	}

	private void SellerNote(String content) {
		// True for the empty string left after trimming, so the seller only gets a hint and no
		// request is made.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入公告内容后，保存", Toast.LENGTH_SHORT).show();
		} else {
			String url = "http://www.shop.example//app/set_SellerNote";
			RequestParams params = new RequestParams();
			// The id and title go out as empty strings, and the notice text travels only in
			// content.
			params.put("id", "");
			params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
			params.put("title", "");
			params.put("content", content);
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String data = new String(responseBody);
							try {
								JSONObject jsonObject = new JSONObject(data);
								// A missing code defaults to -1, so a reply without one takes the
								// failure branch and the screen stays open.
								int optInt = jsonObject.optInt("code", -1);
								if (optInt == 0) {
									Toast.makeText(NoticeBoardActivity.this,
											jsonObject.optString("message"),
											Toast.LENGTH_SHORT).show();
									// Closing only on success means a rejected save keeps the
									// typed text so the seller can try again.
									finish();
								} else {
									Toast.makeText(NoticeBoardActivity.this,
											jsonObject.optString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A body that is not valid JSON is only logged: no toast is shown
								// and the screen stays open.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}
	}

}
