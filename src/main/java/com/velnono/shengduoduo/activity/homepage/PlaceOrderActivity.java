/*
 * Builds and submits a multi-seller order from the shop list passed in the launching intent. On
 * creation it chains three requests in a fixed order: the default address, then each seller's
 * delivery options, then the promotion rules. Each step starts the next whether it succeeded or
 * failed, so the pricing pass always runs at the end. Ispromotion recomputes every shop's goods
 * subtotal, discount, freight and total into the ShopBean objects and the page total, and reruns
 * whenever a quantity or delivery choice changes. placeOrder turns those stored per-shop figures
 * into the JSON posted to the server, then hands the returned order to PaymentActivity.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.mine.MyAddressActivity;
import com.velnono.shengduoduo.bean.DeliveryBean;
import com.velnono.shengduoduo.bean.ProductBean;
import com.velnono.shengduoduo.bean.PromotionBean;
import com.velnono.shengduoduo.bean.ShopBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.ScrollDisabledListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单填写信息界面
 */
public class PlaceOrderActivity extends BaseActivity implements
		View.OnClickListener {
	// -------收货地址信息----------
	private String addressId; // 地址ID
	/**
	 * These address fields are filled by getAddressInfo from the server default or by
	 * onActivityResult when the user picks another address; only addressId is checked before
	 * submitting.
	 */
	private String accept_name; // 收货人
	private String province_name; // 省
	private String city_name; // 市
	private String area_name; // 区
	private String address; // 详情
	private String mobile; // 手机号
	private TextView tv_receive_name;
	private TextView tv_contact_phone;
	private TextView tv_receive_address1;
	private TextView tv_receive_address2;

	private ScrollDisabledListView lv_shop;
	/**
	 * onCreate replaces this list with the intent extra. The same ShopBean objects are shared by
	 * the adapters, the pricing pass and the submission, and their products and delivery lists are
	 * changed in place.
	 */
	private ArrayList<ShopBean> shopList = new ArrayList<ShopBean>();
	/**
	 * Filled once by getpromotion; every rule is tested against every shop's promotional subtotal.
	 */
	private ArrayList<PromotionBean> promotionList = new ArrayList<PromotionBean>();
	private TextView tv_vouchers; // 购物券
	private EditText et_company_title; // 单位抬头
	private TextView tv_total_money;
	/**
	 * Sum of all shop totals. It is forced to 0 when any shop is under its minimum, and placeOrder
	 * refuses to submit while it is 0 or less.
	 */
	private double totalMoney = 0;
	private ShopListAdapter adapter;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_order);
		// The launcher must supply the list under "shopList"; the code below assumes it is
		// non-null.
		shopList = (ArrayList<ShopBean>) getIntent().getSerializableExtra(
				"shopList");
		initUI();
		// Starts the request chain: address, then delivery, then promotions, then pricing.
		getAddressInfo();
	}

	/**
	 * 获取促销政策数据
	 */
	private void getpromotion() {
		String url = "http://www.shop.example//app/get_Promotion";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(string);
							// A missing code defaults to -1, so a malformed reply takes the
							// failure branch.
							int code = jsonObject.optInt("code", -1);
							if (code==0) {
								// getJSONArray throws when "result" is absent; the catch below
								// swallows it and pricing still runs with whatever rules were
								// parsed.
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								if (jsonArray!=null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										PromotionBean promotionBean = new PromotionBean();
										JSONObject jsonObject2 = jsonArray.getJSONObject(i);
										promotionBean.setId(jsonObject2.optString("id"));
										promotionBean.setCondition(jsonObject2.optString("condition"));
										promotionBean.setAward_value(jsonObject2.optString("award_value"));
										promotionList.add(promotionBean);
									}
								}
							}
							else{
								//获取优惠政策失败
								Toast.makeText(PlaceOrderActivity.this, " 无法获取到优惠政策",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
						// Pricing runs after every outcome, so without rules each shop is priced
						// with a discount of 0.
						Ispromotion();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(PlaceOrderActivity.this, " 无法获取到优惠政策",
								Toast.LENGTH_SHORT).show();
						Ispromotion();
					}
				});
	}
	
	/**
	 * 判断是否有活动商品
	 */
	protected void  Ispromotion(){
		// Reset first because this method reruns after every quantity or delivery change and
		// accumulates into the field.
		totalMoney=0;
		//遍历商店  判断哪个商店有优惠活动商品
		for (int i = 0; i < shopList.size(); i++) {
			//购买商品的金额
			promotionMoney=0;
			goodsMoney=0;
			//商品重量
			double shopweight = 0;
			//配送费
			double deprice = 0.0;
			ShopBean shopBean = shopList.get(i);
			for (int j = 0; j < shopBean.getProductList().size(); j++) {
				//判断商品是不是优惠商品
				int is_promotion = shopBean.getProductList().get(j).getIs_promotion();
				// A sell price that fails to parse is counted as 0 rather than stopping the whole
				// pass.
				double price = 0;// 价格不是数字时按 0 算，同前面各结算页
				try {
					price = Double.parseDouble(shopBean.getProductList().get(j).getSell_price());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				int count = shopBean.getProductList().get(j).getCount();
				// Line amount, e.g. sell price "12.5" with count 3 gives 37.5.
				double prices = price*count;
				//商品重量
				double weights = Double.parseDouble(shopBean.getProductList().get(j).getWeight());
				double weight = weights * shopBean.getProductList().get(j).getCount();
				shopweight += weight;
				// Items with any other is_promotion value add to the weight but to neither
				// subtotal.
				if (is_promotion==0) {
					//非活动商品
					goodsMoney +=prices;
				}else if (is_promotion==1) {
					//活动商品
					promotionMoney += prices;
				}
			}
			
			//判断活动商品是否能满足活动金额   找出奖励额度高的选择
			double maxValue=0;
			// Cleared first so a shop that no longer reaches any rule after a quantity change
			// drops its earlier activity id.
			shopBean.setActive_id(null);
			// Picks the single rule with the highest award whose condition the promotional
			// subtotal reaches; rules do not stack. With rules 100→10 and 200→30, a subtotal of
			// 250 gives 30 and 150 gives 10. Because the comparison is strict, a tie keeps the
			// first rule found.
			for (int h = 0; h < promotionList.size(); h++) {
				//策略 获取优惠活动的最低消费
				double conditions=Double.parseDouble(promotionList.get(h).getCondition());
				if (promotionMoney>=conditions) {
					double award_values=Double.parseDouble(promotionList.get(h).getAward_value());
					if (maxValue<award_values) {
						maxValue=award_values;
						 String activity_id = promotionList.get(h).getId();
						 shopBean.setActive_id(activity_id);
					}
				}	
			}

			// If several options are marked selected the last one wins; getDelivery marks the
			// first one and the popup keeps exactly one.
			DeliveryBean currentDeliveryBean = null;
			if (shopBean.getDeliveryList() != null) {
				for (DeliveryBean deliveryBean : shopBean.getDeliveryList()) {
					if (deliveryBean.isSelect()) {
						currentDeliveryBean = deliveryBean;
					}
				}
			}

			//计算配送费
			if (currentDeliveryBean!=null) {
				//首重
				double first_weight = Double.parseDouble(currentDeliveryBean.getFirst_weight());
				double first_price = Double.parseDouble(currentDeliveryBean.getFirst_price());
				//续重
				double second_weight = Double.parseDouble(currentDeliveryBean.getSecond_weight());
				double second_price = Double.parseDouble(currentDeliveryBean.getSecond_price());
				// Freight is the first price up to the first weight, plus one second price per
				// started step beyond it. With first 1 at 8, steps of 0.5 at 2 and weight 2.2, the
				// extra 1.2 gives ceil(2.4)=3 steps, so 3*2+8=14. Over the first weight with a
				// step size of 0, deprice stays 0.
				if (shopweight<=first_weight) {//重量不超过首重
					deprice = first_price;
				}else{
					double aweight = shopweight-first_weight;
					if (aweight>0&&second_weight>0) {
						double count = Math.ceil(aweight/second_weight);
						deprice = count*second_price+first_price;
					}
				}
			// Only reached when a delivery option is selected; otherwise the shop keeps the
			// delivery price already stored on it.
			shopBean.setDeliveryPrice(deprice);
			}
			//计算没有优惠时金额
			 double unPromotionPrice = promotionMoney+goodsMoney;
			 shopBean.setUnpromotionPrice(unPromotionPrice);
			 shopBean.setMaxValue(maxValue);
			//计算总金额
			double proMoneyall = promotionMoney-maxValue;
			double PromotionPrice = proMoneyall+goodsMoney;
			shopBean.setPromotionPrice(PromotionPrice);
			double deliveryPrice = shopBean.getDeliveryPrice();
			// Shop total equals discounted goods plus freight, and this is the figure compared
			// with the minimum order price.
			double shopTotalMoney = PromotionPrice+deliveryPrice;

			//起步价（没有起步价的店铺为 0，不沿用上一个店铺的）
			send_price = 0;
			try {
				if (!TextUtils.isEmpty(shopBean.getSendPrice())){
					send_price = Double.parseDouble(shopBean.getSendPrice());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A shop whose total is below its minimum stops the pass. The page total is shown as 0
			// so placeOrder blocks submission, and shops after this one are not recomputed this
			// time.
			if (send_price>shopTotalMoney) {
				Toast.makeText(this,
						"您有商品未达到最低配送价，无法下单哦",
						Toast.LENGTH_SHORT).show();
				totalMoney=0;
				shopBean.setTotalMoney(shopTotalMoney);
				tv_total_money.setText("￥0.00");
				showOrderList();
				return;
			}
			shopBean.setTotalMoney(shopTotalMoney);
			totalMoney +=shopTotalMoney;
		}
		// Two fixed decimals, e.g. 37.5 shows as "37.50".
		DecimalFormat fnum = new DecimalFormat("0.00");  
		String money = fnum.format(totalMoney);
		tv_total_money.setText("￥"+ money);
		// Refreshes the shop rows so they show the per-shop figures just stored.
		showOrderList();
	}

	/**
	 * Binds the views used by the pricing and address code and routes the header, address, payment
	 * and voucher clicks to onClick.
	 */
	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title))
				.setText(R.string.place_order);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_receive_name = (TextView) findViewById(R.id.tv_place_order_receive_name);
		tv_contact_phone = (TextView) findViewById(R.id.tv_place_order_contact_phone);
		tv_receive_address1 = (TextView) findViewById(R.id.tv_place_order_receive_address1);
		tv_receive_address2 = (TextView) findViewById(R.id.tv_place_order_receive_address2);

		lv_shop = (ScrollDisabledListView) findViewById(R.id.lv_place_order_shop);
		tv_vouchers = (TextView) findViewById(R.id.tv_place_order_vouchers);
		et_company_title = (EditText) findViewById(R.id.et_place_order_company_title);
		tv_total_money = (TextView) findViewById(R.id.tv_place_order_total_money);

		findViewById(R.id.ll_place_order_receive_info).setOnClickListener(this);
		findViewById(R.id.tv_place_order_payment).setOnClickListener(this);
		findViewById(R.id.ll_place_order_vouchers).setOnClickListener(this);
	}

	// 1.获取默认收货地址
	private void getAddressInfo() {
		String url = "http://www.shop.example//app/get_UserAddressDefault";
		RequestParams params = new RequestParams();
		params.put("user_id",
				SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jobj = new JSONObject(string);
							int code = jobj.optInt("code", -1);
							// Fields are only set on code 0; otherwise addressId stays empty until
							// the user picks an address.
							if (code == 0) {
								JSONObject jsonObject = jobj
										.getJSONObject("result");
								addressId = jsonObject.optString("id");
								accept_name = jsonObject
										.optString("accept_name");
								province_name = jsonObject
										.optString("province_name");
								city_name = jsonObject.optString("city_name");
								area_name = jsonObject.optString("area_name");
								address = jsonObject.optString("address");
								mobile = jsonObject.optString("mobile");

								tv_receive_name.setText("收货人：" + accept_name);
								tv_contact_phone.setText(mobile);
								tv_receive_address1.setText("收货地址："
										+ province_name + city_name + area_name);
								tv_receive_address2.setText(address);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Called on both success and parse failure so the chain always continues
						// to delivery options.
						getDelivery();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						getDelivery();
					}
				});
	}

	// 2.商家列表
	private void showOrderList() {
		// The adapter reads shopList directly, so after the first call a notify is enough to show
		// the new figures.
		if (adapter == null) {
			adapter = new ShopListAdapter();
			lv_shop.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 3.获取商家运送方式
	private void getDelivery() {
		// Builds a comma list of shop ids, e.g. ids 12 and 15 give "12,15", sent as "[12,15]".
		String seller_ids = "";
		for (ShopBean shopBean : shopList) {
			seller_ids += shopBean.getShopId() + ",";
		}

		// Strips the trailing comma; with no shops the string stays empty and "[]" is sent.
		if (!TextUtils.isEmpty(seller_ids)) {
			seller_ids = seller_ids.substring(0, seller_ids.length() - 1);
		}
		String url = "http://www.shop.example//app/get_SellerDelivery";
		RequestParams params = new RequestParams();
		params.put("seller_ids", "[" + seller_ids + "]");
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							int code = info.optInt("code", -1);
							if (code == 0) {
								JSONObject result = info
										.getJSONObject("result");
								if (result != null) {
									for (ShopBean shopBean : shopList) {
										// getJSONObject throws when a shop id has no entry in
										// result; the catch then skips the remaining shops, which
										// keep no delivery list.
										JSONObject shopDelivery = result
												.getJSONObject(shopBean
														.getShopId());
										if (shopDelivery != null
												&& !shopDelivery
														.isNull("delivery_list")) {
											JSONArray delivery_array = shopDelivery
													.getJSONArray("delivery_list");
											if (delivery_array.length() > 0) {
												// Gson maps the raw array straight into DeliveryBean
												// objects.
												Gson gson = new Gson();
												ArrayList<DeliveryBean> deliveryList = gson
														.fromJson(
																delivery_array
																		.toString(),
																new TypeToken<ArrayList<DeliveryBean>>() {
																}.getType());

												if (deliveryList != null
														&& deliveryList.size() > 0) {
													// The first option is preselected so the pricing
													// pass has a freight rule without user action.
													deliveryList.get(0)
															.setSelect(true);
												}
												shopBean.setDeliveryList(deliveryList);
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Promotions are requested only after delivery options are in, because
						// pricing needs both.
						getpromotion();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						getpromotion();
					}
				});
	}

	/**
	 * Popup and its list are created once and reused for whichever shop's delivery row is tapped.
	 */
	private ListView lv_pop_delivery;
	private PopupWindow deliveryPop;

	/** 显示运送方式 */
	private void showDeliveryPop(final ArrayList<DeliveryBean> deliveryList) {
		// Inflation happens only on first use; the adapter and item listener below are replaced on
		// every call so they act on the tapped shop's list.
		if (deliveryPop == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.pop_delivery, null);
			contentView.findViewById(R.id.tv_pop_delivery_close)
					.setOnClickListener(this);
			deliveryPop = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			deliveryPop.setAnimationStyle(R.style.popwin_anim_style);
			lv_pop_delivery = (ListView) contentView
					.findViewById(R.id.lv_pop_delivery_content);
		}

		lv_pop_delivery.setAdapter(new DeliveryListAdapter(deliveryList));
		lv_pop_delivery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				for (DeliveryBean bean : deliveryList) {
					bean.setSelect(false);
				}

				// Keeps exactly one selected option, closes the popup, then reprices so the new
				// freight rule applies.
				deliveryList.get(position).setSelect(true);

				if (deliveryPop != null) {
					deliveryPop.dismiss();
				}

				Ispromotion();
			}
		});

		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		deliveryPop.setBackgroundDrawable(cd);
		// 设置背景透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window while the popup is open; the dismiss listener restores full
		// alpha.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		// 点击外部可消失
		deliveryPop.setOutsideTouchable(true);
		deliveryPop.setFocusable(true);
		View parent = LayoutInflater.from(this).inflate(
				R.layout.activity_account_info, null);
		// Shown at the bottom of the screen; the freshly inflated layout only serves as the parent
		// view argument.
		deliveryPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		deliveryPop.update();
		// 添加pop窗口关闭事件
		deliveryPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Alpha is restored 300 ms after dismissal rather than immediately.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 设置背景透明度
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
	}

	/**
	 * Scratch values written by Ispromotion for the shop currently being priced; they mean nothing
	 * outside that loop.
	 */
	private double promotionMoney=0;
	
	private double goodsMoney=0;
	
	/**起送价**/
	private double send_price=0;
	
	/** 提交订单 */
	private void placeOrder() {

		// Submission needs an address id, from the server default or a picked address.
		if (TextUtils.isEmpty(addressId)) {
			Toast.makeText(this, "请先选择收货信息", Toast.LENGTH_SHORT).show();
		} else if (totalMoney<=0) {
			Toast.makeText(this, "您有商品未达到最低配送价",
					Toast.LENGTH_SHORT).show();
		} else {
			JSONObject orderInfoObject = new JSONObject();
			try {
				// Both ids are parsed to int; a non-numeric value throws, and the catch below
				// shows the failure toast and aborts.
				orderInfoObject.put("user_id",
						Integer.parseInt(SharedPreUtils
								.getString("share_user_id")));
				orderInfoObject.put("addr_id", Integer.parseInt(addressId));
				orderInfoObject.put("direct_type", "goods");
				orderInfoObject.put("accept_time", "任意/周一到周五/周末");
				orderInfoObject.put("payment", 1);
				orderInfoObject.put("ticket_id", 0);

				String taxes = et_company_title.getText().toString().trim();
				// taxes is 1 only when a company title was typed; the title text is sent either
				// way.
				orderInfoObject.put("taxes", TextUtils.isEmpty(taxes) ? 0 : 1);
				orderInfoObject.put("tax_title", taxes);
				orderInfoObject.put("direct_promo", "");
				orderInfoObject.put("direct_active_id", 0);
				orderInfoObject.put("takeself", 1);
				orderInfoObject.put("ticketUserd", 1);
				orderInfoObject.put("order_type", 0);
				// seller_orders maps each shop id to its own object. The shop object is inserted
				// before it is filled and later puts still appear in it, because the same
				// JSONObject instance is stored.
				JSONObject sellerOrdersObject = new JSONObject();
				orderInfoObject.put("seller_orders", sellerOrdersObject);
				for (int i = 0; i < shopList.size(); i++) {
					ShopBean shopBean = shopList.get(i);
					JSONObject shopObject = new JSONObject();
					sellerOrdersObject.put(shopBean.getShopId(), shopObject);
					
					// Activity id chosen by Ispromotion, or 0 when the shop reached no rule.
					String active_id = shopBean.getActive_id();
					if (!TextUtils.isEmpty(active_id)) {
						shopObject.put("active_id", active_id);
					}else {
						shopObject.put("active_id", 0);
					}
					
					// payable_amount is the undiscounted goods amount and real_amount the amount
					// after the award; freight is sent the same for both payable and real.
					shopObject.put("payable_amount", shopBean.getUnpromotionPrice());
					shopObject.put("real_amount",
								shopBean.getPromotionPrice());
	
					shopObject.put("payable_freight",
							shopBean.getDeliveryPrice());
					shopObject.put("real_freight",
							shopBean.getDeliveryPrice());
					shopObject.put("order_amount",
							shopBean.getTotalMoney());
					shopObject.put("promotions",shopBean.getMaxValue());
					
					// Defaults to "0" when the shop has no selected delivery option; the chosen
					// option's id must be numeric for parseInt.
					String deliveryId = "0";
					if (shopBean.getDeliveryList() != null) {
						for (DeliveryBean deliveryBean : shopBean.getDeliveryList()) {
							if (deliveryBean.isSelect()) {
								deliveryId = deliveryBean.getId();
							}
						}
					}
					shopObject.put("delivery_id",
							Integer.parseInt(deliveryId));
					if (shopBean.getMessage() == null) {
						shopObject.put("message", "");
					} else {
						shopObject.put("message", shopBean.getMessage());
					}

					// goods_list maps goods id to quantity, e.g. {"88":2}.
					JSONObject goodsObject = new JSONObject();

					for (ProductBean productBean : shopBean.getProductList()) {
						goodsObject.put(productBean.getGoods_id(),
								productBean.getCount());
					}

					shopObject.put("goods_list", goodsObject);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(this, "下订单失败", Toast.LENGTH_SHORT).show();
				return;
			}

			// The dialog is hidden in the finally block on success paths and in onFailure.
			MyProgressDialog.dialogShow(this);
			String url = "http://www.shop.example//app/add_Order";
			RequestParams params = new RequestParams();
			params.put("arr_order_info", orderInfoObject);
			System.out.println("--512-params-->>" + params);
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);
							System.out.println("--516-string-->>" + string);
							try {
								JSONObject info = new JSONObject(string);
								int code = info.optInt("code", -1);
								// On code 0 with a result, PaymentActivity gets the server's id
								// and order number and a money value of real_amount plus
								// real_freight, e.g. 40.0 + 8.0 = 48.0.
								if (code == 0) {
									JSONObject result = info
											.getJSONObject("result");
									if (result != null) {
										String orderId = result.optString("id");
										String orderNo = result
												.optString("order_no");

										String real_amount = result
												.optString("real_amount");
										String real_freight = result
												.optString("real_freight");

										double realAmount = Double
												.parseDouble(real_amount);

										double realFreight = Double
												.parseDouble(real_freight);

										Intent intent = new Intent(
												PlaceOrderActivity.this,
												PaymentActivity.class);
										intent.putExtra("orderId", orderId);
										intent.putExtra("orderNo", orderNo);
										intent.putExtra("money", realAmount
												+ realFreight);
										intent.putExtra("isBossOrder", true);
										startActivity(intent);
										// Reports success to the caller before closing this
										// screen.
										setResult(RESULT_OK);
										finish();
									}
								}
								
								// The server message is toasted after every parsed reply,
								// including a successful one.
								Toast.makeText(PlaceOrderActivity.this,
										info.optString("message"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(PlaceOrderActivity.this,
										"下订单失败", Toast.LENGTH_SHORT).show();
							} finally {
								MyProgressDialog.dialogHide();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							MyProgressDialog.dialogHide();
							Toast.makeText(PlaceOrderActivity.this, "下订单失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.ll_place_order_receive_info:
			Intent intent = new Intent(this, MyAddressActivity.class);
			// type 1 and request code 101 pair with the check in onActivityResult.
			intent.putExtra("type", 1);
			startActivityForResult(intent, 101);
			break;
		case R.id.tv_pop_delivery_close:

			if (deliveryPop != null) {
				deliveryPop.dismiss();
			}
			break;
		case R.id.tv_place_order_payment:
			placeOrder();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a picked address with data updates the fields and labels; pricing is not rerun.
		if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
			addressId = data.getStringExtra("id");
			accept_name = data.getStringExtra("accept_name");
			province_name = data.getStringExtra("province_name");
			city_name = data.getStringExtra("city_name");
			area_name = data.getStringExtra("area_name");
			address = data.getStringExtra("address");
			mobile = data.getStringExtra("mobile");

			tv_receive_name.setText("收货人：" + accept_name);
			tv_contact_phone.setText(mobile);
			tv_receive_address1.setText("收货地址：" + province_name + city_name
					+ area_name);
			tv_receive_address2.setText(address);
		}
	}

	// -----------------商家列表-----------------------------------
	class ShopListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public ShopBean getItem(int position) {
			return shopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(PlaceOrderActivity.this)
						.inflate(R.layout.item_order_shop_list, null);

				holder = new ViewHolder();
				holder.ll_shop = (LinearLayout) convertView
						.findViewById(R.id.ll_item_order_shop_shop);
				holder.tv_shop_name = (TextView) convertView
						.findViewById(R.id.tv_item_order_shop_shop_name);
				holder.lv_product = (ScrollDisabledListView) convertView
						.findViewById(R.id.lv_item_order_shop_product);
				holder.ll_delivery_way = (LinearLayout) convertView
						.findViewById(R.id.ll_item_order_shop_delivery_way);
				holder.tv_delivery_way = (TextView) convertView
						.findViewById(R.id.tv_item_order_shop_delivery_way);
				holder.tv_delivery_cost = (TextView) convertView
						.findViewById(R.id.tv_item_order_shop_delivery_cost);
				holder.tv_total_amount = (TextView) convertView
						.findViewById(R.id.tv_item_order_shop_total_amount);
				holder.et_message = (EditText) convertView
						.findViewById(R.id.et_item_order_shop_message);
				holder.tv_message_number = (TextView) convertView
						.findViewById(R.id.tv_item_order_shop_message_munber);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A new product adapter is built on every bind, so product rows always show the bean's
			// current counts.
			final ShopBean shopBean = getItem(position);
			holder.tv_shop_name.setText(shopBean.getShopName());
			holder.lv_product.setAdapter(new ProductListAdapter(shopBean
					.getProductList()));

			// Shows the name of the selected delivery option, if the shop has any options.
			if (shopBean.getDeliveryList() != null) {
				for (DeliveryBean deliveryBean : shopBean.getDeliveryList()) {
					if (deliveryBean.isSelect()) {
						holder.tv_delivery_way.setText(deliveryBean.getName());
					}
				}
			}

			// Freight is shown as the raw double, e.g. 14.0 gives "￥14.0", while the shop total
			// uses the 0.00 format.
			holder.tv_delivery_cost.setText("￥" + shopBean.getDeliveryPrice());
			DecimalFormat fnum = new DecimalFormat("0.00");  
			String money = fnum.format(shopBean.getTotalMoney());
			holder.tv_total_amount.setText("￥" + money);

			// The counter caps its display at 30 even if a longer message is stored.
			if (TextUtils.isEmpty(shopBean.getMessage())) {
				holder.et_message.setText("");
				holder.tv_message_number.setText("0/30");
			} else {
				holder.et_message.setText(shopBean.getMessage());
				int textNum = shopBean.getMessage().length();
				if (textNum <= 30) {
					holder.tv_message_number.setText(textNum + "/30");
				} else {
					holder.tv_message_number.setText("30/30");
				}
			}

			// One listener serves both rows and switches on the view id; shopBean is captured for
			// this position.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ll_item_order_shop_shop:
						Intent intents = new Intent(PlaceOrderActivity.this,OthersShopActivity.class);
						intents.putExtra("shopids", shopBean.getShopId());
						startActivity(intents);
						break;
					case R.id.ll_item_order_shop_delivery_way:
						// 显示运送方式
						showDeliveryPop(shopBean.getDeliveryList());
						break;
					}
				}

				
			};

			holder.ll_shop.setOnClickListener(clickListener);
			holder.ll_delivery_way.setOnClickListener(clickListener);
			
			final ViewHolder holder1 = holder;
			// On touch down a watcher is attached that copies the text into shopBean; returning
			// false lets the EditText still handle the touch.
			holder.et_message.setOnTouchListener(new View.OnTouchListener() {
				/* 点击事件 */
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					/* 按下时监听留言输入 */
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						holder1.et_message.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
					
							}
							
							/* 键入文本前 */
							@Override
							public void beforeTextChanged(CharSequence s, int start,
									int count, int after) {
								
							}
							
							/* 键入文本后 */
							@Override
							public void afterTextChanged(Editable s) {
								// The message lives on the bean so it survives rebinding and is
								// sent by placeOrder.
								String message = s.toString();
								shopBean.setMessage(message);
								int textNum = message.length();
								if (textNum <= 30) {
									holder1.tv_message_number.setText(textNum + "/30");
								} else {
									holder1.tv_message_number.setText("30/30");
								}				
							}
						});		
					}
					return false;
				}
				
			});	
			

			return convertView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip the view lookups.
		 */
		class ViewHolder {
			LinearLayout ll_shop;
			TextView tv_shop_name;
			ScrollDisabledListView lv_product;
			LinearLayout ll_delivery_way;
			TextView tv_delivery_way;
			TextView tv_delivery_cost;
			TextView tv_total_amount;
			EditText et_message;
			TextView tv_message_number;
		}
	}

	// ---------------商品列表
	class ProductListAdapter extends BaseAdapter {
		private ArrayList<ProductBean> productList;

		/**
		 * A null list becomes an empty one so getCount returns 0 instead of throwing.
		 */
		public ProductListAdapter(ArrayList<ProductBean> productList) {
			if (productList == null) {
				this.productList = new ArrayList<ProductBean>();
			} else {
				this.productList = productList;
			}
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public ProductBean getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PlaceOrderActivity.this)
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
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_item_product_price_del);
				holder.iv_add = (ImageView) convertView
						.findViewById(R.id.iv_item_product_price_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind because rows are recycled.
			holder.iv_add.setVisibility(View.VISIBLE);
			holder.iv_del.setVisibility(View.VISIBLE);

			final ProductBean productBean = getItem(position);
			holder.tv_number.setText("x" + productBean.getCount());
			// Label joins weight, unit and sell price, e.g. "500g/份/12.5元".
			holder.tv_price.setText(productBean.getWeight()+productBean.getUnit()+"/份/"+productBean.getSell_price()+"元");

			

			holder.tv_name.setText(productBean.getName());

			Glide.with(PlaceOrderActivity.this).load(productBean.getImg())
					.into(holder.iv_img);
			holder.iv_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only counts above 0 can grow. After the change Ispromotion reprices and,
					// through showOrderList, rebinds the rows.
					int num = productBean.getCount();
					if (num>0) {
						num++;
						productBean.setCount(num);
						holder.tv_number.setText(productBean.getCount() + "");
						Ispromotion();
					}	
				}
			});

			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = productBean.getCount();
					// Decrements stop at 1, so an item cannot be removed here.
					if (num > 1) {
						num--;
						productBean.setCount(num);
						holder.tv_number.setText(productBean.getCount() + "");
						Ispromotion();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			// 商品item
			LinearLayout ll_myorder_product;
			// 商品图片
			ImageView iv_img;
			// 商品名字
			TextView tv_name;
			// 商品价格
			TextView tv_price;
			// 商品数量
			TextView tv_number;
			// 商品减少
			ImageView iv_del;
			// 商品增加
			ImageView iv_add;
		}
	}

	// -------运送方式----------
	class DeliveryListAdapter extends BaseAdapter {
		private ArrayList<DeliveryBean> deliveryList;

		/**
		 * A null list is replaced by an empty one, so the popup shows no rows.
		 */
		public DeliveryListAdapter(ArrayList<DeliveryBean> deliveryList) {
			this.deliveryList = deliveryList == null ? new ArrayList<DeliveryBean>() : deliveryList;
		}

		@Override
		public int getCount() {
			return deliveryList.size();
		}

		@Override
		public DeliveryBean getItem(int position) {
			return deliveryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, but with no holder the name view is looked up on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(PlaceOrderActivity.this)
						.inflate(R.layout.item_pop_delivery_list, null);
			}

			TextView tv_delivery_name = (TextView) convertView
					.findViewById(R.id.tv_item_pop_delivery_list_name);

			DeliveryBean deliveryBean = deliveryList.get(position);

			tv_delivery_name.setText(deliveryBean.getName());

			// The selected option gets a check drawable on its right; the others clear it, which
			// matters for recycled rows.
			if (deliveryBean.isSelect()) {
				tv_delivery_name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.select_green_s, 0);
			} else {
				tv_delivery_name
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return convertView;
		}

	}
}
