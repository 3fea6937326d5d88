/*
 * Shows the user's balance and opens the bill detail, recharge and withdrawal screens. Each time
 * the screen starts, two independent posts run. One checks the bank card list and sets isBindCard.
 * The other fetches the balance, shows it and caches it in preferences. Withdraw reads isBindCard
 * to choose between the card withdrawal screen and the no-card screen. Because isBindCard starts
 * true, a tap made before the card reply arrives, or after that request fails, opens the
 * withdrawal screen.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 我的账户界面
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_balance;// 余额
	/**
	 * Only a code-0 card reply keeps this true and any other code sets it false; a failed request
	 * leaves the previous value.
	 */
	private boolean isBindCard=true;//是否绑定银行卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);

		initUI();
	}
	
	@Override
	protected void onStart() {
		// The requests run in onStart rather than onCreate, so coming back from recharge or
		// withdrawal fetches them again.
		super.onStart();
		
		// 校验是否绑卡
		checkBindCard();
		
		// The two requests are not ordered, and their replies can arrive in either order.
		getAccountInfo();
		
	}

	private void getAccountInfo() {
		String url = "http://www.app-server.example//app/get_UserAccount";
		
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				
				try {
		    		JSONObject object = new JSONObject(json);
		    		// A missing code becomes -1; the default branch ignores it, so the last shown
		    		// balance stays.
		    		int code = object.optInt("code", -1);
		    		switch (code) {
					case 0:
						JSONObject result = object.getJSONObject("result");
						if (result != null) {
							// The value is shown as sent, so 12.5 appears as ￥12.5; a reply
							// without balance shows ￥0.00.
							String balance = result.optString("balance", "0.00");
							// Overwrites the cached value under share_balance on every successful
							// fetch.
							SharedPreUtils.putString("share_balance", balance);
							tv_balance.setText("￥"+balance);
						}
						break;
					default:
						break;
					}
		    		
		    		
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		};
		
		HttpClientUtil.getInstance(this).post(this, url, params, responseHandler); 
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.my_account);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		TextView tv_bill_detail = (TextView) findViewById(R.id.tv_layout_title_right);
		tv_bill_detail.setText(R.string.bill_detail);
		tv_bill_detail.setVisibility(View.VISIBLE);
		tv_bill_detail.setOnClickListener(this);

		tv_balance = (TextView) findViewById(R.id.tv_my_account_balance);

		findViewById(R.id.tv_my_account_recharge).setOnClickListener(this);
		findViewById(R.id.tv_my_account_withdraw).setOnClickListener(this);
	}
	
	private void checkBindCard(){
		
		String url = "http://www.app-server.example//app/get_UserBankList";
		
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				
				try {
		    		JSONObject object = new JSONObject(json);
		    		// The card list itself is never read; only the reply code decides isBindCard.
		    		int code = object.optInt("code", -1);
		    		switch (code) {
					case 0:
						isBindCard = true;
						break;
					default:
						
						isBindCard = false;
						break;
					}
		    		
		    		
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		};
		
		HttpClientUtil.getInstance(this).post(this, url, params, responseHandler);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			this.finish();
			break;
		case R.id.tv_layout_title_right:

			intent = new Intent(MyAccountActivity.this, BillDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_my_account_recharge:
						
			intent = new Intent(MyAccountActivity.this, RechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_my_account_withdraw:
			
			// Uses whatever value the last card reply set, or the initial true.
			if(isBindCard){				
				intent = new Intent(MyAccountActivity.this, MentionCardActivity.class);
				startActivity(intent);
			}else{				
				intent = new Intent(MyAccountActivity.this, NoBindCardActivity.class);
				startActivity(intent);
			}
			
			
			break;

		default:
			break;
		}

	}
}
