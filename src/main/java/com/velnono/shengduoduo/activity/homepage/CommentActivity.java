/*
 * Shows one order's shop, total and line items, and posts a rating review for it. onCreate
 * inflates the layout and binds an empty ProductListAdapter over myorderlist. onStart reads the
 * order id from the intent, fetches the order, refills myorderlist and calls showProducts to
 * refresh the list. comment() sends both ratings and the text for the same orderid, and closes the
 * screen only when the server answers code 0.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_list;
import com.velnono.shengduoduo.util.HttpClientUtil;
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

public class CommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Header views filled from the order response in onStart; tv_price shows the order's real
	 * amount with a currency sign in front.
	 */
	private TextView tv_shop_name, tv_state, tv_price;
	private RatingBar rb_ratio, rb_satisfaction;
	private ProductListAdapter adapter;
	private ScrollDisabledListView lv_product;
	private EditText et_content;
	/**
	 * Goods of the current order; cleared and refilled on every successful load in onStart, and
	 * read by position directly by the adapter.
	 */
	private ArrayList<MyorderGoods_list> myorderlist= new ArrayList<MyorderGoods_list>();
	/**
	 * Taken from the "orderid" intent extra in onStart and sent both to load the order and with
	 * the submitted comment.
	 */
	private String orderid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initUI();
		// myorderlist is still empty here, so this only creates the adapter; rows appear after
		// onStart's request succeeds.
		showProducts();
	}

	private void initUI() {
		TextView tv_layout_title = (TextView) this.findViewById(R.id.tv_layout_title);
		tv_layout_title.setText(R.string.publish_comment);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_shop_name = (TextView) findViewById(R.id.tv_comment_shop_name);
		tv_state = (TextView) findViewById(R.id.tv_comment_state);
		lv_product = (ScrollDisabledListView) findViewById(R.id.lv_comment_product);
		tv_price = (TextView) findViewById(R.id.tv_comment_price);
		rb_ratio = (RatingBar) findViewById(R.id.rb_comment_ratio);
		rb_satisfaction = (RatingBar) findViewById(R.id.rb_comment_satisfaction);
		et_content = (EditText) findViewById(R.id.et_comment_content);
		findViewById(R.id.tv_comment_submit).setOnClickListener(this);
	}

	/**
	 * Creates and attaches the adapter on the first call and only notifies it afterwards, so
	 * repeated loads reuse one adapter over the same list object.
	 */
	private void showProducts() {
		if (adapter == null) {
			adapter = new ProductListAdapter();
			lv_product.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/***************************************** 点击事件 ******************************************/
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交评论
		case R.id.tv_comment_submit:
			comment();
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
		}
	}

	/**
	 * 提交评论
	 */
	private void comment() {
		// RatingBar values are floats, so half-star ratings such as 3.5 are sent as they are in
		// point and spoint.
		float rb=rb_ratio.getRating();
		float rbs=rb_satisfaction.getRating();
		// Trimmed, so text made only of spaces is sent as an empty contents value.
		String text=et_content.getText().toString().trim();
		String url = "http://www.shop.example//app/set_OrderComment";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("order_id",orderid);
		params.put("point", rb);
		params.put("spoint", rbs);
		params.put("contents",text);

		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					// A missing code reads as -1 and is handled like any other failure: the server
					// message is shown and the screen stays open.
					int code = obj.optInt("code", -1);
					if(code == 0){
						Toast.makeText(CommentActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
						// Only a code of 0 closes the screen, after showing the server's message.
						finish();
					}else{
						Toast.makeText(CommentActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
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

	/***************************************** 内部类 ********************************************/
	class ProductListAdapter extends BaseAdapter {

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
		public View getView( final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: the row layout is inflated and its views looked up only once;
			// recycled rows get the holder back from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.item_order_product_list, null);
				holder = new ViewHolder();
				holder.ll_product = (LinearLayout) convertView.findViewById(R.id.ll_myorder_product);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_item_order_product_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_order_product_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_order_product_price);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_order_product_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// tv_name shows the spec name parsed from goods_array, not a product title; for goods
			// without a spec it is empty.
			holder.tv_name.setText(myorderlist.get(position).getTax());
			Glide.with(CommentActivity.this).load(myorderlist.get(position).getImg()).into(holder.iv_img);
			  holder.tv_number.setText("x"+myorderlist.get
			   			  (position).getGoods_nums());
			  // Shows the spec value and the unit price; for a spec value "10" and goods_price
			  // "25" the text is "10/25元".
			  holder.tv_price.setText(myorderlist.get(position).getSave_price()+"/"+myorderlist.get(position).getGoods_price()+"元");
             
			// A fresh listener is set on every bind, so a recycled row opens the goods_id of its
			// current position rather than the one it was first built for.
			holder.ll_product.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(CommentActivity.this,ProductDetailActivity.class);
					intent.putExtra("id", myorderlist.get(position).getGoods_id());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {

			LinearLayout ll_product;
			ImageView iv_img;
			TextView tv_name, tv_price, tv_number;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including on return from ProductDetailActivity, so the order is
		// reloaded each time the screen becomes visible.
		orderid=getIntent().getStringExtra("orderid");
		Log.e("FUCK",orderid);
		String url= "http://www.shop.example//app/get_OrderInfo";
		RequestParams params = new RequestParams();
		params.put("order_id", orderid);
		HttpClientUtil.getInstance(CommentActivity.this).post(CommentActivity.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					int code = obj.optInt("code", -1);
					if (code == 0) {
						// Cleared before refilling so that a reload does not append duplicate
						// rows.
						myorderlist.clear();
						JSONObject resultobj=obj.getJSONObject("result");
						if (resultobj != null) {
							String shopname = resultobj.optString("seller_truename");
							String price = resultobj.optString("real_amount");
							tv_shop_name.setText(shopname);
							tv_price.setText("￥" + price);
						JSONArray goods_lists = resultobj.getJSONArray("goods_list");
						if (goods_lists != null) {
							for (int i = 0; i < goods_lists.length(); i++) {
								MyorderGoods_list mylist = new MyorderGoods_list();
								JSONObject goods_list = goods_lists.getJSONObject(i);
								mylist.setId(goods_list.optString("id"));
								mylist.setGoods_id(goods_list.optString("goods_id"));
								// The server returns a relative image path, which is prefixed with
								// the site root before Glide loads it.
								mylist.setImg("http://www.shop.example/"+goods_list.optString("img"));
								mylist.setGoods_nums(goods_list.optString("goods_nums"));
								mylist.setGoods_price(goods_list.optString("goods_price"));
								mylist.setGoods_id(goods_list.optString("goods_id"));
								// goods_array 带转义的反斜杠，去掉后再解析
								String goods_array = goods_list.optString("goods_array");
								// goods_array arrives as a string with escaping backslashes; every
								// backslash is removed so that it parses as a JSON object.
								String result2=goods_array.replace("\\", "");
								// An empty goods_array means goods without a spec; "{}" is parsed
								// instead, so name and value fall back to empty strings rather
								// than throwing.
								JSONObject goodsarray=new JSONObject(result2.isEmpty() ? "{}" : result2);// 没有规格的商品
								String tax=goodsarray.optString("name");
								String save_price=goodsarray.optString("value");
								mylist.setTax(tax);
								mylist.setSave_price(save_price);
								mylist.setGoods_array(result2);

								myorderlist.add(mylist);
							}
							// Called once after all goods are added, so the list redraws a single
							// time per load.
							showProducts();
						}
					}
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
}
