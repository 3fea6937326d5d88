/*
 * Shows one status tab of the signed-in user's orders in a pull-to-refresh list, fetched page by
 * page from the server and filtered by a status key chosen from the "type" argument. onStart and
 * the pull gestures call getOrderList, whose response handler parses orders into myorderlist and
 * then calls showOrderList to bind MyOrderListAdapter. Each order row embeds a ProductListAdapter
 * for its goods and picks its two action buttons from the order's status, pay type and
 * distribution status. The cancel, confirm, urge and delete actions first ask in a
 * RemindDialogUtil dialog and then post to the server; all but urge reset page to 0 and reload on
 * success. The page counter is shared state read and written by all of these paths.
 */
package com.velnono.shengduoduo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.velnono.shengduoduo.activity.homepage.CommentActivity;
import com.velnono.shengduoduo.activity.homepage.OrderDetailActivity;
import com.velnono.shengduoduo.activity.homepage.OthersShopActivity;
import com.velnono.shengduoduo.activity.homepage.PaymentActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.shopmerchant.Data;
import com.velnono.shengduoduo.shopmyorder.MyorderData;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_arrays;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_list;
import com.velnono.shengduoduo.shopmyorder.MyorderSeller_info;
import com.velnono.shengduoduo.util.HttpClientUtil;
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

public class MyOrderFragment extends Fragment {

	/**
	 * Kept across onCreateView calls, so the fragment builds its view hierarchy and list only once
	 * and reuses them when its view is recreated.
	 */
	private View rootView;
	private Activity mActivity;
	
	/**
	 * Orders currently shown. Each page is appended, and the list is cleared when a first-page
	 * response arrives. The adapter reads it directly, and the action methods index it by row
	 * position.
	 */
	private ArrayList<MyorderData> myorderlist=new ArrayList<MyorderData>();
	private ArrayList<Data> stauslist=new ArrayList<Data>();
	
	private MyOrderListAdapter  adapter;
	private ChiPullToRefreshListView lv_content;
	/**
	 * Number of pages loaded so far. A request asks for page+1, and the value only grows when a
	 * response has code 0. Setting it to 0 makes the next response replace the list instead of
	 * extending it.
	 */
	private int  page=0;
	/**
	 * Status filter sent to the server, set once by initKey. A type outside 0 to 4 matches no case
	 * and leaves it null.
	 */
	private String key;


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {
		
		
		// Inflation, argument reading and listener wiring happen only the first time; later calls
		// return the cached view.
		if (rootView == null) {
			
			rootView = inflater.inflate(R.layout.fragment_my_order, null);
			mActivity = getActivity();
			// getInt returns 0 when "type" is absent, which selects the "All" filter.
			int type = getArguments().getInt("type");
			initKey(type);
			
			initUI();
		} else {
			// A reused rootView can still be attached to its previous container. Detaching it
			// first avoids the IllegalStateException the framework throws when a view that already
			// has a parent is added again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
		
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Reloads from the first page each time the fragment starts, so changes made on the
		// payment, detail or comment screens show up on return.
		page =0;
		getOrderList();
	}

	private void initUI() {
		lv_content = (ChiPullToRefreshListView) rootView
				.findViewById(R.id.lv_fragment_my_order);
		
		// OnRefreshListener2 separates the two gestures: pulling down restarts from page 1,
		// pulling up fetches the next page.
		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mActivity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// With page at 0, the response handler clears myorderlist before adding
						// rows, so the pull-down replaces the list.
						page = 0;

						getOrderList();
					}
					
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mActivity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// page is left as is, so the request asks for page+1, the first page not
						// yet fetched, and the rows are appended.
						getOrderList();
					}
				});
	}
	
	/**
	 * Maps the tab index from the arguments to the status keyword the order-list request sends.
	 */
	private void initKey(int type) {
		switch (type) {
		case 0:
			key = "All";
			break;
		case 1:
			key = "PAY";
			break;
		case 2:
			key = "NOSEND";
			break;
		case 3:
			key = "SEND";
			break;
		case 4:
			key = "COMMENT";
			break;
		}
	}
	
	private void getOrderList() {
		// Turning off both pull gestures while the first page loads stops a second gesture from
		// starting a parallel request. The response or failure handler always restores a mode
		// afterwards.
		if (page ==0) {
			lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// Shows the refreshing indicator for every call, including calls from onStart or the
		// action handlers that did not come from a gesture.
		lv_content.setRefreshing();
		String url = "http://www.shop.example//app/get_UserOrderListByStatus";

		RequestParams params = new RequestParams();

		params.put("user_id",SharedPreUtils.getString("share_user_id"));
		params.put("status",key);
		// Server pages count from 1. For example, page 0 requests page 1, and page 2 requests page
		// 3.
		params.put("page", page+1);

		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
                 
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							
							// The default of -1 means a response without a code is treated as a
							// failure and leaves the list untouched.
							int code = info.optInt("code", -1);
							
							if (code == 0) {
									
								// Incrementing before the check means only a first-page response
								// (page going from 0 to 1) clears the old rows. For example, after
								// two pages page is 2; a pull-down sets it to 0, and the response
								// sets it to 1 and clears.
								page++;
								if (page <= 1) {
									myorderlist.clear();
								}
								
								// getJSONObject and getJSONArray throw JSONException when the key
								// is missing or has the wrong type. That jumps to the catch, so
								// showOrderList is skipped for the whole response.
								JSONObject jsonObject = info.getJSONObject("result");
								
								if (jsonObject != null) {
									
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									
							
									if (jsonArray !=null) {
										
										for (int i = 0; i < jsonArray.length(); i++) {
											
											JSONObject orderObject = jsonArray.getJSONObject(i);
											
											MyorderData  myorderData=new MyorderData();
											
											// optString returns an empty string for a missing
											// field, so every string field of the order is set to
											// a non-null value.
											myorderData.setId(orderObject.optString("id"));
											myorderData.setOrder_no(orderObject.optString("order_no"));
											myorderData.setCreate_time(orderObject.optString("create_time"));
											myorderData.setReal_amount(orderObject.optString("real_amount"));
											myorderData.setReal_freight(orderObject.optString("real_freight"));
											myorderData.setOrder_amount(orderObject.optString("order_amount"));
											myorderData.setSeller_id(orderObject.optString("seller_id"));
											myorderData.setGoods_nums_sum(orderObject.optString("goods_nums_sum"));
											myorderData.setStatus(orderObject.optString("status"));
											myorderData.setPay_type(orderObject.optString("pay_type"));
											myorderData.setDistribution_status(orderObject.optString("distribution_status"));
											// Defaults to 0 when absent. getView offers the review
											// button only when this is 1 on a completed order.
											myorderData.setIs_common(orderObject.optInt("is_common"));

											// seller_info is optional here. An empty
											// MyorderSeller_info is still attached, so getView can
											// call getSeller_info() on every order without a null
											// check.
											JSONObject sellerObject = orderObject.optJSONObject("seller_info");
											
											MyorderSeller_info myorderSeller_info=new MyorderSeller_info();
											
											if (sellerObject!=null) {
												
												myorderSeller_info.setTrue_name(sellerObject.optString("true_name"));
											}
											
											myorderData.setSeller_info(myorderSeller_info);									
											
											// Unlike seller_info, goods_list is required: a
											// missing array throws and aborts parsing of the whole
											// page.
											JSONArray goodsArray = orderObject.getJSONArray("goods_list");
										
											ArrayList<MyorderGoods_list>   goodslist=new ArrayList<MyorderGoods_list>();
											
											if (goodsArray != null) {
												
												for (int j = 0; j < goodsArray.length(); j++) {
													
													JSONObject goodsObject = goodsArray.getJSONObject(j);
													
													MyorderGoods_list myorderGoods_list=new MyorderGoods_list();
													
													myorderGoods_list.setId(goodsObject.optString("id"));
													// The server sends a relative image path, so the
													// host is prepended to give Glide a complete
													// address.
													myorderGoods_list.setImg("http://www.shop.example/"+goodsObject.optString("img"));
													myorderGoods_list.setGoods_nums(goodsObject.optString("goods_nums"));
													myorderGoods_list.setGoods_price(goodsObject.optString("goods_price"));
													myorderGoods_list.setGoods_id(goodsObject.optString("goods_id"));
													
													// Required for each goods item; it supplies the name
													// and value shown in the product row.
													JSONObject goodsArraysObject = goodsObject.getJSONObject("goods_arrays");
													
													MyorderGoods_arrays myorderGoods_arrays=new MyorderGoods_arrays();
													
													myorderGoods_arrays.setName(goodsArraysObject.optString("name"));
													myorderGoods_arrays.setGoodsno(goodsArraysObject.optString("goodsno"));
													myorderGoods_arrays.setValue(goodsArraysObject.optString("value"));	
													
													myorderGoods_list.setGoods_arrays(myorderGoods_arrays);
													
													goodslist.add(myorderGoods_list);
													
												}
											}
									         myorderData.setGoods_list(goodslist);
									         
											
											myorderlist.add(myorderData);
										} 
									}
									
									// 判断是否还有下一页
									JSONObject pageObject = jsonObject.getJSONObject("page");
									
									
									if (pageObject != null) {
										
										int totalpage = pageObject.getInt("totalpage");
										
										// For example, with totalpage 3, a response that brings
										// page to 3 leaves only pull-down. One that brings page to
										// 2 enables both directions, so the next pull-up requests
										// page 3.
										if (totalpage <= page) {
											
											lv_content.onRefreshComplete();
											
											lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											
											lv_content.setMode(PullToRefreshBase.Mode.BOTH);
										}	
									}
									
								}
								
								// The list is rebound only for a code-0 response; any other code
								// keeps the rows already shown.
								showOrderList();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs after success, after a non-zero code and after a parse error. A
							// mode still DISABLED means no branch above restored it, for example
							// because the code was non-zero or the page object threw.
							lv_content.onRefreshComplete();
							if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {
								lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 第一页没取到，留下拉重试
							}
						}

					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// page is not advanced on failure, so the next gesture asks for the same
						// page again.
						lv_content.onRefreshComplete();
						if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {
							lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 第一页没取到，留下拉重试
						}
					}
				});
		
		
	}
	
	/**
	 * Creates the adapter on the first data and afterwards only notifies it, because it reads
	 * myorderlist directly rather than holding a copy.
	 */
	private void showOrderList() {
		if (adapter == null) {  
			adapter = new MyOrderListAdapter();
			
			lv_content.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
		
	}
	
	/**
	 * Binds one order per row from myorderlist by position, wiring its action buttons and an
	 * embedded product list.
	 */
	class MyOrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myorderlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from myorderlist by position instead, so no caller relies on this.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Lookups run once per inflated row. Recycled rows reuse the views cached in the
			// ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_my_order_list, null);
				holder = new ViewHolder();
				holder.ll_myorder_detail=(LinearLayout) convertView.findViewById(R.id.ll_myorder_detail);
				holder.ll_myorder_shop=(LinearLayout) convertView.findViewById(R.id.ll_myorder_shop);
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
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final MyorderData myorderData = myorderlist.get(position);
			
			// Covers a seller name that was never set, so a recycled row cannot keep a previous
			// shop's name.
			if (myorderData.getSeller_info().getTrue_name() != null) {
				holder.tv_shop_name.setText(myorderData.getSeller_info()
						.getTrue_name());
			} else {
				holder.tv_shop_name.setText("");
			}
			holder.tv_order_number.setText("订单号："+ myorderData.getOrder_no());
			holder.tv_price.setText("￥"+ myorderData.getOrder_amount());
			holder.tv_time.setText(myorderData.getCreate_time());
			holder.tv_express_price.setText("含运费￥("+ myorderData.getReal_freight()+")");
			holder.tv_number.setText("共 "+ myorderData.getGoods_nums_sum() + " 件商品");
			

			 // 显示按钮状态
			 
			int status_order = 0;
			// If parsing fails, the value that failed and the ones after it keep these defaults.
			// For example, an empty status throws at once, leaving 0, 1 and 0; the status text
			// becomes "未知" and the row falls into the final delete-and-view branch.
			int pay_type = 1;
			int distribution_status = 0;
			try {
				
				status_order = Integer.parseInt(myorderData.getStatus());
				pay_type = Integer.parseInt(myorderData.getPay_type());
				distribution_status = Integer.parseInt(myorderData.getDistribution_status());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String  stateStr = get_OrderStatusText(status_order,pay_type,distribution_status);
			
			holder.tv_state.setText(stateStr);
			// Needed because the shipped branch hides option1, and a recycled row would otherwise
			// stay hidden for later orders.
			holder.tv_option1.setVisibility(View.VISIBLE);
			// The branches test the same three values as get_OrderStatusText, so the buttons match
			// the status text. Status 1 with pay_type 1 is the only case that offers cancel and
			// pay.
			if ( status_order == 1 && pay_type == 1 ) {
				// 待支付
				holder.tv_option1.setText("取消订单"); 
				holder.tv_option2.setText("去付款");
				
				holder.tv_option1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					 deleteRemind(position);
					}
				});

				holder.tv_option2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,PaymentActivity.class);
						intent.putExtra("orderId", myorderData.getId());
						intent.putExtra("orderNo", myorderData.getOrder_no());
						// The amount is passed as a double extra named "money", with the order id
						// and number, to the payment screen.
						intent.putExtra("money", Double.parseDouble(myorderData.getOrder_amount()));
						intent.putExtra("isBossOrder", false);
						
						mActivity.startActivity(intent);
					}
				});

			} else if ((status_order == 1 && pay_type == 0
					&& distribution_status != 1)
					|| (status_order == 2 && distribution_status != 1)) {
				// 未发货

				holder.tv_option1.setText("申请退款");
				holder.tv_option2.setText("催发货");

				holder.tv_option1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderDetailActivity.class);
						intent.putExtra("myorderid", myorderData.getId());
						intent.putExtra("states", stateStr);
						intent.putExtra("goodsnum", myorderData.getGoods_nums_sum());
						intent.putExtra("shopids", myorderData.getSeller_id());
					
						startActivity(intent);
					}
				});

				holder.tv_option2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OrderUrge(position);

					}

				});
			} else if ((status_order == 1 && pay_type == 0
					&& distribution_status == 1)
					|| (status_order == 2 && distribution_status == 1)) {
				// 已发货
				holder.tv_option1.setVisibility(View.GONE);
				holder.tv_option2.setText("确认收货");

				holder.tv_option1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				holder.tv_option2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OrderConfirm(position);
					}
				});
			} else if (status_order == 5 && myorderData.getIs_common() == 1) {
				
				holder.tv_option1.setText("删除订单");
				holder.tv_option2.setText("去评价");
				holder.tv_option1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteOrderRemind(position);
					}
				});
				
				holder.tv_option2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,CommentActivity.class);
					    intent.putExtra("orderid", myorderData.getId());
						startActivity(intent);
					}
				});

			} else {

				holder.tv_option1.setText("删除订单");
				holder.tv_option2.setText("查看订单");
				
				holder.tv_option1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteOrderRemind(position);
					}
				});
				
				
				holder.tv_option2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderDetailActivity.class);
						intent.putExtra("myorderid", myorderData.getId());
						intent.putExtra("states", stateStr);
						intent.putExtra("goodsnum", myorderData.getGoods_nums_sum());
						intent.putExtra("shopids", myorderData.getSeller_id());
					
						startActivity(intent);
					}
				});


			}

			 List<MyorderGoods_list> goods_list = myorderData.getGoods_list();
			 
			 // A new product adapter is made on every bind. setData copies the goods into it, so
			 // the nested list never shares the order's own list.
			 ProductListAdapter  productListAdapter=new ProductListAdapter();
			 productListAdapter.setData(goods_list);
			 holder.lv_product.setAdapter(productListAdapter);
			 
			 
			 // The shop header opens the seller's shop. The detail area opens the order detail
			 // screen with the same extras as the view-order button.
			 holder.ll_myorder_shop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    Intent intent=new Intent(mActivity,OthersShopActivity.class);
				    intent.putExtra("shopids", myorderData.getSeller_id());
					startActivity(intent);
				}
			});
			 
			 holder.ll_myorder_detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,OrderDetailActivity.class);
					intent.putExtra("myorderid", myorderData.getId());
					intent.putExtra("states", stateStr);
					intent.putExtra("goodsnum", myorderData.getGoods_nums_sum());
					intent.putExtra("shopids", myorderData.getSeller_id());
				
					startActivity(intent);
				}
			});
			 
			return convertView;
		}
		
		

		class ViewHolder {

			LinearLayout ll_myorder_detail,ll_myorder_shop;
			
			TextView tv_shop_name, tv_state, tv_order_number, tv_time,
					 tv_number, tv_price, tv_express_price,
					tv_option1, tv_option2;

			ScrollDisabledListView lv_product;
		}
	}

	/**
	 * Derives the status text from the three parsed values; any combination not matched falls
	 * through to "未知". With status 1, only pay_type 0 shows shipping progress, and any other pay
	 * type reads as waiting for payment. For example, status 2 with distribution 2 gives "部分发货",
	 * status 7 with distribution 0 gives "部分发货", and status 1 with pay_type 0 and distribution 5
	 * gives "未知".
	 */
	private String get_OrderStatusText(int status_order, int pay_type,
			int distribution_status) {
		if (status_order == 1) {

			// 为待支付的时候 才要统计货到付款的情况
			if (pay_type != 0) {
				return "等待付款";
			} else {

				if (distribution_status == 0) {
					return "等待发货";
				} else if (distribution_status == 1) {
					return "已发货";
				} else if (distribution_status == 2) {
					return "部分发货";
				}
			}

		} else if (status_order == 2) {

			if (distribution_status == 0) {
				return "等待发货";
			} else if (distribution_status == 1) {
				return "已发货";
			} else if (distribution_status == 2) {
				return "部分发货";
			}

		} else if (status_order == 3 || status_order == 4) {

			return "已取消";

		} else if (status_order == 5) {
			// 已完成
			return "已完成";
		} else if (status_order == 6) {
			// 全退款
			return "已退款";
		} else if (status_order == 7) {
			// 部分退款
			if (distribution_status == 1) {
				return "部分退款";
			} else {
				return "部分发货";
			}
		}

		return "未知";
	}
	
	/**
	 * Lists the goods of one order inside its order row. It holds its own copy of the goods,
	 * replaced by setData before binding.
	 */
	class  ProductListAdapter extends BaseAdapter {
		
		ArrayList<MyorderGoods_list> goods_list=new ArrayList<MyorderGoods_list>();

		@Override
		public int getCount() {
			return goods_list.size();
		}

	//为Adapter设置数据源
		public void setData(  List<MyorderGoods_list> goods_list){
		
			// Clearing before addAll makes repeated setData calls replace the data rather than
			// accumulate it. The argument must not be null, because addAll throws on null.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_order_product_list, null);
				holder = new ViewHolder();
				holder.ll_myorder_product=(LinearLayout) convertView.findViewById(R.id.ll_myorder_product);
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
			// Glide ties the request to the target view, so a recycled row replaces the image load
			// of its previous item.
			Glide.with(mActivity)
					.load(goods_list.get(position).getImg())
					.into(holder.iv_img);
			holder.tv_name.setText(goods_list.get(position).getGoods_arrays().getName());
			
			// Shows the spec value and the unit price joined by a slash, then the currency word.
			holder.tv_price
					.setText(String.valueOf(goods_list.get(position).getGoods_arrays().getValue()) + "/"
							+ goods_list.get(position).getGoods_price() + "元");
			holder.tv_number.setText("x" + goods_list.get(position).getGoods_nums());
			
			holder.ll_myorder_product.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,ProductDetailActivity.class);
							intent.putExtra("id", 	goods_list.get(position).getGoods_id());
							
							startActivity(intent);
					
				}	
			});
			
			return convertView;
		}
		

		class ViewHolder {

			ImageView iv_img;
			LinearLayout ll_myorder_product;
			TextView tv_name, tv_price, tv_number;
		}
		
	}
	
	/**
	 * Asks for confirmation and only posts on "yes". The dialog is hidden after the request
	 * starts, and on cancel.
	 */
	protected void OrderConfirm(final int position) {
		RemindDialogUtil.showRemindDialog(mActivity, "确认收货", new RemindDialogUtil.DialogCallBack() {
			
			@Override
			public void clickYes() {
               OrderConfirms(position);
             
               RemindDialogUtil.hideRemindDialog();
			}
			
			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
		
			}
		});
	}

	/**
	 * Reads the order id at click time from myorderlist by the row position. On code 0 it resets
	 * page and reloads the list from the first page. The server's message is shown whatever the
	 * code.
	 */
	protected void OrderConfirms(int position) {
		String url = "http://www.shop.example//app/set_OrderConfirm";
		
		RequestParams params = new RequestParams();
		
		params.put("user_id",SharedPreUtils.getString("share_user_id"));
		params.put("order_id", myorderlist.get(position).getId());
		
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						
						try {
							JSONObject info = new JSONObject(string);
							int code = info.optInt("code", -1);
							if (code == 0) {
								page=0;
								getOrderList();
							}
							
							Toast.makeText(mActivity,info.optString("message"), Toast.LENGTH_SHORT).show();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(mActivity, "确认收货失败", Toast.LENGTH_SHORT).show();
					}
				});
		
	}

	// 弹出提示对话框是否取消订单
	private void deleteRemind(final int position) {
		
		// The dialog shares the yes/cancel pattern of the other actions, with the request started
		// only from clickYes.
		RemindDialogUtil.showRemindDialog(mActivity, "确定要取消该订单吗？", new RemindDialogUtil.DialogCallBack() {
			
			@Override
			public void clickYes() {
				OrderCancel(position);
				RemindDialogUtil.hideRemindDialog();
			}
			
			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}
	

	/**
	 * Posts the cancel request for the order at this row position. A code-0 response reloads from
	 * page 1 so the cancelled order moves out of the pending tab, and the server's message is
	 * shown in every case.
	 */
	private void OrderCancel(int position) {
		String url = "http://www.shop.example//app/set_OrderCancel";
		
		RequestParams params = new RequestParams();
		
		params.put("user_id",SharedPreUtils.getString("share_user_id"));
		params.put("order_id", myorderlist.get(position).getId());	
		
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						
						try {
							JSONObject info = new JSONObject(string);
							int code = info.optInt("code", -1);
							if (code == 0) {
								// 取消成功，刷新订单列表
								page=0;
								getOrderList();
							}
							
							Toast.makeText(mActivity,info.optString("message"), Toast.LENGTH_SHORT).show();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(mActivity, "订单取消失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void OrderUrge(final int position) {
		
		// Same confirm-then-post pattern as the other actions. Urging does not change the list, so
		// there is nothing to reload afterwards.
		RemindDialogUtil.showRemindDialog(mActivity, "提醒卖家发货", new RemindDialogUtil.DialogCallBack() {
			
			@Override
			public void clickYes() {
				OrderUrges(position);
				
				RemindDialogUtil.hideRemindDialog();
			}
			
			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}

	/**
	 * Posts the urge request with the same user and order parameters as the other actions. Only
	 * the server's message is shown; the list is never reloaded after this request.
	 */
	protected void OrderUrges(int position) {
		String url = "http://www.shop.example//app/set_OrderUrge";
		
		RequestParams params = new RequestParams();
		
		params.put("order_id",myorderlist.get(position).getId());
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						
						try {
							JSONObject jsonObject = new JSONObject(string);
							
							jsonObject.optInt("code", -1);
							
							Toast.makeText(mActivity,jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(mActivity, "提醒卖家发货失败", Toast.LENGTH_SHORT).show();
					}
				});
		
	}

    //弹出提示对话框是否删除订单
	private void deleteOrderRemind(final int position) {
		// Used by both the completed-with-review branch and the final branch of getView.
		RemindDialogUtil.showRemindDialog(mActivity, "是否删除订单",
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
	
	/**
	 * Deletes the order at this row position on the server. On code 0 it resets page and reloads,
	 * so the deleted row disappears and later positions shift to match the new list.
	 */
	private void deleteOrder(int position) {
		String url = "http://www.shop.example//app/del_Order";
		
		RequestParams params = new RequestParams();
		
		params.put("user_id",SharedPreUtils.getString("share_user_id"));
		params.put("order_id", myorderlist.get(position).getId());

		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);

						try {
							JSONObject info = new JSONObject(string);

							int code = info.optInt("code", -1);

							if (code == 0) {

								page = 0;
								
								getOrderList();

							}

							Toast.makeText(mActivity,
									info.optString("message"),
									Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						} 

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(mActivity, "删除订单失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	
}
