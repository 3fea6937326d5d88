/*
 * Shows a seller's profile page. onCreate looks up the layout's views once, and every onStart
 * posts the seller id from the launching intent's "aboutshopid" extra to the seller-info endpoint.
 * The asynchronous success callback parses the "result" object, turns null or missing fields into
 * empty strings, gathers the seller's notes into notelist and writes everything into the cached
 * TextViews. The TextView fields are only assigned in initUI, so onCreate must run before a reply
 * arrives, which the lifecycle order onCreate then onStart provides.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.shopcollection.Goods_list;
import com.velnono.shengduoduo.shoppromotion.PromotionData;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutShopActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_about_shop_seat;

	private ArrayList<Goods_list> goodlist = new ArrayList<Goods_list>();
	/**
	 * Notes parsed from "seller_note_list". The field lives as long as the activity, and each load
	 * adds to it.
	 */
	private ArrayList<PromotionData> notelist = new ArrayList<PromotionData>();

	private TextView tv_shop_name, tv_wechat, tv_delivery_price,
			tv_delivery_time, tv_delivery_area, tv_notice;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_shop);
		initUI();
	}

	/**
	 * Sets the shared title bar to the about-shop text and shows its back arrow with this activity
	 * as listener. It also caches the TextViews that the network callback fills later.
	 */
	private void initUI() {

		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.about_shop);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_shop_name = (TextView) findViewById(R.id.tv_about_shop_name);
		tv_wechat = (TextView) findViewById(R.id.tv_about_shop_wechat);
		tv_delivery_price = (TextView) findViewById(R.id.tv_about_shop_delivery_price);
		tv_delivery_time = (TextView) findViewById(R.id.tv_about_shop_delivery_time);
		tv_delivery_area = (TextView) findViewById(R.id.tv_about_shop_delivery_area);
		tv_notice = (TextView) findViewById(R.id.tv_about_shop_notice);
		tv_about_shop_seat= (TextView) findViewById(R.id.tv_about_shop_seat);

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In this class only the title-bar back arrow is registered with this listener, and it
		// closes the page.
		case R.id.iv_layout_title_left:
			finish();
			break;

		}

	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate fetches the seller info again every time the page
		// becomes visible.
		iniData();
	}

	/**
	 * 获取当前页面的商家数据
	 */
	private void iniData() {

		String id = getIntent().getStringExtra("aboutshopid");
		String url = "http://www.shop.example//app/get_SellerInfo";
		RequestParams params = new RequestParams();
		
		params.put("seller_id", id);
		
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responseText = new String(responseBody);
						JSONObject info;
						JSONObject result;
						try {
							info = new JSONObject(responseText);
							// getJSONObject throws if "result" is missing or not an object; the
							// catch then only prints the trace, and no view is updated.
							result = info.getJSONObject("result");
							
							String true_name = "",weixin = "",send_info = "",deliver_begintime = "",deliver_endtime = "",deliver_province_name = "",deliver_city_name = "",deliver_area_name = "",province_name = "", city_name = "", area_name = "";
								
							// isNull is true for a missing key or a JSON null. The check matters
							// because optString on a JSON null gives the text "null", which would
							// otherwise be shown.
							if(result.isNull("true_name")){
								true_name = "";
							}else{
								true_name = result.optString("true_name");
							}
							
							if(result.isNull("weixin")){
								weixin = "";
							}else{
								weixin = result.optString("weixin");
							}
							
							if(result.isNull("deliver_min_price")){
								send_info = "";
							}else{
								send_info = result.optString("deliver_min_price");
							}
							if(result.isNull("deliver_begintime")){
								deliver_begintime = "";
							}else{
								deliver_begintime = result.optString("deliver_begintime");
							}
							if(result.isNull("deliver_endtime")){
								deliver_endtime = "";
							}else{
								deliver_endtime = result.optString("deliver_endtime");
							}
							if(result.isNull("deliver_province_name")){
								deliver_province_name = "";
							}else{
								deliver_province_name = result.optString("deliver_province_name");
							}
							if(result.isNull("deliver_city_name")){
								deliver_city_name = "";
							}else{
								deliver_city_name = result.optString("deliver_city_name");
							}
							if(result.isNull("deliver_area_name")){
								deliver_area_name = "";
							}else{
								deliver_area_name = result.optString("deliver_area_name");
							}
							if(result.isNull("province_name")){
								province_name = "";
							}else{
								province_name = result.optString("province_name");
							}
							if(result.isNull("city_name")){
								city_name = "";
							}else{
								city_name = result.optString("city_name");
							}
							if(result.isNull("area_name")){
								area_name = "";
							}else{
								area_name = result.optString("area_name");
							}
							// optJSONArray gives null when "seller_note_list" is missing or not an
							// array; the other fields are still shown below.
							JSONArray noteArray = result.optJSONArray("seller_note_list");
							if(noteArray != null){
								for (int i = 0; i < noteArray.length(); i++) {
									// An element that is not an object gives null and is skipped.
									JSONObject noteObject = noteArray.optJSONObject(i);
									PromotionData promotionData = new PromotionData();
									if(noteObject != null){
										
										String note = "";
										if(noteObject.isNull("content")){
											note = "";
										}else{
											note = noteObject.optString("content");
										}
										promotionData.setName(note);
										
										notelist.add(promotionData);
									}
								}
							}
							
							tv_shop_name.setText(true_name);
							tv_wechat.setText(weixin);
							// With begintime "08:00" and endtime "20:00" this shows "08:00~20:00";
							// when both are empty only "~" remains.
							tv_delivery_time.setText(deliver_begintime + "~" + deliver_endtime);
							// Joins the three delivery levels with dashes, e.g. "A-B-C". Empty
							// parts keep their dashes, so "--" is shown when all are missing.
							tv_delivery_area.setText(deliver_province_name + "-"+ deliver_city_name +"-"+ deliver_area_name );
							// Same dash-joined form, here for the seller's own location rather
							// than the delivery area.
							tv_about_shop_seat.setText(province_name + "-"+ city_name +"-"+ area_name );
							tv_delivery_price.setText(send_info+"");
							// Only the first collected note is displayed. The guard avoids get(0)
							// on an empty list when the seller has no notes.
							if (!notelist.isEmpty()) {
								tv_notice.setText(notelist.get(0).getName());
							}
							
							
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						

					}
				});

	
	}

}
