/*
 * Takes a recharge amount and a payment method, asks the server for a recharge number, then hands
 * the amount and that number to the Alipay or WeChat Pay helper. recharge validates the input and
 * stores money. getRechargeNo posts it and, on code 0, saves out_trade_no and starts the payment
 * step for rechargeWay, so both fields are set before either pay method runs. Alipay reports
 * through a callback handler, while WeChat results arrive as local broadcasts registered in
 * onCreate and unregistered in onDestroy. A success on either path closes the screen.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.alipay.AlipayCallBackHandler;
import com.velnono.shengduoduo.alipay.AlipayUtil;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.wxapi.WXPayUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_amount;
	private TextView tv_alipay;
	private TextView tv_wechat;
	private TextView tv_union_pay;
	/**
	 * Payment method: 1 is Alipay, 2 is WeChat and 3 is the union-pay option. Only 1 and 2 lead to
	 * a payment call after the recharge number arrives.
	 */
	private int rechargeWay = 1;
	/**
	 * Amount validated by recharge, in yuan. getRechargeNo and both pay methods read it.
	 */
	private double money;
	/**
	 * Recharge number returned by the server, used as the trade number of the payment.
	 */
	private String out_trade_no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initUI();
		registerWXBoradcastReceiver();	
	}
	
	/**
	 * Pairs with the registration made in onCreate, so the receiver does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayBroadcastReceiver);
	};
	
	private void initUI() {
		((TextView)findViewById(R.id.tv_layout_title)).setText(R.string.recharge);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		et_amount = (EditText)findViewById(R.id.et_recharge_amount);
		tv_alipay = (TextView)findViewById(R.id.tv_recharge_alipay);
		tv_wechat = (TextView)findViewById(R.id.tv_recharge_wechat);
		tv_union_pay = (TextView)findViewById(R.id.tv_recharge_unionpay);
		tv_alipay.setOnClickListener(this);
		tv_wechat.setOnClickListener(this);
		tv_union_pay.setOnClickListener(this);
		findViewById(R.id.btn_recharge_confirm).setOnClickListener(this);
	}
	
	/**
	 * Clears the check mark from all three options, then draws it to the right of the selected
	 * one.
	 */
	private void showRechargeWay() {
		tv_alipay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alipay, 0, 0, 0);
		tv_wechat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wechat, 0, 0, 0);
		tv_union_pay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unionpay, 0, 0, 0);
		
		switch (rechargeWay) {
		case 1:
			tv_alipay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alipay, 0, R.drawable.select_green_l, 0);
			break;
		case 2:
			tv_wechat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wechat, 0, R.drawable.select_green_l, 0);
			break;
		case 3:
			tv_union_pay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unionpay, 0, R.drawable.select_green_l, 0);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Blank input only shows a prompt, and a non-number makes parseDouble throw into the catch
	 * toast. The accepted range is above 0 up to 5000: 0 and 5000.01 are rejected, while 5000
	 * passes.
	 */
	private void recharge() {
		try {
			String strMoney = et_amount.getText().toString().trim();
			if (TextUtils.isEmpty(strMoney)) {
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			} else {
				double money = Double.parseDouble(strMoney);
			if (money <= 0) {
				Toast.makeText(this, "充值金额不能小于0", Toast.LENGTH_SHORT).show();				
			} else if (money > 5000) {
				Toast.makeText(this, "充值金额不能大于5000", Toast.LENGTH_SHORT).show();
			} else {
				// The field is set only after validation, so the network step never receives a
				// rejected amount.
				this.money = money;
				getRechargeNo();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 生成充值编号
	 */
	private void getRechargeNo() {
		// The dialog is hidden in the finally block or in onFailure, whatever the outcome.
		MyProgressDialog.dialogShow(this);
		String url = "http://www.shop-server.example//app/online_Recharge";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		// payment_id follows rechargeWay; the union-pay choice adds none.
		switch (rechargeWay) {
		case 1:
			params.put("payment_id","6");
			break;
		case 2:
			params.put("payment_id","9");
			break;

		default:
			break;
		}
		params.put("recharge",money);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(json);
					int optInt = jsonObject.optInt("code", -1);
					switch (optInt) {
					case 0:
						JSONObject resultJSONObject = jsonObject.getJSONObject("result");
						if (resultJSONObject != null) {
							// Saved before dispatching because both pay methods read it from the
							// field.
							out_trade_no = resultJSONObject.optString("recharge_no");
							switch (rechargeWay) {
							case 1:
								rechargeByAlipay();
								break;
							case 2:
								rechargeByWechat();
								break;

							default:
								break;
							}
						}
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					MyProgressDialog.dialogHide();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(RechargeActivity.this, "生成订单失败", Toast.LENGTH_SHORT).show();
				MyProgressDialog.dialogHide();
			}
		});
	}
	
	/**
	 * Alipay takes the amount as a yuan double, unlike WeChat, which takes whole fen.
	 */
	private void rechargeByAlipay() {
		String notifyUrl = "http://www.shop-server.example//app/alipay_recharge";
		AlipayUtil mAlipayUtil = new AlipayUtil(this, "省易省充值", money, out_trade_no, notifyUrl, new AlipayCallBackHandler() {
			
			@Override
			public void onPaySuccess() {
				Toast.makeText(RechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onPayFailure() {
				Toast.makeText(RechargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onPayConfirm() {
				Toast.makeText(RechargeActivity.this, "充值结果确认中", Toast.LENGTH_SHORT).show();
			}
		});
		mAlipayUtil.pay();
	}
	
	private void rechargeByWechat() {
		String notifyUrl = "http://www.shop-server.example//app/wechat_recharge";
		// amount in fen, rounded to avoid floating-point truncation
		int payMoney = (int) Math.round(money*100);
		// For example, 0.29*100 is 28.999999999999996 as a double; round gives 29, where a plain
		// cast would give 28.
		WXPayUtil mWxPayUtil = new WXPayUtil(this, "省易省充值", payMoney, out_trade_no,notifyUrl);
		mWxPayUtil.pay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.tv_recharge_alipay:
			rechargeWay = 1;
			showRechargeWay();
			break;
		case R.id.tv_recharge_wechat:
			rechargeWay = 2;
			showRechargeWay();
			break;
		case R.id.tv_recharge_unionpay:
			rechargeWay = 3;
			showRechargeWay();
			break;
		case R.id.btn_recharge_confirm:
			recharge();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Registers the same receiver for both the success and failure actions; onReceive tells them
	 * apart by action name.
	 */
	private void registerWXBoradcastReceiver() {
		IntentFilter wxPaysuccess = new IntentFilter();
		wxPaysuccess.addAction("payment_wx_success");
		LocalBroadcastManager.getInstance(this).registerReceiver(wxPayBroadcastReceiver, wxPaysuccess);
		IntentFilter wxPayfail = new IntentFilter();
		wxPayfail.addAction("payment_wx_fail");
		LocalBroadcastManager.getInstance(this).registerReceiver(wxPayBroadcastReceiver, wxPayfail);
	}
	
	/**
	 * Success shows a toast and closes the screen, while failure only shows a toast so the user
	 * can try again.
	 */
	private BroadcastReceiver wxPayBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("payment_wx_success")) {
					Toast.makeText(RechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (action.equals("payment_wx_fail")) {
					Toast.makeText(RechargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
