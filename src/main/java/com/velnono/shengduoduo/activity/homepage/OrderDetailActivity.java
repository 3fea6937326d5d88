/*
 * Shows one order's full details and offers the actions its state allows. onCreate reads the order
 * id, shop id and item count from the launching intent, binds the views and attaches an empty
 * product adapter; onStart then posts the order id, and the response fills the text fields,
 * rebuilds myorderlist and calls showOrderDetail and showProducts. showOrderDetail picks labels
 * and handlers for the two bottom buttons from status, pay_type, distribution_status and
 * is_common. The adapter reads those same fields to decide whether each row shows a refund button.
 * Each action opens a confirmation dialog whose yes-button sends a request: cancel and confirm
 * re-fetch the detail so the buttons update, and delete closes the screen.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.mine.ApplyrefundActivity;
import com.velnono.shengduoduo.shopmyorder.MyorderGoods_list;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil.DialogCallBack;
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

public class OrderDetailActivity extends BaseActivity implements OnClickListener {

	private TextView tv_state;// 订单状态
	private TextView tv_title_price;// 头部显示的 订单金额
	private TextView tv_title_delivery;// 头部显示的 运费
	private TextView tv_receive_name;// 收货人姓名
	private TextView tv_receive_phone;// 收货人电话
	private TextView tv_receive_address;// 收货人地址
	private TextView tv_shop_name;// 店铺名称
	private ScrollDisabledListView lv_product;// 商品列表
	private TextView tv_product_num;// 总商品数量
	private TextView tv_price;// 总金额
	private TextView tv_delivery;// 运费
	private TextView tv_order_num;// 订单号
	private TextView tv_create_time;// 创建时间
	private TextView tv_total_price;// 支付总额
	private TextView tv_delivery_info;// 物流信息
	private TextView tv_option_left;// 左侧操作
	private TextView tv_option_right;// 右侧操作

	/**
	 * Null until the first showProducts call in onCreate; after that showProducts only notifies
	 * it.
	 */
	private ProductListAdapter adapter;

	/**
	 * Sent to OthersShopActivity from the shop row and from every "再来一单" button.
	 */
	private String shopids;// 当前店铺的id
	private String myorderid;// 我的订单id
	/**
	 * Used only for the header count set once in initUI; the detail response does not change it.
	 */
	private String goodsNum;// 商品数量
    /**
     * Filled from the detail response and passed to PaymentActivity together with orderAmount.
     */
    private String orderNo;

	/**
	 * Backs ProductListAdapter directly, so any change to it must be followed by
	 * notifyDataSetChanged; cleared and refilled on each successful detail response.
	 */
	private ArrayList<MyorderGoods_list> myorderlist = new ArrayList<MyorderGoods_list>();// 我的商品list

	/**
	 * Compared against 1, 2 and 5 in showOrderDetail and in the adapter; it stays 0 until a
	 * response arrives.
	 */
	private int status = 0;// 订单状态
	private int pay_type = 1;// 支付方式(0=>货到付款,1=>在线支付)
	/**
	 * Only the value 1 (delivered) is tested; any other value counts as not yet delivered.
	 */
	private int distribution_status = 0;// 配送状态
	/**
	 * Only the value 1 leads to the "去评价" button; with status 5 and any other value the fallback
	 * buttons appear.
	 */
	private int is_common = 0;// 是否评论
    /**
     * Parsed from order_amount and sent to PaymentActivity as a double extra named "money".
     */
    private double orderAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// 获取传递参数
		Intent intent = getIntent();
		myorderid = intent.getStringExtra("myorderid");
		shopids = intent.getStringExtra("shopids");
		goodsNum = intent.getStringExtra("goodsnum");

		// 初始化UI
		initUI();

		// 显示商品列表
		showProducts();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 请求订单详情数据
		getOrderDetail();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.order_detail);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		// The option buttons below also start with this listener, whose switch has no case for
		// them, so they do nothing until showOrderDetail replaces their handlers.
		iv_back.setOnClickListener(this);

		tv_state = (TextView) findViewById(R.id.tv_order_detail_state);
		tv_title_price = (TextView) findViewById(R.id.tv_order_detail_title_price);
		tv_title_delivery = (TextView) findViewById(R.id.tv_order_detail_title_delivery);
		tv_receive_name = (TextView) findViewById(R.id.tv_order_detail_receive_name);
		tv_receive_phone = (TextView) findViewById(R.id.tv_order_detail_receive_phone);
		tv_receive_address = (TextView) findViewById(R.id.tv_order_detail_receive_address);
		tv_shop_name = (TextView) findViewById(R.id.tv_order_detail_shop_name);
		lv_product = (ScrollDisabledListView) findViewById(R.id.lv_order_detail_product);
		tv_product_num = (TextView) findViewById(R.id.tv_order_detail_product_num);
		tv_price = (TextView) findViewById(R.id.tv_order_detail_price);
		tv_delivery = (TextView) findViewById(R.id.tv_order_detail_delivery);
		tv_order_num = (TextView) findViewById(R.id.tv_order_detail_order_num);
		tv_create_time = (TextView) findViewById(R.id.tv_order_detail_create_time);
		tv_total_price = (TextView) findViewById(R.id.tv_order_detail_total_price);
		tv_delivery_info = (TextView) findViewById(R.id.tv_order_detail_delivery_info);
		tv_option_left = (TextView) findViewById(R.id.tv_order_detail_option_left);
		tv_option_right = (TextView) findViewById(R.id.tv_order_detail_option_right);

		findViewById(R.id.ll_order_detail_shop).setOnClickListener(this);
		tv_option_left.setOnClickListener(this);
		tv_option_right.setOnClickListener(this);

		tv_product_num.setText("共" + goodsNum + "件商品");
	}

	/**
	 * 订单详情请求
	 */
	private void getOrderDetail() {
		String url = "http://www.shop.example//app/get_OrderInfo";
		RequestParams params = new RequestParams();
		params.put("order_id", myorderid);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String response = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A missing code defaults to -1, so a reply without one is treated as
							// not successful and the screen is left as it was.
							int code = jsonObject.optInt("code", -1);
							if (code == 0) {
								// Cleared before refilling so repeated fetches from onStart,
								// cancel and confirm do not add the same products again.
								myorderlist.clear();// 每次请求成功 清空list 防止数据叠加

								// getJSONObject throws JSONException when "result" is missing or
								// not an object, and the catch below then skips all updates.
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {
									orderNo  = result.optString("order_no");// 订单编号
									String real_freight = result
											.optString("real_freight");// 运费
									String province_name = result
											.optString("province_name");// 省
									String city_name = result
											.optString("city_name");// 市
									String area_name = result
											.optString("area_name");// 县/区
									String address = result.optString("address");// 详细地址
									String accept_name = result
											.optString("accept_name");// 收货人姓名
									result.optString("seller_truename");
									String telphone = result
											.optString("mobile");// 收货人电话
									String real_amount = result
											.optString("real_amount");// 商品总价
									String create_time = result
											.optString("create_time");// 订单创建时间
									String shopname = result
											.optString("seller_truename");// 店铺名字
									String order_amount= result.optString("order_amount");//总支付

									String status_text = result
                                            .optString("status_text");// 订单状态
									// optString yields an empty string for a missing key, which
									// makes parseInt throw NumberFormatException; the catch then
									// stops processing this response.
									status = Integer.parseInt(result
											.optString("status"));// 订单状态
									pay_type = Integer.parseInt(result
											.optString("pay_type"));// 支付方式
									distribution_status = Integer
											.parseInt(result
													.optString("distribution_status"));// 配送状态
									// Read with optInt, so a missing or non-numeric value becomes
									// 0 rather than throwing.
									is_common = result.optInt("is_common");// 是否评论

                                    // For example "12.50" becomes 12.5; an empty or non-numeric
                                    // amount throws and is caught below.
                                    orderAmount = Double.parseDouble(order_amount);

									tv_create_time.setText("创建时间： "
											+ create_time);
									// The four address parts are joined with no separator between
									// them.
									tv_receive_address.setText("收货地址："
											+ province_name + city_name
											+ area_name + address);
									tv_receive_name.setText("收货人："
											+ accept_name);
									tv_title_delivery.setText("含运费：￥"
											+ real_freight);
									tv_title_price.setText("订单金额(含运费)：￥"
											+ order_amount);
									tv_receive_phone.setText(telphone);
									tv_shop_name.setText(shopname);
									tv_order_num.setText("订  单  号 ："
											+ orderNo);
									tv_total_price.setText("支付总额： ￥"
											+ order_amount);
									tv_price.setText("￥" + real_amount);
									tv_delivery.setText("含运费(￥" + real_freight
											+ ")");
									tv_state.setText(status_text);

									// 获取商品列表
									JSONArray goods_list = result
											.getJSONArray("goods_list");
									if (goods_list != null) {
										for (int i = 0; i < goods_list.length(); i++) {
											JSONObject goodsObject = goods_list
													.getJSONObject(i);
											MyorderGoods_list goods = new MyorderGoods_list();

											String id = goodsObject
													.optString("id");
											String goods_id = goodsObject
													.optString("goods_id");
											String img = goodsObject
													.optString("img");
											String goods_nums = goodsObject
													.optString("goods_nums");
											String goods_price = goodsObject
													.optString("goods_price");
											goods.setId(id);
											goods.setGoods_id(goods_id);
											// The image path in the response is relative, so the
											// server root is put in front of it for Glide to load.
											goods.setImg("http://www.shop.example/"
													+ img);
											goods.setGoods_nums(goods_nums);
											goods.setGoods_price(goods_price);
											goods.setGoods_id(goods_id);

											String goods_array = goodsObject
													.optString("goods_array");
											// goods_array arrives as a string holding escaped
											// JSON; removing every backslash turns, for example,
											// {\"name\":\"L\",\"value\":\"5\"} into
											// {"name":"L","value":"5"}, which gives tax "L" and
											// save_price "5".
											String goods_var = goods_array
													.replace("\\", "");
											JSONObject jb = new JSONObject(
													goods_var.isEmpty() ? "{}" : goods_var);// 没有规格的商品
											String tax = jb.optString("name");
											String save_price = jb
													.optString("value");

											// The adapter shows tax as the row's product name and
											// save_price in front of the price.
											goods.setTax(tax);
											goods.setSave_price(save_price);

											goods.setGoods_array(goods_var);
											myorderlist.add(goods);
										}
									}
								}

								// 展示订单详情
								showOrderDetail();

								// 更新商品列表
								showProducts();
							}
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						
					}
				});
	}

	/**
	 * 显示订单详情
	 */
	private void showOrderDetail() {
		// Made visible again first because the delivered branch hides it, and a later re-fetch may
		// land on a branch that needs it.
		tv_option_left.setVisibility(View.VISIBLE);
		// 待付款(在线支付)
		if (status == 1 && pay_type == 1) {
			tv_option_left.setText("取消订单");
			tv_option_right.setText("去付款");
			tv_option_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelOrderRemind();
				}
			});
			tv_option_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							PaymentActivity.class);
					intent.putExtra("orderId", myorderid);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("money", orderAmount);
					intent.putExtra("isBossOrder", false);
					startActivity(intent);
				}
			});
		}
		// 未配送(货到付款待付款、待发货)
		else if ((status == 1 && pay_type == 0 && distribution_status != 1)
				|| (status == 2 && distribution_status != 1)) {
			tv_option_left.setText("催发货");
			tv_option_right.setText("再来一单");
			tv_option_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					orderUrgeRemind();
				}
			});
			tv_option_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							OthersShopActivity.class);
					intent.putExtra("shopids", shopids);
					startActivity(intent);
				}
			});
		}
		// 待收货(已配送)
		else if ((status == 1 && pay_type == 0 && distribution_status == 1)
				|| (status == 2 && distribution_status == 1)) {
			tv_option_left.setVisibility(View.GONE);
			tv_option_right.setText("确认收货");
			tv_option_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					orderConfirmRemind();
				}
			});
		}
		// 待评价
		else if (status == 5 && is_common == 1) {
			tv_option_left.setText("删除订单");
			tv_option_right.setText("去评价");
			tv_option_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteOrderRemind();
				}
			});
			tv_option_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							CommentActivity.class);
					intent.putExtra("orderid", myorderid);
					startActivity(intent);
				}
			});
		} else {
			tv_option_left.setText("删除订单");
			tv_option_right.setText("再来一单");
			tv_option_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteOrderRemind();
				}
			});
			tv_option_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							OthersShopActivity.class);
					intent.putExtra("shopids", shopids);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 显示商品列表
	 */
	private void showProducts() {
		if (adapter == null) {
			adapter = new ProductListAdapter();
			lv_product.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_order_detail_shop:// 进入店铺
			Intent intent = new Intent(this, OthersShopActivity.class);
			intent.putExtra("shopids", shopids);
			startActivity(intent);
			break;
		case R.id.iv_layout_title_left:// 返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads myorderlist and the status fields of the enclosing activity directly, so each redraw
	 * reflects the latest response.
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused; the ViewHolder kept in the tag avoids repeating
			// findViewById for a reused row.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.item_order_product_list, null);
				holder = new ViewHolder();
				holder.tv_refund = (TextView) convertView
						.findViewById(R.id.tv_order_detail_option_refund);
				holder.ll_product = (LinearLayout) convertView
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

			// 未配送时显示退款按钮
			if ((status == 1 && pay_type == 0 && distribution_status != 1)
					|| (status == 2 && distribution_status != 1)) {
				holder.tv_refund.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, not GONE, so the button keeps its space and the row layout does not
				// shift.
				holder.tv_refund.setVisibility(View.INVISIBLE);
			}
			holder.tv_name.setText(myorderlist.get(position).getTax());

			Glide.with(OrderDetailActivity.this)
					.load(myorderlist.get(position).getImg())
					.into(holder.iv_img);
			holder.tv_number.setText("x"
					+ myorderlist.get(position).getGoods_nums());
			// For example save_price "5" and goods_price "20" display as "5/20元".
			holder.tv_price.setText(myorderlist.get(position).getSave_price()
					+ "/" + myorderlist.get(position).getGoods_price() + "元");

			// 进入商品详情
			holder.ll_product.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("id", myorderlist.get(position)
							.getGoods_id());
					startActivity(intent);
				}
			});

			holder.tv_refund.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入申请退款界面
					Intent intent = new Intent(OrderDetailActivity.this,
							ApplyrefundActivity.class);
					// The refund screen gets the product id, order id, unit price and quantity of
					// the row that was tapped.
					intent.putExtra("goods_id", myorderlist.get(position)
							.getGoods_id());
					intent.putExtra("order_id", myorderid);
					intent.putExtra("goods_price", myorderlist.get(position)
							.getGoods_price());
					intent.putExtra("goods_nums", myorderlist.get(position)
							.getGoods_nums());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_refund;
			LinearLayout ll_product;
			ImageView iv_img;
			TextView tv_name;
			TextView tv_number;
			TextView tv_price;
		}
	}

	/**
	 * 取消订单 提示
	 */
	private void cancelOrderRemind() {
		String message = "确定要取消该订单吗？";
		RemindDialogUtil.showRemindDialog(this, message,
				new DialogCallBack() {

					@Override
					public void clickYes() {
						// 取消订单
						orderCancel();
						RemindDialogUtil.hideRemindDialog();
					}

					@Override
					public void clickCancel() {
						RemindDialogUtil.hideRemindDialog();
					}
				});
	}

	/**
	 * 取消订单请求
	 */
	private void orderCancel() {
		String url = "http://www.shop.example//app/set_OrderCancel";
		RequestParams params = new RequestParams();
		// The user id comes from shared preferences; the order id is the one this screen was
		// opened with.
		params.put("user_id",
				SharedPreUtils.getString("share_user_id"));
		params.put("order_id", myorderid);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String response = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.optInt("code", -1);
							// On success the detail is fetched again so the new status redraws the
							// buttons; the server message is shown whatever the code is.
							if (code == 0) {
								// 取消订单成功 重新请求订单详情 更新状态
								getOrderDetail();
							}
							String message = jsonObject.optString("message");
							Toast.makeText(OrderDetailActivity.this,
									message, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Reached on network or HTTP errors, where there is no server message to
						// show.
						Toast.makeText(OrderDetailActivity.this,
								"订单取消失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 确认收货提示
	 */
	private void orderConfirmRemind() {
		String message = "是否确认收货";
		RemindDialogUtil.showRemindDialog(this, message,
				new DialogCallBack() {

					@Override
					public void clickYes() {
						// 确认收货
						orderConfirm();
						RemindDialogUtil.hideRemindDialog();
					}

					@Override
					public void clickCancel() {
						RemindDialogUtil.hideRemindDialog();
					}
				});
	}

	/**
	 * 确认收货请求
	 */
	private void orderConfirm() {
		String url = "http://www.shop.example//app/set_OrderConfirm";
		RequestParams params = new RequestParams();
		params.put("user_id",
				SharedPreUtils.getString("share_user_id"));
		params.put("order_id", myorderid);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String response = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.optInt("code", -1);
							// On success the re-fetch moves the order out of the delivered branch
							// and updates the buttons.
							if (code == 0) {
								// 确认收货成功 重新请求订单详情 更新状态
								getOrderDetail();
							}
							String message = jsonObject.optString("message");
							Toast.makeText(OrderDetailActivity.this,
									message, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(OrderDetailActivity.this,
								"确认收货失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 催发货提示
	 */
	private void orderUrgeRemind() {
		String message = "是否提醒卖家发货";
		RemindDialogUtil.showRemindDialog(this, message,
				new DialogCallBack() {

					@Override
					public void clickYes() {
						// 催发货
						orderUrge();
						RemindDialogUtil.hideRemindDialog();
					}

					@Override
					public void clickCancel() {
						RemindDialogUtil.hideRemindDialog();
					}
				});
	}

	/**
	 * 催发货请求
	 */
	private void orderUrge() {
		String url = "http://www.shop.example//app/set_OrderUrge";
		RequestParams params = new RequestParams();
		params.put("order_id", myorderid);
		params.put("user_id",
				SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String response = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// The code is read but not tested, so the server message is shown for
							// any result.
							jsonObject.optInt("code", -1);

							String message = jsonObject.optString("message");
							Toast.makeText(OrderDetailActivity.this,
									message, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(OrderDetailActivity.this,
								"提醒卖家发货失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 删除订单提示框
	 */
	private void deleteOrderRemind() {
		String message = "是否删除订单";
		RemindDialogUtil.showRemindDialog(this, message,
				new DialogCallBack() {

					@Override
					public void clickYes() {
						// 删除订单请求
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
	 * 删除订单请求
	 */
	private void deleteOrder() {
		String url = "http://www.shop.example//app/del_Order";
		RequestParams params = new RequestParams();
		params.put("user_id",
				SharedPreUtils.getString("share_user_id"));
		params.put("order_id", myorderid);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String response = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.optInt("code", -1);
							// On success the activity finishes, since the order it shows no longer
							// exists; the server message is shown in either case.
							if (code == 0) {
								OrderDetailActivity.this.finish();
							}
							String message = jsonObject.optString("message");
							Toast.makeText(OrderDetailActivity.this,
									message, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(OrderDetailActivity.this,
								"删除订单失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
