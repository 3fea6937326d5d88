/*
 * Shows the signed-in user's shopping cart as one list row per seller, each row holding a nested
 * list of that seller's goods, and lets the user select goods, change quantities, delete them or
 * check out. The list of goods kept by ShoppingCartUtil is posted to the server, and the returned
 * goods are grouped into shopList by seller id. getPromotion then runs on those shop ids to fill
 * in shop names, minimum delivery prices and promotion rules. showAllInfo is the single redraw
 * step: it refreshes the adapters, recomputes the total and promotions, and updates the edit-mode
 * and select-all views from the fields shared by every click handler.
 */
package com.velnono.shengduoduo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.homepage.OthersShopActivity;
import com.velnono.shengduoduo.activity.homepage.PlaceOrderActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.activity.homepage.ShopListActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.bean.ProductBean;
import com.velnono.shengduoduo.bean.PromotionBean;
import com.velnono.shengduoduo.bean.ShopBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.util.ShoppingCartUtil;
import com.velnono.shengduoduo.view.ScrollDisabledListView;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every top-level button routes to onClick, while the two inner adapters install their own
 * listeners per row and then call back into showAllInfo.
 */
public class ShoppingCartFragment extends Fragment implements OnClickListener {
	private Activity mActivity;
	private View rootView;
	private TextView tv_edit; // 标题右侧编辑
	private ChiPullToRefreshListView lv_content; // 商品列表
	private TextView tv_select_all; // 全选
	/**
	 * Reset to false on every reload and whenever a single shop or product is toggled, even if
	 * that toggle leaves everything selected.
	 */
	private boolean isSelectAll;// 是否全选
	private LinearLayout ll_total_amount; // 底部是否显示总金额
	private TextView tv_total_amount; // 总金额
	/**
	 * Cached result of the last calculateTotalMoney run, and onClick reads it to decide whether
	 * anything is selected before deleting or paying.
	 */
	private double totalMoney; // 总金额
	private TextView tv_option; // 核算或删除
	private ShoppingCartListAdapter adapter;
	private TextView tv_gopaying; // 去购物
	private boolean isEdit; // 是否进入编辑状态

	/**
	 * One ShopBean per distinct seller id, rebuilt from scratch on each successful cart response;
	 * both adapters read it directly.
	 */
	private ArrayList<ShopBean> shopList = new ArrayList<ShopBean>();
	/**
	 * Filled by toPayment and kept until onActivityResult, which deletes exactly these goods from
	 * the local cart after an order succeeds.
	 */
	private ArrayList<ShopBean> payShopList = new ArrayList<ShopBean>(); // 本次结算的店铺和商品
	
	/**
	 * Maps a shop id to its promotion rules, and only shops that returned a non-empty
	 * promotion_list get an entry.
	 */
	private HashMap<String,ArrayList<PromotionBean>> mPromotionList = new HashMap<String, ArrayList<PromotionBean>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so a later onCreateView call returns the same
		// view and initUI wires the listeners only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_shopping_cart, null);
			mActivity = getActivity();
			initUI();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the current data at once, before any network answer arrives.
		showAllInfo();
		// A logged-out user sees an empty cart rather than stale goods from an earlier session.
		if (SharedPreUtils.getBoolean("share_is_login", false)) {
			getShoppingCartList();
		} else {
			shopList.clear();
			showAllInfo();
		}
	}

	private void initUI() {
		((TextView) rootView.findViewById(R.id.tv_layout_title))
				.setText(R.string.shopping_cart);
		tv_edit = (TextView) rootView
				.findViewById(R.id.tv_layout_title_right);
		tv_edit.setText(R.string.edit);
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setOnClickListener(this);

		lv_content = (ChiPullToRefreshListView) rootView
				.findViewById(R.id.lv_fragment_shopping_cart_content);
		tv_select_all = (TextView) rootView
				.findViewById(R.id.tv_fragment_shopping_cart_select_all);
		ll_total_amount = (LinearLayout) rootView
				.findViewById(R.id.ll_fragment_shopping_cart_total_amount);
		tv_total_amount = (TextView) rootView
				.findViewById(R.id.tv_fragment_shopping_cart_total_amount);
		tv_option = (TextView) rootView
				.findViewById(R.id.tv_fragment_shopping_cart_option);
		tv_gopaying = (TextView) rootView.findViewById(R.id.tv_fragment_shopping_cart_gopay);

		tv_select_all.setOnClickListener(this);
		tv_option.setOnClickListener(this);
		tv_gopaying.setOnClickListener(this);

		// Pulling in either direction reloads the whole cart, because the cart has no paging.
		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before the reload starts.
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				getShoppingCartList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				getShoppingCartList();
			}
		});
	}

	/**
	 * 获取购物列表
	 */
	private void getShoppingCartList() {
		// A logged-out state is checked again here because pull-to-refresh and deleteProduct can
		// also call this method.
		if (!SharedPreUtils.getBoolean("share_is_login", false)) {
			shopList.clear();
			showAllInfo();
		}else{

			// Shows the refresh indicator, and every path of both callbacks below ends with
			// onRefreshComplete, including a non-zero code, through the finally block.
			lv_content.setRefreshing();
	
			String goodsStr = ShoppingCartUtil.getGoodsStr();
	
			String url = "http://www.shop.example//app/get_CartGoodsList";
	
			RequestParams params = new RequestParams();
			// The server expects the local goods string wrapped as a JSON object under the key
			// goods, for example {"goods":[...]}.
			params.put("goods_list", "{\"goods\":" + goodsStr + "}");
	
			HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
					new AsyncHttpResponseHandler() {
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);
	
							try {
								JSONObject info = new JSONObject(string);
								int code = info.optInt("code", -1);
								// Any code other than 0, or a response with no code (read as -1),
								// leaves the current list untouched.
								if (code == 0) {
									shopList.clear();
									isSelectAll = false;// 取消全选
	
									JSONObject result = info.getJSONObject("result");
									if (result != null) {
										JSONArray goodsListArray = result.getJSONArray("goodsList");
										for (int i = 0; i < goodsListArray.length(); i++) {
											JSONObject productObj = goodsListArray.getJSONObject(i);
	
											ProductBean bean = new ProductBean();
											// A JSON null name becomes an empty string so the row
											// never shows the text null.
											bean.setName(productObj.isNull("name")?"":productObj.getString("name"));
											bean.setGoods_id(productObj.optString("goods_id"));
											// The server returns a relative image path, which is
											// prefixed with the server host here.
											bean.setImg("http://www.shop.example/"
													+ productObj.optString("img"));
											bean.setSell_price(productObj.optString("sell_price"));
											bean.setPoint(productObj.optString("point"));
											bean.setWeight(productObj.optString("weight"));
											bean.setStore_nums(productObj.optString("store_nums"));
											bean.setExp(productObj.optString("exp"));
											bean.setGoods_no(productObj.optString("goods_no"));
											bean.setProduct_id(productObj.optString("product_id"));
											bean.setSeller_id(productObj.optString("seller_id"));
											bean.setUnit(productObj.optString("unit"));
											bean.setMarket_price(productObj.optString("market_price"));
											bean.setReduce(productObj.optInt("reduce"));
											bean.setCount(productObj.optInt("count"));
											bean.setSum(productObj.optInt("sum"));
											bean.setIs_promotion(productObj.optInt("is_promotion"));
	
											// Groups goods by seller: a product joins the existing
											// ShopBean with the same seller id, or starts a new
											// one, so shop ids in shopList stay unique.
											boolean isExit = false;
											for (ShopBean shopBean : shopList) {
												if (TextUtils.equals(shopBean.getShopId(),
														bean.getSeller_id())) {
													isExit = true;
													shopBean.getProductList().add(bean);
												}
											}
											if (!isExit) {
												ShopBean shopBean = new ShopBean();
												shopBean.setShopId(bean.getSeller_id());
												ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
												productList.add(bean);
												shopBean.setProductList(productList);
												shopList.add(shopBean);
											}
	
										}
									}
	
									// Promotions must be requested after shopList is rebuilt,
									// because getPromotion builds its request from these shop ids.
									getPromotion();
	
									// Draws the goods now, and shop names and delivery prices
									// appear only after getPromotion's response calls showAllInfo
									// again.
									showAllInfo();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								lv_content.onRefreshComplete();
							}
						}
	
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							lv_content.onRefreshComplete();
						}
					});
		}
	}

	/**
	 * Fetches, for every shop in shopList, its promotion rules and its seller info, then writes
	 * them into mPromotionList and the ShopBeans.
	 */
	private void getPromotion() {
		// Shop ids are joined with commas, for example shops 3 and 7 give "3,7," and the trimmed
		// "3,7" is sent as "[3,7]"; an empty cart sends "[]".
		String seller_ids = "";
		for (ShopBean shopBean : shopList) {
			seller_ids += shopBean.getShopId() + ",";
		}
		if (!TextUtils.isEmpty(seller_ids)) {
			seller_ids = seller_ids.substring(0, seller_ids.length() - 1);
		}

		String url = "http://www.shop.example//app/get_SellerPromotion";

		RequestParams params = new RequestParams();
		params.put("seller_ids", "[" + seller_ids + "]");
		params.put("user_id", SharedPreUtils.getString("share_user_id"));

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
								// Cleared only on a successful answer, so a failed request keeps
								// the previous rules.
								mPromotionList.clear();
								
								JSONObject result = info.getJSONObject("result");
								if (result != null) {
									for (ShopBean shopBean : shopList) {
										// Each shop is looked up by its id as a key of result, and
										// a missing key raises JSONException, which ends the whole
										// loop.
										JSONObject shopPromotion = result.getJSONObject(shopBean.getShopId());
										if (shopPromotion != null) {
											if (!shopPromotion.isNull("promotion_list")) {
												JSONArray promotion_array = shopPromotion.getJSONArray("promotion_list");

												// An empty promotion array adds no map entry, so
												// calculateTotalMoney treats that shop as having no
												// promotion.
												if (promotion_array.length() > 0) {
													Gson gson = new Gson();
													ArrayList<PromotionBean> promotion_list = gson.fromJson(
															promotion_array.toString(),
															new TypeToken<ArrayList<PromotionBean>>() {}.getType());
													mPromotionList.put(shopBean.getShopId(), promotion_list);
												}
											}
											
											JSONObject seller_info = shopPromotion.getJSONObject("seller_info");
											if (seller_info != null) {
												String true_name = seller_info.getString("true_name"); // 商铺名称
												String deliver_min_price = seller_info.getString("deliver_min_price"); // 起送价格
												
												shopBean.setShopName(true_name);
												shopBean.setSendPrice(deliver_min_price);
												// An empty minimum price is stored as "0.0" so
												// toPayment and the row label always have a number
												// to show.
												if (TextUtils.isEmpty(deliver_min_price)) {
													shopBean.setSendPrice("0.0");
												}
											}
										}
									}
								}
								
								// The redraw recomputes totals, because the promotion rules and
								// shop names have only just arrived.
								showAllInfo();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							lv_content.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						lv_content.onRefreshComplete();
					}
				});
	}

	/**
	 * 显示所有信息
	 */
	private void showAllInfo() {
		// The order matters for the total: calculateTotalMoney sets each shop's promotion fields,
		// which the rows read when the list lays them out after this method returns.
		showShoppingCartList();
		calculateTotalMoney();
		showEditInfo();
		showSelectAll();

		// 购物车为空时显示去购物按钮
		if (shopList.size() == 0) {
			tv_gopaying.setVisibility(View.VISIBLE);
		} else {
			tv_gopaying.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新购物车列表
	 */
	private void showShoppingCartList() {
		if (adapter == null) {
			adapter = new ShoppingCartListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 计算总金额
	 */
	private void calculateTotalMoney() {
		// Sums each shop's selected goods at count times sell_price, applies that shop's best
		// reached promotion, and adds the shops together; goods whose price does not parse are
		// skipped.
		totalMoney = 0;
		for (ShopBean shopBean : shopList) {

			double shopMoney = 0; // 店铺金额
			// Only goods flagged with is_promotion 1 count toward reaching a promotion threshold,
			// although the award below is taken from the whole shop amount.
			double promotionMoney = 0; // 参加促销的商品金额
			// 计算商品金额
			if (shopBean.getProductList() != null) {
				for (ProductBean productBean : shopBean.getProductList()) {
					if (productBean.isSelect()) {
						try {
							double price = Double.parseDouble(productBean
									.getSell_price());
							shopMoney = shopMoney + productBean.getCount()
									* price;
							if (productBean.getIs_promotion() == 1) {
								promotionMoney += productBean.getCount() * price;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// 按促销商品金额选店铺的优惠（规则按满额从高到低）
			shopBean.setPromotionBean(null);
			// Both fields are cleared first so a promotion reached under an earlier selection does
			// not survive a smaller one.
			shopBean.setUnPromotionBean(null);
			if (mPromotionList.get(shopBean.getShopId()) != null) {
				for (PromotionBean bean : mPromotionList.get(shopBean.getShopId())) {
					// Walking the rules in order, each unmet threshold is remembered as the next
					// goal and the first met one wins; with conditions 100, 50, 20 and
					// promotionMoney 60, 100 becomes the goal, 50 is applied and the loop stops.
					if (Double.parseDouble(bean.getCondition()) > promotionMoney) {
						shopBean.setUnPromotionBean(bean);
					} else {
						shopBean.setPromotionBean(bean);
						break;
					}
				}
			}

			// 计算优惠金额
			PromotionBean promotionBean = shopBean.getPromotionBean();
			// An empty award value counts as 0, so a matched rule without a value changes nothing.
			if (promotionBean != null) {
				String awardValue = promotionBean.getAward_value();
				if (TextUtils.isEmpty(awardValue)) {
					awardValue = "0";
				}
				double award_value = Double.parseDouble(awardValue);
				// Type 1 subtracts a fixed amount, so 60 with award 10 gives 50.
				if ("1".equals(promotionBean.getAward_type())) { // 减免现金
					shopMoney = shopMoney - award_value;
				} else if ("2".equals(promotionBean.getAward_type())) {// 折扣
					shopMoney = shopMoney - (shopMoney * award_value / 100);
				}
			}
			
			totalMoney = totalMoney + shopMoney;
		}

		// The total is always shown with two decimals, for example 54 becomes 54.00.
		DecimalFormat format = new DecimalFormat("0.00");
		tv_total_amount.setText("￥" + format.format(totalMoney));
	}

	/**
	 * 显示编辑模式
	 */
	private void showEditInfo() {
		// In edit mode the action button deletes instead of paying, and the total is hidden but
		// keeps its space because INVISIBLE is used rather than GONE.
		if (isEdit) {
			tv_edit.setText(R.string.cancel);
			tv_option.setText(R.string.delete);
			ll_total_amount.setVisibility(View.INVISIBLE);
		} else {
			tv_edit.setText(R.string.edit);
			tv_option.setText(R.string.to_payment);
			ll_total_amount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the select-all icon changes here; the selection flags themselves are set in onClick.
	 */
	private void showSelectAll() {
		if (isSelectAll) {
			tv_select_all.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_green_s, 0, 0, 0);
		} else {
			tv_select_all.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_gray_s, 0, 0, 0);
		}
	}

	/**
	 * 删除商品提醒对话框
	 */
	private void deleteProductRemind() {
		// The success toast is shown straight after deleteProduct is called, without waiting for
		// the cart reload.
		RemindDialogUtil.showRemindDialog(mActivity, "确定删除这些商品吗？",
				new RemindDialogUtil.DialogCallBack() {

					@Override
					public void clickYes() {
						RemindDialogUtil.hideRemindDialog();
						deleteProduct();
						Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void clickCancel() {
						RemindDialogUtil.hideRemindDialog();
					}
				});
	}

	/**
	 * 删除商品
	 */
	private void deleteProduct() {
		// Removes every selected product from the local cart by goods id, then reloads from the
		// server so the list matches the local cart.
		for (ShopBean shopBean : shopList) {
			if (shopBean.getProductList() != null) {
				for (ProductBean productBean : shopBean.getProductList()) {
					if (productBean.isSelect()) {
						ShoppingCartUtil.deleteProductFromCart(productBean.getGoods_id());
					}
				}
			}
		}
		getShoppingCartList();

		// Leaves edit mode at once; the list itself is redrawn again when the reload answers.
		isEdit = false;
		showAllInfo();
	}

	/**
	 * 去结算
	 */
	private void toPayment() {
		// Builds payShopList from only the selected goods of each shop, leaves out shops whose
		// selected amount is below their minimum delivery price, and then opens the order screen.
		boolean hasCanNotSend = false; //有商品没达到起送价
		payShopList = new ArrayList<ShopBean>();

		for (ShopBean bean : shopList) {
			// Works on a clone so the product list of the cart row is not replaced when the
			// selection is filtered below.
			ShopBean tempShopBean = bean.clone();

			// This amount has no promotion applied, so the minimum delivery price is compared with
			// the undiscounted total.
			double shopMoney = 0;
			double sendPrice = 0;
			// 价格或起送价不是数字时按 0 算，同 calculateTotalMoney
			try {
				if (!TextUtils.isEmpty(tempShopBean.getSendPrice())) {
					sendPrice = Double.parseDouble(tempShopBean.getSendPrice());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean hasProductSelect = false;
			ArrayList<ProductBean> tempProductList = new ArrayList<ProductBean>();
			// Collects the selected goods of this shop, adding count times price; a price that
			// does not parse adds nothing but the product is still sent.
			for (ProductBean productBean : tempShopBean.getProductList()) {
				if (productBean.isSelect()) {
					try {
						shopMoney = shopMoney + productBean.getCount() * Double.parseDouble(productBean.getSell_price());
					} catch (Exception e) {
						e.printStackTrace();
					}
					tempProductList.add(productBean);
					hasProductSelect = true;
				}
			}
			tempShopBean.setProductList(tempProductList);
			
			// Shops with nothing selected are skipped without setting hasCanNotSend.
			if (hasProductSelect) {
				// For example, a minimum of 20 with 2 items at 8.5 gives 17, so that shop is held
				// back and the user is asked whether to continue.
				if (sendPrice <= shopMoney) {
					payShopList.add(tempShopBean);
				} else {
					hasCanNotSend = true;
				}
			}
		}

		if (hasCanNotSend) {
			RemindDialogUtil.showRemindDialog(mActivity,
					"您有商品未达到起送价\n是否继续购买？", new RemindDialogUtil.DialogCallBack() {

						@Override
						public void clickYes() {
							// If every selected shop was below its minimum, confirming does
							// nothing but close the dialog.
							if (payShopList.size() > 0) {
								Intent intent = new Intent(mActivity,
										PlaceOrderActivity.class);
								intent.putExtra("shopList", payShopList);
								// Request code 101 is what onActivityResult checks before clearing
								// the paid goods.
								startActivityForResult(intent, 101);
								showAllInfo();
							}
							RemindDialogUtil.hideRemindDialog();
						}

						@Override
						public void clickCancel() {
							RemindDialogUtil.hideRemindDialog();
						}
					});
		} else {
			Intent intent = new Intent(mActivity, PlaceOrderActivity.class);
			intent.putExtra("shopList", payShopList);
			startActivityForResult(intent, 101);
			showAllInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		/***********************************************************
		 * 顶部
		 ***********************************************************/
		case R.id.tv_layout_title_right:
			// Toggles edit mode and swaps the button texts.
			isEdit = !isEdit ? true : false;
			showEditInfo();
			break;

		/***********************************************************
		 * 底部
		 ***********************************************************/
		case R.id.tv_fragment_shopping_cart_select_all:
			// Select-all toggles and pushes the new state down to every shop and every product.
			isSelectAll = !isSelectAll ? true : false;
			for (ShopBean shopBean : shopList) {
				shopBean.setSelect(isSelectAll);
				if (shopBean.getProductList() != null) {
					for (ProductBean productBean : shopBean.getProductList()) {
						productBean.setSelect(isSelectAll);
					}
				}
			}
			showAllInfo();
			break;
		case R.id.tv_fragment_shopping_cart_option: // 核算或删除
			// Both delete and pay need a login; a positive total is used as the check that at
			// least one priced product is selected.
			if (SharedPreUtils.getBoolean("share_is_login")) {
				if (totalMoney <= 0) {
					Toast.makeText(mActivity, "请选择商品", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (isEdit) {
					deleteProductRemind();
				} else {
					toPayment();
				}
			} else {
				remindLogin();
			}
			break;
			
		// Shown only when the cart is empty, it opens the shop list.
		case R.id.tv_fragment_shopping_cart_gopay:
			Intent intent = new Intent(mActivity, ShopListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful order under request code 101 clears goods.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// 只删除下了单的商品，未达起送价而没有结算的店铺商品留在购物车
			for (ShopBean shopBean : payShopList) {
				for (ProductBean productBean : shopBean.getProductList()) {
					ShoppingCartUtil.deleteProductFromCart(productBean.getGoods_id());
				}
			}
			// Reloads so the list matches the reduced local cart.
			getShoppingCartList();
		}
	}

	/**
	 * Exposes the cached view, which is null until onCreateView first runs.
	 */
	public View getRootView() {
		return rootView;
	}

	//-----------------------内部类---------------------------//

	/**
	 * 购物车列表适配器
	 */
	class ShoppingCartListAdapter extends BaseAdapter {

		/**
		 * Outer adapter with one row per shop in shopList, read live so notifyDataSetChanged shows
		 * changes made by the fragment.
		 */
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

		/**
		 * Reuses rows through a ViewHolder stored as the view tag, and fills every field on each
		 * call so a recycled row shows no data from its earlier shop.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_shopping_cart_list, null);
				holder = new ViewHolder();
				holder.iv_shop_select = (ImageView) convertView
						.findViewById(R.id.iv_item_shopping_cart_shop_select);
				holder.tv_shop_name = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_shop_name);
				holder.tv_min_delivery_price = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_min_delivery_price);
				holder.lv_product = (ScrollDisabledListView) convertView
						.findViewById(R.id.lv_item_shopping_cart_product);
				holder.tv_discount_info = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_discount_info);
				holder.tv_add_order = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_add_order);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ShopBean shopBean = getItem(position);
			holder.tv_shop_name.setText(shopBean.getShopName());
			// A new inner adapter is built on every bind, holding this shop's own product list, so
			// product clicks change the same beans that shopList holds.
			CartProductListAdapter adapter = new CartProductListAdapter(
					shopBean.getProductList());
			holder.lv_product.setAdapter(adapter);

			// An empty minimum price is shown as 0 yuan, matching the default used in
			// getPromotion.
			if (TextUtils.isEmpty(shopBean.getSendPrice())) {
				holder.tv_min_delivery_price.setText("起送价：0元");
			} else {
				holder.tv_min_delivery_price.setText("起送价："
						+ shopBean.getSendPrice() + "元");
			}

			if (shopBean.isSelect()) {
				holder.iv_shop_select.setImageResource(R.drawable.select_green_s);
			} else {
				holder.iv_shop_select.setImageResource(R.drawable.select_gray_s);
			}
			
			PromotionBean unPromotionBean = shopBean.getUnPromotionBean();
			PromotionBean promotionBean = shopBean.getPromotionBean();
			
			// The next unmet promotion is shown in preference to the one already reached, so the
			// user sees what to add for; the text is cleared otherwise because rows are recycled.
			if (unPromotionBean != null) {
				holder.tv_discount_info.setText(unPromotionBean.getName());
			} else if (promotionBean != null) {
				holder.tv_discount_info.setText(promotionBean.getName());
			} else {
				holder.tv_discount_info.setText("");
			}

			// The listener captures this row's shopBean, so it is created again on each bind
			// rather than stored in the holder.
			OnClickListener clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_item_shopping_cart_shop_select: // 选中/没选中状态
						// Selecting a shop sets all of its goods to the shop's new state.
						shopBean.setSelect(!shopBean.isSelect());

						if (shopBean.getProductList() != null) {
							for (ProductBean productBean : shopBean.getProductList()) {
								productBean.setSelect(shopBean.isSelect());
							}
						}

						isSelectAll = false;
						showAllInfo();
						break;

					// Both the shop name and the add-order button open that seller's shop page
					// with its id.
					case R.id.tv_item_shopping_cart_shop_name: // 跳到他的店铺
					case R.id.tv_item_shopping_cart_add_order: // 再加购一单
						Intent intent = new Intent(mActivity,
								OthersShopActivity.class);
						intent.putExtra("shopids", shopBean.getShopId());
						mActivity.startActivity(intent);
						break;

					default:
						break;
					}
				}
			};

			// 设置监听
			holder.iv_shop_select.setOnClickListener(clickListener);
			// Listeners are set again on every bind so a recycled row acts on its current shop.
			holder.tv_shop_name.setOnClickListener(clickListener);
			holder.tv_add_order.setOnClickListener(clickListener);

			return convertView;
		}

		class ViewHolder {
			ImageView iv_shop_select;
			TextView tv_shop_name;
			TextView tv_min_delivery_price;

			ScrollDisabledListView lv_product;
			TextView tv_discount_info;
			TextView tv_add_order;
		}
	}

	/**
	 * 购物车商品列表适配器
	 */
	class CartProductListAdapter extends BaseAdapter {
		/**
		 * Inner adapter for one shop's goods; it shares the list with the ShopBean, so count and
		 * selection changes show in both places.
		 */
		private ArrayList<ProductBean> productList;

		public CartProductListAdapter(ArrayList<ProductBean> productList) {
			this.productList = productList;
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

		/**
		 * Fills one product row and wires its select, quantity and detail clicks, each ending in
		 * showAllInfo so the totals follow the change.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_shopping_cart_product_list, null);
				holder = new ViewHolder();
				holder.iv_product_select = (ImageView) convertView
						.findViewById(R.id.iv_item_shopping_cart_product_select);
				holder.iv_product_img = (ImageView) convertView
						.findViewById(R.id.iv_item_shopping_cart_product_img);
				holder.tv_product_name = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_product_name);
				holder.tv_price_now = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_product_price_now);
				holder.tv_price_original = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_product_price_original);
				holder.iv_number_subtract = (ImageView) convertView
						.findViewById(R.id.iv_item_shopping_cart_product_subtract);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_product_number);
				holder.iv_number_add = (ImageView) convertView
						.findViewById(R.id.iv_item_shopping_cart_product_add);
				holder.tv_price_total = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_product_price_total);
				holder.tv_number_total = (TextView) convertView
						.findViewById(R.id.tv_item_shopping_cart_product_number_total);

				// The strike-through is set once when the row is inflated, and the flag stays on
				// the reused view.
				holder.tv_price_original.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ProductBean productBean = getItem(position);

			// Glide is bound to the fragment so loads follow its lifecycle.
			Glide.with(ShoppingCartFragment.this)
					.load(productBean.getImg())
					.into(holder.iv_product_img);
			holder.tv_product_name.setText(productBean.getName());
			holder.tv_price_now.setText("￥" + productBean.getSell_price());
			holder.tv_price_original.setText(productBean.getMarket_price());
			holder.tv_number.setText(productBean.getCount() + "");

			// The row total is count times sell price, or 0 if the price does not parse, for
			// example 3 at 2.5 gives 7.50.
			double total = 0.0;
			try {
				total = Double.parseDouble(productBean.getSell_price())
						* productBean.getCount();
			} catch (Exception e) {
			}

			holder.tv_price_total.setText("￥" + new DecimalFormat("0.00").format(total));
			holder.tv_number_total.setText("|" + productBean.getCount() + "份");

			if (productBean.isSelect()) {
				holder.iv_product_select.setImageResource(R.drawable.select_green_s);
			} else {
				holder.iv_product_select.setImageResource(R.drawable.select_gray_s);
			}

			// Built per bind so it acts on this row's productBean.
			OnClickListener clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// The whole row is also registered below, so a tap outside the buttons lands
					// here when the row view carries this id.
					case R.id.ll_item_shopping_cart_product: // 跳到商品详情
						Intent intent = new Intent(mActivity,
								ProductDetailActivity.class);
						intent.putExtra("id", productBean.getGoods_id());
						mActivity.startActivity(intent);
						break;

					// Changing one product never changes its shop's flag, but it always clears
					// select-all.
					case R.id.iv_item_shopping_cart_product_select: // 商品选择
						productBean.setSelect(productBean.isSelect() ? false
								: true);
						isSelectAll = false;

						showAllInfo();
						break;

					case R.id.iv_item_shopping_cart_product_subtract: // 减数量
						// The quantity never drops below 1, and the shown count changes only if
						// the local cart confirms the change.
						if (productBean.getCount() > 1) {
							if (ShoppingCartUtil.reduceProductToCart(productBean.getGoods_id())) {
								productBean.setCount(productBean.getCount() - 1);
								showAllInfo();
							}
						}
						break;

					// Adding stops once the count reaches the stock number.
					case R.id.iv_item_shopping_cart_product_add: // 加数量
						double store_nums = Double.parseDouble(productBean.getStore_nums()); //库存
						if (productBean.getCount() < store_nums) {
							if (ShoppingCartUtil.addProductToCart(productBean.getGoods_id())) {
								productBean.setCount(productBean.getCount() + 1);
								showAllInfo();
							}
						}
						break;

					default:
						break;
					}
				}
			};

			// 设置监听
			holder.iv_product_select.setOnClickListener(clickListener);
			holder.iv_number_subtract.setOnClickListener(clickListener);
			holder.iv_number_add.setOnClickListener(clickListener);
			// Registers the row itself for the detail-page click.
			convertView.setOnClickListener(clickListener);

			return convertView;
		}

		// 存放控件
		class ViewHolder {
			ImageView iv_product_select;
			ImageView iv_product_img;
			TextView tv_product_name;
			TextView tv_price_now;
			TextView tv_price_original;
			ImageView iv_number_subtract;
			TextView tv_number;
			ImageView iv_number_add;
			TextView tv_price_total;
			TextView tv_number_total;
		}
	}

	/**
	 * 没有登录就提醒登录
	 */
	private void remindLogin() {
		// Opens the login screen on confirm; when the user comes back, onResume reloads the cart.
		RemindDialogUtil.showRemindDialog(mActivity, "尚未登录，是否现在登录？",
				new RemindDialogUtil.DialogCallBack() {

					@Override
					public void clickYes() {
						RemindDialogUtil.hideRemindDialog();

						Intent intent = new Intent(mActivity,
								LoginActivity.class); // 先去登录
						startActivity(intent);
					}

					@Override
					public void clickCancel() {
						RemindDialogUtil.hideRemindDialog();
					}
				});
	}
}
