/*
 * Lets the user pay one order by account balance, Alipay or WeChat Pay, and closes the screen once
 * payment is confirmed. onCreate reads the order id, trade number, amount and boss-order flag from
 * the intent. Tapping a method stores it in paymentWay and moves the checkmark; the pay button
 * then dispatches on that value. Balance payment goes through the password dialog, a server check
 * of the password and then the balance request. Alipay reports through a callback and WeChat
 * through local broadcasts, and every success path ends in paymentSuccess.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.app.Dialog;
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
import com.velnono.shengduoduo.activity.mine.FristChangePayPwdActivity;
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

/**
 * 支付
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_account, tv_alipay, tv_wechat, tv_union_pay, tv_money;

	/**
	 * Selected method: 0 balance, 1 Alipay, 2 WeChat, 3 UnionPay; it starts at 0, so pressing pay
	 * without tapping a method uses the balance flow.
	 */
	private int paymentWay = 0;
	private String orderId;
	/**
	 * Trade number passed to Alipay and WeChat; the balance requests use orderId instead.
	 */
	private String out_trade_no;
	/**
	 * Amount in yuan as a double; defaults to 0 when the extra is missing.
	 */
	private double money;
	/**
	 * Built on the first balance payment and reused after that; et_dialog_pwd is non-null only
	 * from then on.
	 */
	private Dialog pwdDialog;
	private EditText et_dialog_pwd;
	/**
	 * When true, balance payment uses boss_order_id and a different endpoint, and the Alipay and
	 * WeChat notify URLs change too.
	 */
	private boolean isBossOrder = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		orderId = getIntent().getStringExtra("orderId");
		out_trade_no = getIntent().getStringExtra("orderNo");
		money = getIntent().getDoubleExtra("money", 0);
		isBossOrder = getIntent().getBooleanExtra("isBossOrder", false);

		initUI();
		// Registered here and removed in onDestroy, so WeChat results are received for the whole
		// life of the screen, even while it is in the background.
		registerWXBoradcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One unregister call removes the receiver from both filters it was registered with.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayBroadcastReceiver);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		TextView tv_layout_title = (TextView) this.findViewById(R.id.tv_layout_title);
		tv_layout_title.setText(R.string.payment);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_account = (TextView) findViewById(R.id.tv_payment_account);
		tv_alipay = (TextView) findViewById(R.id.tv_payment_alipay);
		tv_wechat = (TextView) findViewById(R.id.tv_payment_wechat);
		tv_union_pay = (TextView) findViewById(R.id.tv_payment_unionpay);
		tv_money = (TextView) findViewById(R.id.tv_payment_money);

		tv_account.setOnClickListener(this);
		tv_alipay.setOnClickListener(this);
		tv_wechat.setOnClickListener(this);
		tv_union_pay.setOnClickListener(this);
		findViewById(R.id.tv_payment_pay).setOnClickListener(this);

		tv_money.setText(money +"");
	}

	private void showpaymentWay(){

		// Resets all four rows to their plain icons first, so only the selected row keeps the
		// right-hand checkmark drawn by the switch.
		tv_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.balance, 0, 0, 0);
		tv_alipay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alipay, 0, 0, 0);
		tv_wechat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wechat, 0, 0, 0);
		tv_union_pay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unionpay, 0, 0, 0);

		switch (paymentWay){
			case 0:
				tv_account.setCompoundDrawablesWithIntrinsicBounds(R.drawable.balance, 0, R.drawable.select_green_s, 0);
				break;
			case 1:
				tv_alipay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alipay, 0, R.drawable.select_green_s, 0);
				break;
			case 2:
				tv_wechat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wechat, 0, R.drawable.select_green_s, 0);
				break;
			case 3:
				tv_union_pay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unionpay, 0 ,R.drawable.select_green_s, 0);
				break;
		}
	}

	/**
	 * 支付密码对话框
	 */
	private void payBalanceRemind() {

		// The dialog's buttons report to this activity's onClick, which is why their ids appear in
		// the same switch as the screen's own buttons.
		if(pwdDialog == null){
			pwdDialog = new Dialog(this, R.style.DialogThemeNoTitle);
			pwdDialog.setContentView(R.layout.dialog_payment_pwd);
			et_dialog_pwd = (EditText) pwdDialog.findViewById(R.id.et_dialog_payment_pwd);
			pwdDialog.findViewById(R.id.btn_dialog_payment_pwd_yes).setOnClickListener(this);
			pwdDialog.findViewById(R.id.btn_dialog_payment_pwd_cancel).setOnClickListener(this);
		}
		pwdDialog.show();
	}

	/**
	 * 检查支付密码
	 */
	private void checkPaymentPwd(){

		final String pwd = et_dialog_pwd.getText().toString().trim();
		// An empty entry is rejected locally with a toast, and no request is sent.
		if(TextUtils.isEmpty(pwd)){
			Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
		}else{
			String url = "http://www.shop.example//app/check_UserPayPass";
			RequestParams params = new RequestParams();
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			params.put("pay_pass", pwd);

			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String result = new String(arg2);
					try {
						JSONObject info = new JSONObject(result);
						int code = info.optInt("code",-1);
						if(code == 0){
							// Dismissed only on success, so a wrong password leaves the dialog
							// open for another try, with the server message shown.
							if(pwdDialog != null){
								pwdDialog.dismiss();
							}
							// The balance is charged only after the server accepts the password.
							paymentByBalance();
						}else{
							Toast.makeText(PaymentActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					Toast.makeText(PaymentActivity.this, "密码验证失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 余额支付
	 */
	private void paymentByBalance(){

		// The progress dialog is hidden in finally on success and in onFailure, so every outcome
		// of the request closes it.
		MyProgressDialog.dialogShow(this);

		String url;
		RequestParams params = new RequestParams();
		if(isBossOrder){
			url = "http://www.shop.example//app/payment_balance_more";
			params.put("boss_order_id", orderId);
		}else{
			url = "http://www.shop.example//app/payment_balance";
			params.put("order_id", orderId);
		}
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				try {
					JSONObject info = new JSONObject(result);
					int code = info.optInt("code", -1);
					if(code == 0){
						// Code 0 means the balance was charged; paymentSuccess then shows a toast
						// and closes the screen.
						paymentSuccess();
					}else{
						Toast.makeText(PaymentActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally{
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				MyProgressDialog.dialogHide();
			}
		});
	}

	/**
	 * 支付宝支付
	 */
	private void paymentByAlipay(){

		String notifyUrl;
		if(isBossOrder){
			notifyUrl = "http://www.shop.example//app/alipay_notify_more";
		}else{
			notifyUrl = "http://www.shop.example//app/alipay_notify";
		}

		// Alipay reports back through these callbacks: success closes the screen, while failure
		// and pending confirmation only show a toast and keep it open.
		AlipayUtil alipayUtil = new AlipayUtil(this, "示例商城", money, out_trade_no, notifyUrl, new AlipayCallBackHandler() {
			@Override
			public void onPaySuccess() {
				paymentSuccess();
			}

			@Override
			public void onPayFailure() {
				Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPayConfirm() {
				Toast.makeText(PaymentActivity.this, "充值结果确认中", Toast.LENGTH_SHORT).show();
			}
		});
		alipayUtil.pay();
	}

	/**
	 * 微信支付
	 */
	private void paymentByWechat(){

		String notifyUrl;
		if(isBossOrder){
			notifyUrl = "http://www.shop.example//app/wechat_notify_more";
		}else{
			notifyUrl = "http://www.shop.example//app/wechat_notify";
		}

		// 金额以分为单位
		int payMoney = (int)Math.round(money * 100);
		// payMoney is in fen and is rounded rather than cast: 0.29 yuan times 100 is
		// 28.999999999999996 as a double, which a cast would cut to 28, while Math.round gives 29.
		WXPayUtil wxPayUtil = new WXPayUtil(this, "示例商城", payMoney, out_trade_no, notifyUrl);
		// The outcome is not returned here; it arrives later as a payment_wx_success or
		// payment_wx_fail local broadcast handled by wxPayBroadcastReceiver.
		wxPayUtil.pay();
	}

	/**
	 * 银联支付
	 */
	private void paymentByUnionPay(){

	}

	/**
	 * Shared end point of the balance, Alipay and WeChat payments; finish() closes this screen
	 * after the toast.
	 */
	private void paymentSuccess(){
		Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	/****************************************** 点击事件 *****************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 余额
			case R.id.tv_payment_account:
				paymentWay = 0;
				showpaymentWay();
				break;
			// 支付宝
			case R.id.tv_payment_alipay:
				paymentWay = 1;
				showpaymentWay();
				break;
			// 微信
			case R.id.tv_payment_wechat:
				paymentWay = 2;
				showpaymentWay();
				break;
			// 银联
			case R.id.tv_payment_unionpay:
				paymentWay = 3;
				showpaymentWay();
				break;
			// 支付按钮
			case R.id.tv_payment_pay:
				switch (paymentWay){
					case 0:
						// Only a payment password stored locally under password_pay counts; when
						// none is saved, the user is sent to set one and no dialog opens.
						String paymentPwd = SharedPreUtils.getString("password_pay");
						if(TextUtils.isEmpty(paymentPwd)){
							Toast.makeText(this, "未设置支付密码，请先设置", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(this, FristChangePayPwdActivity.class);
							startActivity(intent);
						}else{
							// A password exists, so the user types it in the dialog, and the
							// confirm button continues in checkPaymentPwd.
							payBalanceRemind();
						}
						break;
					case 1:
						paymentByAlipay();
						break;
					case 2:
						paymentByWechat();
						break;
					case 3:
						paymentByUnionPay();
						break;
				}
				break;
			case R.id.iv_layout_title_left:
				finish();
				break;
			case R.id.btn_dialog_payment_pwd_cancel:
				if(pwdDialog != null){
					pwdDialog.dismiss();
				}
				break;
			case R.id.btn_dialog_payment_pwd_yes:
				checkPaymentPwd();
				break;
		}
	}

	/**************************************** 广播接收 ******************************************/
	private void registerWXBoradcastReceiver() {
		IntentFilter filter_success = new IntentFilter();
		filter_success.addAction("payment_wx_success");
		LocalBroadcastManager.getInstance(this).registerReceiver(wxPayBroadcastReceiver, filter_success);

		IntentFilter filter_fail = new IntentFilter();
		filter_fail.addAction("payment_wx_fail");
		LocalBroadcastManager.getInstance(this).registerReceiver(wxPayBroadcastReceiver, filter_fail);
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver wxPayBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts with another action or no action are ignored; a failure only shows a
			// toast and leaves the screen open for another attempt.
			if (action != null) {
				if (action.equals("payment_wx_success")) {
					paymentSuccess();
				} else if(action.equals("payment_wx_fail")){
					Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

}
