/*
 * Lists the seller's goods filtered by shelf status, loading them page by page from the server
 * into promotionlist and showing them through the inner adapter. onStart, the shelf tabs and
 * pull-down all reset page to 0 and call IniData, while pull-up calls IniData without a reset so
 * the next page is appended. IniData's success handler advances page, clears the list only for the
 * first page, and switches the pull mode depending on whether more pages remain. Each row can open
 * EditProductActivity, or delete the item after a confirmation dialog; the row leaves the list
 * only once the server answers with code 0.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.shoppromotion.PromotionData;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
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

public class ProductManageActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_on_shelf;
	private TextView tv_off_shelf;
	private ChiPullToRefreshListView lv_content;
	/**
	 * Number of pages already loaded. IniData requests page+1 and the success handler increments
	 * it, so a value of 0 means the next response replaces the list.
	 */
	private int page;
	/**
	 * Shelf filter chosen by the tabs: 0 sends "up" and 1 sends "down". It also picks the tab that
	 * showOption highlights, and it defaults to 0.
	 */
	private int type;
	/**
	 * Backing data for the adapter. IniData fills it, and deleteProduct removes entries by
	 * position.
	 */
	private ArrayList<PromotionData> promotionlist = new ArrayList<PromotionData>();
	/**
	 * showList creates this on the first successful load, so it is null until then.
	 */
	private ProductListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_manage);
		initUI();
	}
	
	/**
	 * Wires the title bar, the two shelf tabs and the pull-to-refresh list. No data is requested
	 * here; the first request comes from onStart.
	 */
	private void initUI() {	
		((TextView)findViewById(R.id.tv_layout_title)).setText(R.string.product_management);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		ImageView iv_add = (ImageView)findViewById(R.id.iv_layout_title_right);
		iv_add.setImageResource(R.drawable.add_white);
		iv_add.setVisibility(View.VISIBLE);
		iv_add.setOnClickListener(this);
		tv_on_shelf = (TextView)findViewById(R.id.tv_product_manage_on_shelf);
		tv_on_shelf.setOnClickListener(this);
		tv_off_shelf = (TextView)findViewById(R.id.tv_product_manage_off_shelf);
		tv_off_shelf.setOnClickListener(this);
		lv_content = (ChiPullToRefreshListView)findViewById(R.id.lv_product_manage_content);
		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String dateString = DateUtils.formatDateTime(ProductManageActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_ABBREV_ALL) ;
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateString);
				// Resetting to 0 makes the next successful response clear the list and reload from
				// page 1.
				page = 0;
				IniData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String dateString = DateUtils.formatDateTime(ProductManageActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_ABBREV_ALL) ;
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateString);
				// page is left unchanged, so the request asks for the page after the last one
				// loaded and the rows are appended.
				IniData();				
			}
			
		});		
	}
	
	/**
	 * Posts the status filter, the seller id from SharedPreUtils and the 1-based page number, then
	 * parses the reply below. A reply whose code isn't 0 changes nothing, apart from ending the
	 * refresh and hiding the progress dialog.
	 */
	private void IniData() {       
		String url = "http://www.shop-server.example//app/get_GoodsListByStatus";
		RequestParams params = new RequestParams();
		// Maps type to the server's status word. Any value outside the cases sends no type
		// parameter.
		switch (type) {
		case 0:			
			params.put("type", "up");
			break;
		case 1:
			params.put("type", "down");
			break;
		case 2:
			params.put("type", "check");
			break;

		default:
			break;
		}	
		params.put("seller_id", SharedPreUtils.getString("share_seller_id"));	
		// Server pages start at 1, so page 0 asks for the first page.
		params.put("page", page+1);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String info = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(info);
					int optInt = jsonObject.optInt("code", -1);
					switch (optInt) {
					case 0:	
						// page counts up only after a successful reply; onFailure leaves it alone,
						// so a retry asks for the same page again.
						page = (page+1);
						// After a reset, page has just gone from 0 to 1, so the old rows are
						// dropped before the new ones are added. Later pages append.
						if (page <= 1) {
							promotionlist.clear();
						} 
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						if (jsonObject2 != null) {
							
							JSONArray jsonArray = jsonObject2.getJSONArray("data");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {								
									JSONObject object = jsonArray.getJSONObject(i);
									PromotionData promotionData = new PromotionData();
									promotionData.setId(object.optString("id"));
									promotionData.setName(object.optString("name"));
									// The server sends a relative image path, which is joined to
									// the host to form the URL that Glide loads.
									promotionData.setImg("http://www.shop-server.example/"+object.optString("img"));
									promotionData.setStore_nums(object.optString("store_nums"));	
									// The up_time value is stored in the market-price slot, and
									// the adapter shows that slot as the shelving time.
									promotionData.setMarket_price(object.optString("up_time"));
									promotionlist.add(promotionData);									
								}
							}
							
							JSONObject pageJSONObject = jsonObject2.getJSONObject("page");									
							if (pageJSONObject != null) {
								// For example, totalpage 3 with page 3 means everything is loaded,
								// so only pull-from-start stays enabled. With page 2, both pull
								// directions stay on.
								int totalpage = pageJSONObject.getInt("totalpage");
								if (totalpage <= page) {	
									lv_content.onRefreshComplete();
									lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv_content.setMode(PullToRefreshBase.Mode.BOTH);
								}
							}
								showList();
								adapter.notifyDataSetChanged();
							}	
							break;
							default:
								break;
							}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					MyProgressDialog.dialogHide();
					lv_content.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				MyProgressDialog.dialogHide();
				lv_content.onRefreshComplete();
			}
		});
	}
	
	/**
	 * The first call attaches a new adapter to the list; later calls only refresh it.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new ProductListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Binds promotionlist entries to row views and reuses inflated rows through ViewHolder tags.
	 */
	class ProductListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return promotionlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * position is captured as final so that this row's edit and delete listeners act on the
		 * item bound here. The listeners are reset on every bind because row views are recycled.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductManageActivity.this).inflate(R.layout.item_product_manage_list, null);
				holder = new ViewHolder();
				holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_item_product_manage_img);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_item_product_manage_name);
				holder.tv_time = (TextView)convertView.findViewById(R.id.tv_item_product_manage_time);
				holder.tv_stock = (TextView)convertView.findViewById(R.id.tv_item_product_manage_stock);
				holder.tv_edit = (TextView)convertView.findViewById(R.id.tv_item_product_manage_edit);
				holder.iv_delete = (ImageView)convertView.findViewById(R.id.iv_item_product_manage_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(promotionlist.get(position).getName());
			holder.tv_stock.setText("库存"+promotionlist.get(position).getStore_nums());
			Glide.with(ProductManageActivity.this).load(promotionlist.get(position).getImg()).into(holder.iv_img);
			holder.tv_time.setText("上架时间   "+promotionlist.get(position).getMarket_price());
			holder.tv_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductManageActivity.this, EditProductActivity.class);
					// Passes the item's server id; the add button passes "0" instead.
					intent.putExtra("goodsid", promotionlist.get(position).getId());
					startActivity(intent);
				}
			});
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteRemind(position);					
				}
			});
			return convertView;
		}		
		
		class ViewHolder{
			ImageView iv_img;
			TextView tv_name;
			TextView tv_time;
			TextView tv_stock;
			TextView tv_edit;
			ImageView iv_delete;
		}
	}
	
	/**
	 * Shows a confirmation prompt. Only "yes" closes the dialog and starts the delete; cancel just
	 * closes it.
	 */
	private void deleteRemind(final int position) {
		RemindDialogUtil.showRemindDialog(this, "确定要删除该产品吗？", new RemindDialogUtil.DialogCallBack() {
			
			@Override
			public void clickYes() {
				RemindDialogUtil.hideRemindDialog();
				deleteProduct(position);
			}
			
			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}
	
	/**
	 * goods_ids is sent as a bracketed list holding one id, so id 42 becomes "[42]".
	 */
	private void deleteProduct(final int position) {
		String url = "http://www.shop-server.example//app/del_GoodsBySeller";
		RequestParams params = new RequestParams();
		params.put("goods_ids", "[" + promotionlist.get(position).getId() +"]");
		params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// 服务器删除成功后才从列表移除
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					if (jsonObject.optInt("code", -1) == 0) {
						Toast.makeText(ProductManageActivity.this, "成功删除商品", Toast.LENGTH_SHORT).show();
						// Removes the entry at the position captured when the row was bound, then
						// redraws the list.
						promotionlist.remove(position);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ProductManageActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(ProductManageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Resets both tabs to grey on white, then paints the tab matching type white on red. Any other
	 * type leaves both tabs unselected.
	 */
	private void showOption() {
		tv_on_shelf.setTextColor(Color.parseColor("#888888"));
		tv_off_shelf.setTextColor(Color.parseColor("#888888"));
		tv_on_shelf.setBackgroundResource(R.color.white);
		tv_off_shelf.setBackgroundResource(R.color.white);
		
		switch (type) {
		case 0:
			tv_on_shelf.setTextColor(Color.parseColor("#FFFFFF"));
			tv_on_shelf.setBackgroundResource(R.drawable.shape_btn_red_999);
			break;
		case 1:
			tv_off_shelf.setTextColor(Color.parseColor("#FFFFFF"));
			tv_off_shelf.setBackgroundResource(R.drawable.shape_btn_red_999);
			break;

		default:
			break;
		}
	}

	/**
	 * Tab clicks reset page and set type before reloading, so the first page of the new filter
	 * replaces the current rows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.tv_product_manage_on_shelf:
			page = 0;
			type = 0;
			IniData();
			showOption();
			break;
		case R.id.tv_product_manage_off_shelf:
			page = 0;
			type = 1;
			IniData();
			showOption();
			break;
		// Opens the editor with goodsid "0" to add a new product.
		case R.id.iv_layout_title_right:
			Intent intent = new Intent(this, EditProductActivity.class);
			intent.putExtra("goodsid", "0");
			startActivity(intent);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Reloads from page 1 every time the screen becomes visible, including on return from
	 * EditProductActivity, so edits and additions appear.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		page = 0;
		IniData();
	};
}
