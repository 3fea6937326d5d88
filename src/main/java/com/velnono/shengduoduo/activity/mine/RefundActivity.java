/*
 * Shows the signed-in user's refund requests as a pull-to-refresh list, loaded one server page at
 * a time. iniData posts the user id and the next page number, turns each entry into a
 * MyorderGoods_list added to myorderlist, then calls showList, which attaches MyRefundListAdapter
 * or refreshes it. The page counter, the shared list and the list view's refresh mode are the
 * state passed between the network callback and the pull handlers. Pull-down resets page to 0 so
 * the next success replaces the list, and pull-up keeps it so rows are appended. Tapping a row
 * opens RefundDetailActivity with that refund's id.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_arrays;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_list;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.ScrollDisabledListView;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements View.OnClickListener{

	private ChiPullToRefreshListView lv_content;
	private MyRefundListAdapter adapter;
	/**
	 * Backing data for both adapters. It is cleared only when a response for the first page
	 * succeeds; every other successful response appends to it.
	 */
	private ArrayList<MyorderGoods_list> myorderlist = new ArrayList<MyorderGoods_list>();
	/**
	 * Count of pages loaded so far, 0 before any success. The request asks for page + 1, and the
	 * counter only advances on a response with code 0, so a failed load retries the same page.
	 */
	private int page;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		initView();
		iniData();
	}
	
	private void initView() {
		TextView tv_title=(TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText("退款");
		ImageView iv_back=(ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);	
		
		lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_fragment_my_order);
		// Both pull directions call iniData; they differ only in whether page is reset first.
		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
    					RefundActivity.this, System.currentTimeMillis(), 
    					DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    			// Resetting to 0 makes the request ask for page 1 and makes the success handler
    			// clear myorderlist before adding rows, so a refresh replaces the list instead of
    			// appending to it.
    			page = 0;
				iniData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
    					RefundActivity.this, System.currentTimeMillis(), 
    					DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// page is left as it is, so this requests the following page and its rows are
				// appended.
				iniData();
			}
		});	
		
	}
	
	/**
	 * Creates the adapter on the first successful load and only notifies it afterwards, so the
	 * list view keeps one adapter instance.
	 */
	private void showList(){
		if(adapter == null){
			adapter = new MyRefundListAdapter();
			lv_content.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * One row per refund in myorderlist. getItem and getItemId return placeholders, so rows read
	 * their data by position straight from the list.
	 */
	class MyRefundListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myorderlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(RefundActivity.this).inflate(R.layout.item_my_order_list, null);
				holder = new ViewHolder();
				holder.ll_myorder_detail = (LinearLayout) convertView.findViewById(R.id.ll_myorder_detail);
				holder.ll_btn = (LinearLayout) convertView.findViewById(R.id.ll_item_my_order_list_btn);
				holder.ll_myorder_shop = (LinearLayout) convertView.findViewById(R.id.ll_myorder_shop);
				holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_item_my_order_shop_name);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_item_my_order_state);
				holder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_item_my_order_order_number);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_my_order_time);
				holder.lv_product = (ScrollDisabledListView) convertView.findViewById(R.id.lv_item_my_order_product);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_my_order_number);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_my_order_price);
				holder.tv_express_price = (TextView) convertView.findViewById(R.id.tv_item_my_order_express_price);
				holder.tv_option1 = (TextView) convertView.findViewById(R.id.tv_item_my_order_option1);
				holder.tv_option2 = (TextView) convertView.findViewById(R.id.tv_item_my_order_option2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The order-list layout is reused here, so its button bar and detail section are
			// hidden for refund rows.
			holder.ll_btn.setVisibility(View.GONE);
			holder.ll_myorder_detail.setVisibility(View.GONE);
			// pay_status from the server: 0 applied, 1 failed, 2 succeeded.
			if(myorderlist.get(position).getPay_staue() ==0){
				holder.tv_state.setText("申请退款");
			}else if(myorderlist.get(position).getPay_staue() ==1){
				holder.tv_state.setText("退款失败");
			}else if(myorderlist.get(position).getPay_staue() ==2){
				holder.tv_state.setText("退款成功");
			}
			// getTax holds the server's true_name value (set in iniData), shown in the shop-name
			// slot.
			holder.tv_shop_name.setText(myorderlist.get(position).getTax());
			holder.tv_price.setText(myorderlist.get(position).getReal_price());
			holder.tv_number.setText("共"+myorderlist.get(position).getGoods_nums()+"件商品");		
			
			// A new nested adapter is built on every bind and captures this row's position, so the
			// inner row reads the same entry.
			ProductListAdapter productListAdapter = new ProductListAdapter(position);
			holder.lv_product.setAdapter(productListAdapter);
			
			convertView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The refund's id goes out as the rid extra, which RefundDetailActivity sends
					// to request the details.
					Intent intent = new Intent(RefundActivity.this,RefundDetailActivity.class);
					intent.putExtra("rid",myorderlist.get(position).getId());
					startActivity(intent);			
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout ll_myorder_detail;
			LinearLayout ll_btn;
			LinearLayout ll_myorder_shop;
			TextView tv_shop_name;
			TextView tv_state;
			TextView tv_order_number;
			TextView tv_time;
			ScrollDisabledListView lv_product;
			TextView tv_number;
			TextView tv_price;
			TextView tv_express_price;
			TextView tv_option1;
			TextView tv_option2;
		}
	}
	
	/**
	 * Feeds the product list nested in one refund row. getCount is fixed at 1 because each refund
	 * entry carries a single goods_arrays with one name and one value.
	 */
	class ProductListAdapter extends BaseAdapter{
		
		private int mPosition;
		public ProductListAdapter(int position){
			mPosition = position;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(RefundActivity.this).inflate(R.layout.item_order_product_list, null);
				holder = new ViewHolder();
				holder.ll_myorder_product = (LinearLayout) convertView.findViewById(R.id.ll_myorder_product);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_item_order_product_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_order_product_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_order_product_price);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_order_product_number);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			Glide.with(RefundActivity.this).load(myorderlist.get(mPosition).getImg()).into(holder.iv_img);
			holder.tv_name.setText(myorderlist.get(mPosition).getGoods_arrays().getName());
			// Shown as value/real_price元; e.g. value "L" and real_price "59.00" give "L/59.00元".
			holder.tv_price.setText(myorderlist.get(mPosition).getGoods_arrays().getValue()+"/"+myorderlist.get(mPosition).getReal_price()+"元");	
			holder.tv_number.setText("x"+myorderlist.get(mPosition).getGoods_nums());
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout ll_myorder_product;
			ImageView iv_img;
			TextView tv_name;
			TextView tv_price;
			TextView tv_number;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_layout_title_left:
			finish();
			break;
		}
	}
	
	
	private void iniData() {
		// On the first page the pull gestures are disabled while the request runs, so a second
		// pull can't start a parallel load. The mode is set again from the page info, or by the
		// finally and failure branches.
		if(page == 0){
			lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		String url = "http://www.shop.example//app/get_UserRefundsList";
		RequestParams rp = new RequestParams();
		rp.put("user_id", SharedPreUtils.getString("share_user_id"));
		// Server pages are 1-based while page counts loaded pages, hence the + 1.
		rp.put("page", page + 1);
		HttpClientUtil.getInstance(this).post(this, url, rp, new AsyncHttpResponseHandler() {
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String result = new String(bytes);
				try {
					JSONObject jobj = new JSONObject(result);
					int code = jobj.optInt("code", -1);
					
					if(code == 0){
						// page is incremented before the clear check, so a first-page response
						// leaves page at 1 and clears the list. For example, after pull-down page
						// goes from 0 to 1 and the old rows are dropped.
						page++;
						if(page <= 1){
							myorderlist.clear();
						}
						// getJSONObject and getJSONArray throw when the key is missing, jumping to
						// the catch; the finally block still hides the dialog and stops the
						// refresh.
						JSONObject resultobj = jobj.getJSONObject("result");
						if(resultobj != null){
							JSONArray dataArray = resultobj.getJSONArray("data");
							
							if(dataArray != null){
								for(int j = 0; j<dataArray.length(); j++){
									JSONObject orderobj = dataArray.getJSONObject(j);
									
									MyorderGoods_list goods_list = new MyorderGoods_list();
									goods_list.setId(orderobj.optString("id"));
									goods_list.setTax(orderobj.optString("true_name"));
									// The img field is a path relative to the site root, so the
									// host prefix is added here.
									goods_list.setImg("http://www.shop.example/"+orderobj.optString("img"));
									goods_list.setReal_price(orderobj.optString("real_price"));
									goods_list.setGoods_nums(orderobj.optString("goods_nums"));
									goods_list.setPay_staue(orderobj.optInt("pay_status"));
									
									String goods_array = orderobj.optString("goods_array");
									// Removing every backslash turns an escaped JSON text stored
									// as a string back into parseable JSON.
									String unescapedGoodsArray = goods_array.replace("\\", "");
									JSONObject arrayobj;
									try {
										arrayobj = new JSONObject(unescapedGoodsArray);
									} catch (JSONException e) {//规格为空或有误时这一条只缺商品名和规格，不丢掉整页
										arrayobj = new JSONObject();
									}
									
									MyorderGoods_arrays goods_arrays = new MyorderGoods_arrays();
									goods_arrays.setName(arrayobj.optString("name"));
									goods_arrays.setValue(arrayobj.optString("value"));
									goods_list.setGoods_arrays(goods_arrays);
									
									myorderlist.add(goods_list);
								}
							}			
							
							JSONObject pageobj = resultobj.getJSONObject("page");
							if(pageobj != null){	
								// With totalpage 3, the mode is BOTH after pages 1 and 2, so
								// pull-up fetches more. Once page reaches 3, only pull-down
								// remains.
								int totalpage = pageobj.getInt("totalpage");
								if(totalpage <= page){
									lv_content.onRefreshComplete();
									lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									lv_content.setMode(PullToRefreshBase.Mode.BOTH);
								}	
							}
						}
						showList();
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs for every successful HTTP response, including code values other than 0
					// and parse errors, so the dialog is always hidden and the refresh indicator
					// always stopped.
					MyProgressDialog.dialogHide();
					lv_content.onRefreshComplete();
					if(lv_content.getMode() == PullToRefreshBase.Mode.DISABLED){//没取到分页时恢复下拉刷新
						lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}

			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// Same steps as the success path's finally block, so a failed first load
				// re-enables pull-down for a retry.
				MyProgressDialog.dialogHide();
				lv_content.onRefreshComplete();
				if(lv_content.getMode() == PullToRefreshBase.Mode.DISABLED){
					lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}
	
}
