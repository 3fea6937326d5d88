/*
 * Records the shipment of an order. onStart fills in the order number, receiver and joined address
 * from Intent extras, then requests the freight company list into fclist. Tapping the express row
 * opens a bottom popup whose number picker lists fclist. The ensure button stores the chosen
 * company's id in brandId and shows its name. Save posts the order id, seller id, goods id and
 * brandId, and closes the screen on code 0. The picker's names are filled in when the popup is
 * first created, so they come from whatever fclist held at the first tap.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.BrandBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.MyNumberPicker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_order_number;
	private TextView tv_receive_name;
	private TextView tv_receive_address;
	private PopupWindow expressPop;
	private MyNumberPicker np_pop_express;
	private TextView tv_express;
	/**
	 * Filled by iniData. Its indexes match the picker values 0 to size-1.
	 */
	private ArrayList<BrandBean> fclist = new ArrayList<BrandBean>();
	/**
	 * Stays null until a company is confirmed in the popup. UpData sends whatever it holds.
	 */
	private String brandId;
	private String myorderid;
	private String goodsid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_delivery);
		
		initUI();
	}
	
	private void initUI() {
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.delivery);
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_order_number = (TextView) findViewById(R.id.tv_delivery_order_number);
		tv_receive_name = (TextView) findViewById(R.id.tv_delivery_receive_man);
		tv_receive_address = (TextView) findViewById(R.id.tv_delivery_receive_address);
		tv_express = (TextView) findViewById(R.id.tv_delivery_express);
		findViewById(R.id.ll_delivery_express).setOnClickListener(this);
		findViewById(R.id.btn_delivery_save).setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		// onStart runs every time the screen returns to the foreground, so the labels are refilled
		// and the company list is requested again each time, not just once.
		super.onStart();
		Intent intent = getIntent();
		String order_no = intent.getStringExtra("order_no");
		String province_name = intent.getStringExtra("province_name");
		String city_name = intent.getStringExtra("city_name");
		String area_name = intent.getStringExtra("area_name");
		String address = intent.getStringExtra("address");
		String accept_name = intent.getStringExtra("accept_name");
		myorderid = intent.getStringExtra("myorderid");
		goodsid = intent.getStringExtra("goodsid");
		
		tv_order_number.setText(order_no);
		tv_receive_name.setText(accept_name);
		// The parts are joined without separators. A missing extra appears as the text "null", as
		// Java string concatenation does with a null reference.
		tv_receive_address.setText(province_name+city_name+area_name+address);
		iniData();
	}

	private void showExpressPop() {
		// The popup and picker are built once and reused on later taps, so the picker keeps the
		// names it got on that first build.
		if (expressPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_express, null);
			np_pop_express = (MyNumberPicker) contentView.findViewById(R.id.np_pop_express_content);
			contentView.findViewById(R.id.tv_pop_express_ensure).setOnClickListener(this);
			
			expressPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			expressPop.setAnimationStyle(R.style.popwin_anim_style);
			
			np_pop_express.setNumberPickerDividerColor(Color.WHITE);
			showExpressPicker();
		}
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		expressPop.setBackgroundDrawable(cd);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The activity window is dimmed to 40% opacity while the popup is shown. The dismiss
		// listener below restores it.
		lp.alpha = 0.4f; // 设置背景阴影
		getWindow().setAttributes(lp);

		expressPop.setOutsideTouchable(true);
		expressPop.setFocusable(true);
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_my_address, null);
		expressPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		expressPop.update();
		// A new listener is set on every show and replaces the previous one. The full opacity
		// comes back 300 ms after the popup closes.
		expressPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		
		case R.id.btn_delivery_save:
			UpData();
			break;
		case R.id.ll_delivery_express:
			// 物流公司列表还没取到时没有可选的
			if (!fclist.isEmpty()) {
				showExpressPop();
			}
			break;
		case R.id.tv_pop_express_ensure:
			if (!fclist.isEmpty()) {
				// The picker's value is an index into fclist, because its minimum is 0 and its
				// displayed names are in list order.
				brandId = fclist.get(np_pop_express.getValue()).getBrandId();
				tv_express.setText(fclist.get(np_pop_express.getValue()).getBrandName());
			}
			// The popup closes even when there was nothing to pick.
			expressPop.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * Posts the shipment. brandId may still be null if no company was confirmed.
	 */
	private void UpData() {
		String url = "http://www.shop.example//app/set_OrderSend";
		RequestParams params = new RequestParams();
		params.put("order_id", myorderid);
		params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
		// goodsid is wrapped in brackets to form JSON array text, for example goodsid "12" is sent
		// as "[12]".
		params.put("order_goods", "["+goodsid+"]");
		params.put("freight_id", brandId);
		params.put("delivery_code", "");
		params.put("note", "");
		
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(string);
					int optInt = jsonObject.optInt("code", -1);
					// The server's message is toasted whatever the code is. Only code 0 closes the
					// screen.
					Toast.makeText(DeliveryActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
					if (optInt==0) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
		
	}

	private void showExpressPicker() {
		// The range is reset to 0..0 before the names are set, because NumberPicker rejects
		// displayed values shorter than the current range. The maximum is then raised to match.
		// For example, 3 companies give names[0..2] and a maximum of 2.
		np_pop_express.setMinValue(0);
		np_pop_express.setMaxValue(0);
		String[] expressNames = new String[fclist.size()];
		for (int i = 0; i < expressNames.length; i++)
			expressNames[i] = fclist.get(i).getBrandName();
		np_pop_express.setDisplayedValues(expressNames);
		np_pop_express.setMaxValue(expressNames.length - 1);
	}

	/**
	 * Loads the freight companies. Each entry maps id to brandId and freight_name to brandName. No
	 * request parameters are sent.
	 */
	private void iniData() {
		String url = "http://www.shop.example//app/get_FreightCompanyList";
		RequestParams params = new RequestParams();
		HttpClientUtil.getInstance(this).post(this, url,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(string);
					int optInt = jsonObject.optInt("code", -1);
					// The list is cleared only after the body parses as JSON, so a malformed body
					// keeps the old list. A non-zero code leaves the list empty, and the express
					// row then ignores taps.
					fclist.clear();
					if (optInt==0) {
						BrandBean bean ;
						JSONArray optJSONArray = jsonObject.getJSONArray("result");
						if (optJSONArray!=null) {
							for (int i = 0; i < optJSONArray.length(); i++) {
								JSONObject optJSONObject = optJSONArray.getJSONObject(i);
								bean = new BrandBean();
								bean.setBrandId(optJSONObject.optString("id"));
								bean.setBrandName(optJSONObject.optString("freight_name"));
								fclist.add(bean );
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		} );
	
	}
}
