/*
 * Shows the seller's orders in a pull-to-refresh list that loads one page at a time. getOrderList
 * requests page+1 from the server. On success it increments page, clears myorderlist when that
 * page is the first, parses each order and its goods into myorderlist, and switches pull-up on or
 * off from the server's totalpage. OrderListAdapter draws each order from myorderlist by position
 * and nests a ProductListAdapter for that order's goods. Tapping a row opens the order detail.
 * Finished orders offer a delete that asks for confirmation, posts the delete, and on success
 * drops the row locally without reloading.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.activity.homepage.ShopOrderDetailActivity;
import com.velnono.shengduoduo.shopmyorder.MyorderData;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_arrays;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_list;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.ScrollDisabledListView;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManageActivity extends BaseActivity implements
		View.OnClickListener {

	private ChiPullToRefreshListView lv_content;
	/**
	 * Owned by the activity and read by both adapters by index; the positions captured by row
	 * click listeners and by deleteRemind are indexes into this list.
	 */
	private ArrayList<MyorderData> myorderlist = new ArrayList<MyorderData>();
	/**
	 * Number of pages loaded so far, where 0 means none; a request always asks for page + 1.
	 */
	private int page;
	private OrderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		initUI();
		// Attaches the adapter while the list is still empty; the first data comes from the fetch
		// that onStart starts right after onCreate.
		showOrderList();
	}

	private void initUI() {
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.order_management);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		ImageView iv_search = (ImageView) findViewById(R.id.iv_layout_title_right);
		iv_search.setImageResource(R.drawable.search_white);
		iv_search.setVisibility(View.VISIBLE);
		iv_search.setOnClickListener(this);

		lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_order_manage_content);
		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(OrderManageActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to 0 makes the request ask for page 1, and a successful reply then
				// clears the old rows before refilling.
				page = 0;
				getOrderList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(OrderManageActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up leaves page as it is, so the request asks for the next page and its
				// orders are appended.
				getOrderList();
			}
		});
	}

	private void getOrderList() {
		String url = "http://www.shop.example//app/get_SellerOrderListBySID";
		RequestParams params = new RequestParams();
		params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
		// Example: after two pages have loaded, page is 2 and this sends 3.
		params.put("page", page + 1);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							int code = info.optInt("code", -1);
							if (code == 0) {
								// The count goes up before the check, so a first-page reply (page
								// becomes 1) replaces the old rows. Example: a pull-down from page
								// 3 resets to 0, requests page 1, then clears the list on success.
								page++;
								if (page <= 1) {
									myorderlist.clear();
								}
								JSONObject results = info
										.getJSONObject("result");
								if (results != null) {
									JSONArray result = results
											.getJSONArray("data");
									if (result != null) {
										for (int i = 0; i < result.length(); i++) {
											JSONObject orderObj = result
													.getJSONObject(i);
											MyorderData myorderData = new MyorderData();
											myorderData.setId(orderObj
													.optString("id"));
											myorderData.setOrder_no(orderObj
													.optString("order_no"));
											myorderData
													.setCreate_time(orderObj
															.optString("create_time"));
											myorderData
													.setReal_amount(orderObj
															.optString("real_amount"));
											myorderData
													.setReal_freight(orderObj
															.optString("real_freight"));
											myorderData
													.setSeller_id(orderObj
															.optString("seller_id"));
											myorderData
													.setGoods_nums_sum(orderObj
															.optString("goods_nums_sum"));
											myorderData
													.setStatus_text(orderObj
															.optString("status_text"));
											myorderData
													.setStatus(orderObj
															.optString("status"));
											// The pay_status field is stored through setPay_type.
											myorderData
													.setPay_type(orderObj
															.optString("pay_status"));
											myorderData
													.setDistribution(orderObj
															.optString("distribution"));
											JSONArray goodsArray = orderObj
													.getJSONArray("goods_list");
											ArrayList<MyorderGoods_list> arraylist = new ArrayList<MyorderGoods_list>();
											if (goodsArray != null) {
												for (int j = 0; j < goodsArray
														.length(); j++) {
													JSONObject goodsObj = goodsArray
															.getJSONObject(j);
													MyorderGoods_list myorderGoods_list = new MyorderGoods_list();
													myorderGoods_list
															.setId(goodsObj
																	.optString("id"));
													// The server sends a relative image path; the host
													// prefix is added here so Glide later gets a full
													// address.
													myorderGoods_list
															.setImg("http://www.shop.example/"
																	+ goodsObj
																			.optString("img"));
													myorderGoods_list
															.setGoods_nums(goodsObj
																	.optString("goods_nums"));
													myorderGoods_list
															.setGoods_price(goodsObj
																	.optString("goods_price"));
													myorderGoods_list
															.setGoods_id(goodsObj
																	.optString("goods_id"));

													// Each goods entry holds a goods_arrays object;
													// ProductListAdapter shows its name and value.
													JSONObject goods_arrays = goodsObj
															.getJSONObject("goods_arrays");
													MyorderGoods_arrays myorderGoods_arrays = new MyorderGoods_arrays();
													myorderGoods_arrays
															.setName(goods_arrays
																	.optString("name"));
													myorderGoods_arrays
															.setGoodsno(goods_arrays
																	.optString("goodsno"));
													myorderGoods_arrays
															.setValue(goods_arrays
																	.optString("value"));
													myorderGoods_list
															.setGoods_arrays(myorderGoods_arrays);
													arraylist
															.add(myorderGoods_list);
												}
											}
											myorderData.setGoods_list(arraylist);
											myorderlist.add(myorderData);
										}
									}
								}

								JSONObject pageobj = results
										.getJSONObject("page");
								if (pageobj != null) {
									int totalpage = pageobj
											.getInt("totalpage");
									// Once totalpage is no greater than page, the last page is
									// loaded and only pull-down stays enabled. Example: totalpage
									// 3 and page 3 turns pull-up off, while page 2 gives BOTH.
									if (totalpage <= page) {
										lv_content.onRefreshComplete();
										lv_content
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									} else {
										lv_content.setMode(PullToRefreshBase.Mode.BOTH);
									}
								}
								// Runs after the loops so the adapter redraws once with all parsed
								// orders.
								showOrderList();
							}
						} catch (JSONException j) {
							j.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
							lv_content.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request leaves myorderlist and page unchanged, so the next pull
						// asks for the same page again.
						MyProgressDialog.dialogHide();
						lv_content.onRefreshComplete();
					}
				});
	}

	private void showOrderList() {
		// The first call creates and attaches the adapter; later calls only tell it the shared
		// list changed.
		if (adapter == null) {
			adapter = new OrderListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible, including on return from the detail
		// screen, so the list is reloaded from page 1 each time.
		page = 0;
		getOrderList();
	}

	/**
	 * position is the adapter row whose delete option was tapped; it is passed through to
	 * deleteOrder unchanged.
	 */
	private void deleteRemind(final int position) {
		RemindDialogUtil.showRemindDialog(this, "确定要删除该订单吗？",
				new RemindDialogUtil.DialogCallBack() {
					@Override
					public void clickYes() {
						deleteOrder(position);
						RemindDialogUtil.hideRemindDialog();
					}

					@Override
					public void clickCancel() {
						RemindDialogUtil.hideRemindDialog();
					}

				});
	}

	protected void deleteOrder(final int position) {
		String url = "http://www.shop.example//app/del_OrderBySeller";
		RequestParams params = new RequestParams();
		// The order id is read from myorderlist at the time of the request, by the same index.
		params.put("order_id", myorderlist.get(position).getId());
		params.put("seller_id",SharedPreUtils.getString("share_seller_id"));
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(string);
							int optInt = jsonObject.optInt("code", -1);
							if (optInt == 0) {
								Toast.makeText(OrderManageActivity.this, "成功删除订单至回收站", Toast.LENGTH_SHORT).show();
								// On code 0 the row is removed locally and the list redrawn
								// instead of refetching. Other codes show nothing and leave the
								// list as it was.
								myorderlist.remove(position);
								adapter.notifyDataSetChanged();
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

	class OrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myorderlist.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem is not used here: rows read myorderlist directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// The row layout is inflated only when there is no view to recycle. Its child views
			// are cached in a ViewHolder kept in the view's tag, so recycled rows skip the
			// lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderManageActivity.this)
						.inflate(R.layout.item_order_manage_list, null);
				holder = new ViewHolder();
				holder.ll_shop_order = (LinearLayout) convertView
						.findViewById(R.id.ll_item_manage_list_orderlist);
				holder.tv_order_number = (TextView) convertView
						.findViewById(R.id.tv_item_order_manage_order_number);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_item_order_manage_time);
				holder.lv_product = (ScrollDisabledListView) convertView
						.findViewById(R.id.lv_item_order_manage_product);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_item_order_manage_number);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_item_order_manage_price);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_item_order_manage_state);
				holder.tv_option = (TextView) convertView
						.findViewById(R.id.tv_item_order_manage_option);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_order_number.setText("订单号："
					+ myorderlist.get(position).getOrder_no());
			holder.tv_price.setText("￥"
					+ myorderlist.get(position).getReal_amount());
			holder.tv_time.setText(myorderlist.get(position).getCreate_time());
			holder.tv_state.setText(myorderlist.get(position).getStatus_text());
			// The option's text, listener, background and colour are reset before the status
			// branches because rows are recycled. Without this, a reused row could keep an earlier
			// order's red button or click action.
			holder.tv_option.setText("");
			holder.tv_option.setOnClickListener(null);
			holder.tv_option.setBackgroundResource(0);
			holder.tv_option.setTextColor(Color.DKGRAY);
			// The status text is matched against fixed strings. Only two branches make the option
			// clickable: one opens ShopOrderDetailActivity with the same extras as a row tap, and
			// the other starts the delete confirmation. A status that matches none leaves the
			// option blank and inert.
			if (myorderlist.get(position).getStatus_text().equals("待评价")) {
				holder.tv_option.setText("买家未评价");
			}else if (myorderlist.get(position).getStatus_text().equals("待发货")) {
				holder.tv_option.setBackgroundResource(R.drawable.shape_tv_red_3);
				holder.tv_option.setTextColor(Color.WHITE);
				holder.tv_option.setText("去发货");
				holder.tv_option.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderManageActivity.this, ShopOrderDetailActivity.class);
						intent.putExtra("myorderid", myorderlist.get(position).getId());
						intent.putExtra("states", myorderlist.get(position).getStatus_text());
						intent.putExtra("goodsnum", myorderlist.get(position).getGoods_nums_sum());
						intent.putExtra("shopids", myorderlist.get(position).getSeller_id());
						startActivity(intent);
					}
				});
			} else if (myorderlist.get(position).getStatus_text().equals("已发货")) {
				holder.tv_option.setText("买家未收货");
			}  else if (myorderlist.get(position).getStatus_text().equals("等待付款")) {
				holder.tv_option.setText("买家未付款");
			}  else if (myorderlist.get(position).getStatus_text().equals("交易完成")) {
				holder.tv_option.setText("删除订单");
				holder.tv_option.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteRemind(position);
					}
				});
			}  else if (myorderlist.get(position).getStatus_text().equals("部分退款")) {
				holder.tv_option.setText("订单详情");
			}
			holder.tv_number.setText("共 "
					+ myorderlist.get(position).getGoods_nums_sum() + " 件商品");
			List<MyorderGoods_list> goods_list = myorderlist.get(position)
					.getGoods_list();
			// A new product adapter is built on every bind. setData copies this order's goods into
			// it, so each nested list shows only its own order.
			ProductListAdapter productListAdapter = new ProductListAdapter();
			productListAdapter.setData(goods_list);
			holder.lv_product.setAdapter(productListAdapter);
			// A tap anywhere on the order opens ShopOrderDetailActivity with the order id, status
			// text, goods count and seller id.
			holder.ll_shop_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderManageActivity.this,
							ShopOrderDetailActivity.class);
					intent.putExtra("myorderid",
							myorderlist.get(position).getId());
					intent.putExtra("states",
							myorderlist.get(position).getStatus_text());
					intent.putExtra("goodsnum",
							myorderlist.get(position).getGoods_nums_sum());
					intent.putExtra("shopids",
							myorderlist.get(position).getSeller_id());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_shop_order;
			TextView tv_order_number, tv_time, tv_number, tv_price, tv_state,
					tv_option;
			ScrollDisabledListView lv_product;
		}
	}

	class ProductListAdapter extends BaseAdapter {
		ArrayList<MyorderGoods_list> goods_list = new ArrayList<MyorderGoods_list>();

		@Override
		public int getCount() {
			return goods_list.size();
		}

		/**
		 * setData clears and then copies, so the adapter keeps its own list and a second call
		 * replaces the goods instead of adding to them.
		 */
		public void setData(List<MyorderGoods_list> goods_list) {
			this.goods_list.clear();
			this.goods_list.addAll(goods_list);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderManageActivity.this)
						.inflate(R.layout.item_order_product_list, null);
				holder = new ViewHolder();
				holder.ll_myorder_product = (LinearLayout) convertView
						.findViewById(R.id.ll_myorder_product);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_item_order_product_img);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_item_order_product_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_item_order_product_price);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_item_order_product_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image address is the full one built during parsing.
			Glide.with(OrderManageActivity.this).load(goods_list.get(position).getImg()) .into(holder.iv_img);
			holder.tv_name.setText(goods_list.get(position).getGoods_arrays().getName());
			// Shows the spec value and the unit price separated by a slash, followed by a currency
			// character.
			holder.tv_price.setText(goods_list.get(position).getGoods_arrays().getValue()+"/"+goods_list.get(position).getGoods_price()+"元");
			holder.tv_number.setText("x"+goods_list.get(position).getGoods_nums());
			holder.ll_myorder_product.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderManageActivity.this, ProductDetailActivity.class);
					// Opens ProductDetailActivity for this product, passing goods_id under the key
					// "id".
					intent.putExtra("id", goods_list.get(position).getGoods_id());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_myorder_product;
			ImageView iv_img;
			TextView tv_name, tv_price, tv_number;
		}
	}

}
