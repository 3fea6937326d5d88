/*
 * Shows one order from the seller's side. onStart reads the order id, state label, item count and
 * shop id from the launching Intent, sets the action buttons for that state, then posts the order
 * id to get_OrderInfo and fills the header and product list from the JSON reply. Parsed goods go
 * into myorderlist, which the inner ProductListAdapter reads directly, so showProducts must run
 * after each refill. The pending-shipment state hands off to DeliveryActivity with the address
 * fields and a comma-joined goods id list. The completed state asks for confirmation before
 * posting a seller delete request.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.mine.DeliveryActivity;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_list;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.ScrollDisabledListView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_state,tv_title_price,tv_title_delivery,tv_receive_name,tv_receive_phone,tv_receive_address;
	private TextView tv_shop_name;
	private ScrollDisabledListView lv_product;
	private TextView tv_product_num,tv_price,tv_delivery,tv_order_num,tv_create_time,tv_total_price;
	private TextView tv_delivery_info,tv_option_left,tv_option_right;
	/**
	 * states holds the state label from the Intent; onStart and onClick compare it with fixed
	 * labels to choose which buttons show and which taps act.
	 */
	private String states,goodsnum;
	/**
	 * myorderid and shopids come from the Intent, and the rest come from the get_OrderInfo reply;
	 * until that reply lands, the reply-filled fields keep their default null.
	 */
	private String accept_name,address,province_name,city_name,area_name,order_no,myorderid,shopids;
	private ProductListAdapter adapter;
	/**
	 * Written by the detail callback and read by the adapter; it is cleared and refilled on each
	 * successful load.
	 */
	private	ArrayList<MyorderGoods_list> myorderlist = new ArrayList<MyorderGoods_list>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initUI();
		// Here showProducts creates and attaches the adapter while the list is still empty; the
		// request in onStart fills it later.
		showProducts();
	}
	private void initUI(){
		
		((TextView)findViewById(R.id.tv_layout_title)).setText(R.string.order_detail);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		tv_state = (TextView)findViewById(R.id.tv_order_detail_state);
		tv_title_price = (TextView)findViewById(R.id.tv_order_detail_title_price);
		tv_title_delivery = (TextView)findViewById(R.id.tv_order_detail_title_delivery);
		tv_receive_name = (TextView)findViewById(R.id.tv_order_detail_receive_name);
		tv_receive_phone = (TextView)findViewById(R.id.tv_order_detail_receive_phone);
		tv_receive_address = (TextView)findViewById(R.id.tv_order_detail_receive_address);
		tv_shop_name = (TextView)findViewById(R.id.tv_order_detail_shop_name);
		lv_product = (ScrollDisabledListView)findViewById(R.id.lv_order_detail_product);
		tv_product_num = (TextView)findViewById(R.id.tv_order_detail_product_num);
		tv_price = (TextView)findViewById(R.id.tv_order_detail_price);
		tv_delivery = (TextView)findViewById(R.id.tv_order_detail_delivery);
		tv_order_num = (TextView)findViewById(R.id.tv_order_detail_order_num);
		tv_create_time = (TextView)findViewById(R.id.tv_order_detail_create_time);
		tv_total_price = (TextView)findViewById(R.id.tv_order_detail_total_price);
		tv_delivery_info = (TextView)findViewById(R.id.tv_order_detail_delivery_info);
		tv_option_left = (TextView)findViewById(R.id.tv_order_detail_option_left);
		tv_option_right = (TextView)findViewById(R.id.tv_order_detail_option_right);
		
		
		findViewById(R.id.ll_order_detail_shop).setOnClickListener(this);
		tv_option_left.setOnClickListener(this);
		tv_option_right.setOnClickListener(this);
	}
	/**
	 * The first call creates and binds the adapter; later calls only notify it, since it reads
	 * myorderlist by reference and holds no copy.
	 */
	private void showProducts(){
		if(adapter == null){
			adapter = new ProductListAdapter();
			lv_product.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.ll_order_detail_shop:
			Intent intents = new Intent(ShopOrderDetailActivity.this, OthersShopActivity.class);
			intents.putExtra("shopids", shopids);
			startActivity(intents);
			break;
		case R.id.tv_order_detail_option_left:
			// The left button acts only in the completed state; in the shipped state it shows
			// text, but this switch does nothing on a tap.
			if(states.equals("交易完成")){
				deleteRemind();
			}
			break;
		case R.id.tv_order_detail_option_right:
			if(states.equals("待发货")){
				// Builds the id list by prefixing every id with a comma and then dropping the
				// first character, e.g. ids 12 and 34 give ",12,34" and then "12,34"; an empty
				// list stays "".
				String goods_is = "";
				for(MyorderGoods_list goods:myorderlist){
					goods_is += ","+goods.getGoods_id();
				}
				if(!TextUtils.isEmpty(goods_is)){
					goods_is = goods_is.substring(1);
				}
				Intent intent = new Intent(ShopOrderDetailActivity.this,DeliveryActivity.class);
				intent.putExtra("order_no", order_no);
				intent.putExtra("province_name", province_name);
				intent.putExtra("city_name", city_name);
				intent.putExtra("area_name", area_name);
				intent.putExtra("address", address);
				intent.putExtra("accept_name", accept_name);
				intent.putExtra("myorderid", myorderid);
				intent.putExtra("goodsid", goods_is);
				// finish runs before startActivity, so this screen is closed rather than left on
				// the back stack under DeliveryActivity.
				finish();

				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Extras are read in onStart, not onCreate, so each return to the screen re-reads them and
		// requests the order detail again.
		Intent intent = getIntent();
		myorderid = intent.getStringExtra("myorderid");
		 states = intent.getStringExtra("states");
		 goodsnum = intent.getStringExtra("goodsnum");
		 shopids = intent.getStringExtra("shopids");
		tv_state.setText(states);
		tv_product_num.setText("共" + goodsnum + "件商品");
		
		// The waiting-payment state changes neither button.
		if(states.equals("等待付款")){
			
		}else if(states.equals("待发货")){
			tv_option_right.setVisibility(View.VISIBLE);
			tv_option_right.setText("去发货");
		}else if(states.equals("交易完成")){
			tv_option_left.setVisibility(View.VISIBLE);
			tv_option_left.setText("删除订单");
		}else if(states.equals("已发货")){
			tv_option_left.setVisibility(View.VISIBLE);
			tv_option_left.setText("买家未收货");
		}
		
		String url = "http://www.shop.example//app/get_OrderInfo";
		RequestParams params = new RequestParams();
		params.put("order_id", myorderid);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					// A missing or non-numeric code yields -1, so only an explicit 0 counts as
					// success; any other reply leaves the screen unchanged.
					int code = json.optInt("code", -1);
					if(code == 0){
						// Cleared before parsing so that repeated onStart loads replace the list
						// instead of appending duplicate rows.
						myorderlist.clear();
						JSONObject ordersObj = json.getJSONObject("result");
						if(ordersObj != null){
							order_no = ordersObj.optString("order_no");
							String real_freight = ordersObj.optString("real_freight");
							province_name = ordersObj.optString("province_name");
							city_name = ordersObj.optString("city_name");
							area_name = ordersObj.optString("area_name");
							address = ordersObj.optString("address");
							accept_name = ordersObj.optString("accept_name");
							ordersObj.optString("seller_truename");
							String telphone = ordersObj.optString("mobile");
							String real_amount = ordersObj.optString("real_amount");
							String create_time = ordersObj .optString("create_time");
							String shopname = ordersObj.optString("seller_truename");
							String order_amount = ordersObj.optString("order_amount");
							tv_create_time.setText("创建时间： "+create_time);
							// The address parts are joined with no separators, in the order
							// province, city, area, street.
							tv_receive_address.setText("收货地址："+ province_name +city_name+area_name+address);
							tv_receive_name.setText("收货人："+accept_name);
							tv_title_delivery.setText("含运费：￥"+real_freight);
							// Both the title price and the paid total show order_amount;
							// real_amount goes only to the per-shop price line.
							tv_title_price.setText("订单金额(含运费)：￥"+order_amount);
							tv_receive_phone.setText(telphone);
							tv_shop_name.setText(shopname);
							tv_order_num.setText("订 单 号 ：  "+order_no);
							tv_total_price.setText("支付总额： ￥"+order_amount);
							tv_price.setText("￥"+real_amount);
							tv_delivery.setText("含运费(￥"+real_freight+")");
							
							JSONArray goodsArray = ordersObj.getJSONArray("goods_list");
							if(goodsArray != null){
								for(int i=0;i<goodsArray.length();i++){
									JSONObject goodsObject = goodsArray.getJSONObject(i);
									MyorderGoods_list goods = new MyorderGoods_list();
									goods.setId(goodsObject.optString("id"));
									goods.setGoods_id(goodsObject.optString("goods_id"));
									// The img value from the reply is appended to the host prefix
									// to form the URL that Glide loads in the adapter.
									goods.setImg("http://www.shop.example/"+goodsObject.optString("img"));
									goods.setGoods_nums(goodsObject.optString("goods_nums"));
									goods.setGoods_price(goodsObject.optString("goods_price"));
									String goods_array = goodsObject.optString("goods_array");
									// Backslashes are removed so an escaped object inside
									// goods_array can be parsed. An empty value becomes "{}", so
									// goods without a spec get an empty name and value. E.g.
									// {\"name\":\"red\",\"value\":\"10\"} gives name red and value
									// 10.
									goods_array = goods_array.replace("\\", "");
									JSONObject good_arrayJson = new JSONObject(goods_array.isEmpty() ? "{}" : goods_array);// 没有规格的商品
									String keys = good_arrayJson.optString("name");
									String price = good_arrayJson.optString("value");
									// The spec name is stored as tax and the spec value as
									// save_price; the adapter shows these as the row title and the
									// left part of the price.
									goods.setTax(keys);
									goods.setSave_price(price);
									goods.setGoods_array(goods_array);
									myorderlist.add(goods);
								}
								// If goods_list is absent, getJSONArray throws and the catch below
								// logs it, so this refresh is skipped.
								showProducts();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	
	/**
	 * 弹出提示对话框
	 */
	private void deleteRemind() {
		// clickYes sends the delete request and hides the dialog at once, without waiting for the
		// server reply.
		RemindDialogUtil.showRemindDialog(ShopOrderDetailActivity.this,"确定要删除该订单吗？",new RemindDialogUtil.DialogCallBack() {
			@Override
			public void clickYes() {
				// 删除订单
				deleteOrder();
				RemindDialogUtil.hideRemindDialog();
			}

			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});

	}

	/**
	 * 卖家删除订单
	 */
	protected void deleteOrder() {
		String url = "http://www.shop.example//app/del_OrderBySeller";
		RequestParams params = new RequestParams();
		params.put("order_id", myorderid);
		// seller_id is read from shared preferences under share_seller_id, not taken from the
		// order reply.
		params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
		HttpClientUtil.getInstance(ShopOrderDetailActivity.this).post(ShopOrderDetailActivity.this,url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String( responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("code", -1);
					// Success only shows a toast; the screen stays open with the same data.
					if(code == 0){
						Toast.makeText(ShopOrderDetailActivity.this, "成功删除订单至回收站", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Reads the activity's myorderlist directly, so its count and rows always match the list's
	 * current contents.
	 */
	class ProductListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myorderlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: the holder is built once per inflated row, stored as the view tag
			// and fetched from it on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopOrderDetailActivity.this).inflate(R.layout.item_order_product_list, null);
			    holder = new ViewHolder();
				holder.ll_product = ((LinearLayout)convertView.findViewById(R.id.ll_myorder_product));
				holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_item_order_product_img);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_item_order_product_name);
				holder.tv_price = (TextView)convertView.findViewById(R.id.tv_item_order_product_price);
				holder.tv_number = (TextView)convertView.findViewById(R.id.tv_item_order_product_number);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(myorderlist.get(position).getTax());
			Glide.with(ShopOrderDetailActivity.this).load(myorderlist.get(position).getImg()).into(holder.iv_img);
			holder.tv_number.setText("x"+myorderlist.get(position).getGoods_nums());
	        // The price line joins the spec value and the unit price with a slash, e.g. save_price
	        // 10 and goods_price 25 give "10/25元".
	        holder.tv_price.setText(myorderlist.get(position).getSave_price()+"/"+myorderlist.get(position).getGoods_price()+"元");
	        // A new listener is set on each bind, so a recycled row opens the product at its
	        // current position, passing goods_id as the id extra.
	        holder.ll_product.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopOrderDetailActivity.this,ProductDetailActivity.class);
					intent.putExtra("id", myorderlist.get(position).getGoods_id());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout ll_product;
			ImageView iv_img;
			TextView tv_name;
			TextView tv_price;
			TextView tv_number;
		}
	}

}
