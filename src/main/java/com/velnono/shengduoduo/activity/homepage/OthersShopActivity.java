/*
 * Shows one seller's shop: a header with the seller's details, a favourite toggle, a category list
 * beside a product list, and a running total that leads to checkout. On create it reads the seller
 * id from the "shopids" extra and starts three independent asynchronous requests: seller info,
 * favourite status, and the grouped product list. The product response is flattened, so goodsList
 * holds every category's products back to back. A position in the product list maps to a category
 * through running sums of category sizes. That mapping keeps the two lists in step and places the
 * category titles. Quantities live on the shared PromotionData objects, and every change
 * recomputes totalMoney, which checkout compares with the seller's minimum delivery amount.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.bean.ClassifyBean;
import com.velnono.shengduoduo.bean.ProductBean;
import com.velnono.shengduoduo.bean.ShopBean;
import com.velnono.shengduoduo.shoppromotion.PromotionData;
import com.velnono.shengduoduo.util.GlideCircleTransform;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺
 */
public class OthersShopActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_head;
	private ImageView iv_background;
	private TextView tv_nickname;
	private TextView tv_main_product;
	private RatingBar rb_level;
	private TextView tv_comprehensive;
	private TextView tv_sales_volume;
	private TextView tv_price;
	private ListView lv_content;
	private TextView tv_collect_shop;
	private TextView tv_total_money;
	/**
	 * True once the user starts dragging the product list, false after a category tap; only while
	 * true does an idle scroll recompute the highlighted category from the first visible row.
	 */
	private boolean isCheck;
	private ListView lv_classify;
	/**
	 * Categories in server order, each holding its own product sublist; the sizes of those
	 * sublists are the offsets used to map product rows to categories.
	 */
	private ArrayList<ClassifyBean> classifyList = new ArrayList<>();
	/**
	 * Every product of every category, concatenated in category order; these are the same objects
	 * held by classifyList, so quantities changed through the adapter are seen by calculateMoney
	 * and toPayment.
	 */
	private ArrayList<PromotionData> goodsList = new ArrayList<>();
	private ProductListAdapter adapter;
	private ClassifyListAdapter classifyAdapter;
	private TextView tv_title;
	/**
	 * Compared with the first category's id by the all-products and latest-products clicks; it
	 * starts as "0", so the first such click after a load usually differs and triggers a reload.
	 */
	private String classifyId = "0"; // 商品分类ID
	/**
	 * Sum of quantity times sell price over goodsList; recomputed by calculateMoney and zeroed by
	 * pull-to-refresh and onResume.
	 */
	private double totalMoney; // 总价
	private SwipeRefreshLayout sl_content;
	private int page;// 分页页码
	/**
	 * Null until a sort button is pressed, then one of "", "saler_desc", "price_asc", "price_desc"
	 * or "new_asc"; sent as the "orderby" parameter on every product request.
	 */
	private String orderBy; // 排序类型
	private String shopids;
	/**
	 * Filled by getSellerInfo with id, name and minimum delivery price; toPayment attaches the
	 * selected products to it before passing it on.
	 */
	private ShopBean mShopBean = new ShopBean();
	/**
	 * Set from the server's answer in isCollction, then flipped locally by setIma on each tap.
	 */
	private boolean isCollected;
	private TextView call;
	/**
	 * The two contact numbers from seller info; call tries phone first and falls back to mobile.
	 */
	private String phone;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_shop);
		// The three requests run concurrently and can finish in any order; onResume, which always
		// follows onCreate, requests the product list again.
		shopids = getIntent().getStringExtra("shopids");
		initUI();
		getSellerInfo();
		isCollction();
		getProductList();
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_layout_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		iv_head = (ImageView) findViewById(R.id.iv_others_shop_head);
		iv_background = (ImageView) findViewById(R.id.iv_others_shop_background);
		tv_nickname = (TextView) findViewById(R.id.tv_others_shop_nickname);
		tv_main_product = (TextView) findViewById(R.id.tv_others_shop_main_product);
		rb_level = (RatingBar) findViewById(R.id.rb_others_shop_level);
		tv_comprehensive = (TextView) findViewById(R.id.tv_others_shop_comprehensive);
		tv_sales_volume = (TextView) findViewById(R.id.tv_others_shop_sales_volume);
		tv_price = (TextView) findViewById(R.id.tv_others_shop_price);
		lv_content = (ListView) findViewById(R.id.lv_others_shop_product);
		tv_collect_shop = (TextView) findViewById(R.id.tv_others_shop_collect_shop);
		tv_total_money = (TextView) findViewById(R.id.tv_others_shop_total_amount);
		call = (TextView) findViewById(R.id.tv_others_shop_contact_merchant);
		// 下拉刷新
		sl_content = (SwipeRefreshLayout) findViewById(R.id.sl_others_shop_product);
		sl_content.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		sl_content.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reload is delayed by 2000 ms, and the spinner is hidden as soon as the
				// request is sent, not when its response arrives.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The total is zeroed up front; the reload builds new product objects, so
						// quantities picked before the refresh are dropped.
						totalMoney = 0;
						tv_total_money.setText("￥" + "0.00");
						getProductList();
						sl_content.setRefreshing(false);
					}
				}, 2000);
			}
		});

		lv_classify = (ListView) findViewById(R.id.lv_others_shop_classify);
		// 设置点击事件
		tv_comprehensive.setOnClickListener(this);
		tv_sales_volume.setOnClickListener(this);
		tv_price.setOnClickListener(this);
		tv_collect_shop.setOnClickListener(this);
		findViewById(R.id.tv_others_shop_all_product).setOnClickListener(this);
		findViewById(R.id.tv_others_shop_latest_product).setOnClickListener(this);
		findViewById(R.id.tv_others_shop_about_shop).setOnClickListener(this);
		findViewById(R.id.tv_others_shop_contact_merchant).setOnClickListener(this);
		findViewById(R.id.tv_others_shop_payment).setOnClickListener(this);

		lv_content.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// count is the running end (exclusive) of category j in goodsList and count2 the
				// running start, so category j covers rows count2 to count - 1.
				int count = 0;
				int count2 = 0;
				switch (scrollState) {
				// 当不滚动的时候
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (isCheck) {
						// Example with sizes 3, 2, 4: categories cover rows 0-2, 3-4 and 5-8; with
						// first visible row 4, j=0 gives count 3 (not above 4, so not selected),
						// j=1 gives 3 <= 4 < 5 (selected), j=2 gives 5..8 (not selected).
						int X = lv_content.getFirstVisiblePosition();
						for (int j = 0; j < classifyList.size(); j++) {
							int size = classifyList.get(j).getProductData().size();
							count += size;
							classifyList.get(j).setSelect(false);
							if (j > 0) {
								size = classifyList.get(j - 1).getProductData().size();
								count2 += size;
								if (X >= count2 && X < count) {
									classifyList.get(j).setSelect(true);
								} else {
									classifyList.get(j).setSelect(false);
								}
							} else {
								if (count > X) {
									classifyList.get(j).setSelect(true);
								} else {
									classifyList.get(j).setSelect(false);
								}
							}
						}
					}
					// These overrides run on every idle state, even after a category tap, and
					// replace the range-based result.
					int max = lv_content.getLastVisiblePosition();
					int X = lv_content.getFirstVisiblePosition();
					// When the last product row is visible, the last category is highlighted even
					// if its first row never reaches the top of the list.
					if (goodsList.size() - 1 == max) {
						for (ClassifyBean classifyBean : classifyList) {
							classifyBean.setSelect(false);
						}
						int lastIndex = classifyList.size();
						classifyList.get(lastIndex - 1).setSelect(true);
						lv_classify.smoothScrollToPositionFromTop(lastIndex - 1, 0);
					}
					// At the very top the first category is forced, matching the default selection
					// set while loading.
					if (X == 0) {
						for (ClassifyBean classifyBean : classifyList) {
							classifyBean.setSelect(false);
						}
						classifyList.get(0).setSelect(true);
						lv_classify.smoothScrollToPositionFromTop(0, 0);
					}
					// classifyAdapter is created by showClassify after the first successful load;
					// this redraw recolours the category names from their select flags.
					classifyAdapter.notifyDataSetChanged();
					break;
				// 当开始滑动的时候
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Only a finger drag enables the range-based highlighting; a fling leaves
					// isCheck as it was.
					isCheck = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});

		lv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Turning isCheck off stops the idle handler from recomputing the highlight while
				// the smooth scroll below settles, so the tapped category stays selected.
				isCheck = false;

				for (ClassifyBean classifyBean : classifyList) {
					classifyBean.setSelect(false);
				}
				// The target row is the number of products in all earlier categories; with sizes
				// 3, 2, 4, tapping position 2 scrolls to row 5.
				int titlePosition = 0;
				for (int i = 0; i < position; i++) {
					int size = classifyList.get(i).getProductData().size();
					titlePosition += size;
				}
				lv_content.smoothScrollToPositionFromTop(titlePosition, 0);
				classifyList.get(position).setSelect(true);
				classifyAdapter.notifyDataSetChanged();
				// Redrawing the product list refreshes the category titles that setTitles places
				// on rows.
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 获取商家信息
	 */
	private void getSellerInfo() {
		String url = "http://www.shop.example//app/get_SellerInfo";
		RequestParams params = new RequestParams();
		params.put("seller_id", shopids);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);

				try {
					JSONObject jsonObject = new JSONObject(string);
					// A missing "code" becomes -1, so only an explicit 0 fills the header; any
					// other answer leaves the layout defaults.
					int code = jsonObject.optInt("code", -1);
					// 请求成功,数据下载
					if (code == 0) {
						JSONObject result = jsonObject.getJSONObject("result");
						int seller_grade = result.optInt("seller_grade");// 星级
						String business = "";
						String shop_name = "";
						// isNull is checked first because optString turns a JSON null into the
						// text "null" rather than an empty string.
						if (result.isNull("business")) {
							business = "";
						} else {
							business = result.optString("business");
						}
						if (result.isNull("true_name")) {
							shop_name = "";
						} else {
							shop_name = result.optString("true_name");
						}
						String id = result.optString("id");
						// Image paths arrive relative and are prefixed with the server host before
						// Glide loads them; a failed background load shows default_bg.
						String head_img = "http://www.shop.example/" + result.optString("head_img");
						String head_ico = "http://www.shop.example/" + result.optString("logo_img");
						phone = result.optString("phone");
						mobile = result.optString("mobile");

						// This plain text is replaced by the labelled version below whenever
						// user_info is present.
						tv_main_product.setText(business);// 主营
						rb_level.setRating(seller_grade);
						tv_title.setText(shop_name);

						Glide.with(OthersShopActivity.this).load(head_img).error(R.drawable.default_bg).into(iv_background);
						Glide.with(OthersShopActivity.this).load(head_ico).transform(new GlideCircleTransform(OthersShopActivity.this)).into(iv_head);

						JSONObject user_info = result.optJSONObject("user_info");
						if (user_info != null) {
							String nickname = "";
							if (user_info.isNull("true_name")) {
								nickname = "";
							} else {
								nickname = user_info.optString("true_name");
							}
							// The shop's own name is preferred; the nested user's name is shown
							// only when the shop name is empty.
							if (!TextUtils.isEmpty(shop_name)) {
								tv_nickname.setText(shop_name);
							} else {
								tv_nickname.setText(nickname);
							}
							tv_main_product.setText("主营：" + business);// 主营
						}

						mShopBean.setShopId(id);
						mShopBean.setShopName(shop_name);
						// An empty minimum delivery price is replaced with "0.00", so toPayment
						// always parses a number for a seller that loaded.
						mShopBean.setSendPrice(result.optString("deliver_min_price")); // 配送最小金额
						if (TextUtils.isEmpty(mShopBean.getSendPrice()))
							mShopBean.setSendPrice("0.00");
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
	 * 查询是否收藏
	 */
	private void isCollction() {
		String urls = "http://www.shop.example//app/get_SellerIsFavorite";
		RequestParams paramss = new RequestParams();
		paramss.put("user_id", SharedPreUtils.getString("share_user_id"));
		paramss.put("seller_id", shopids);
		HttpClientUtil.getInstance(this).post(this, urls, paramss, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);

				try {
					JSONObject jsonObject = new JSONObject(string);
					// A missing "result" reads as 0, so anything other than exactly 1 shows the
					// empty heart and counts as not collected.
					int result = jsonObject.optInt("result");
					if (result != 1) {
						tv_collect_shop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_red_f, 0, 0, 0);
						isCollected = false;
					} else {
						tv_collect_shop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_red_t, 0, 0, 0);
						isCollected = true;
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

	private void getProductList() {
		String url = "http://www.shop.example//app/get_GoodsListBySid";
		RequestParams params = new RequestParams();
		params.put("seller_id", shopids);
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("orderby", orderBy);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);

				try {
					JSONObject jb = new JSONObject(str);
					int code = jb.optInt("code", -1);
					// The lists are only cleared on a success code, so a failed request keeps
					// showing the previous products.
					if (0 == code) {
						// The lists are cleared in place rather than replaced, because both
						// adapters read these same list objects.
						classifyList.clear();
						goodsList.clear();
						JSONArray jsonArray = jb.getJSONArray("result");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								ClassifyBean classifyBean = new ClassifyBean();
								classifyBean.setName(jsonObject.optString("name"));
								classifyBean.setId(jsonObject.optString("id"));
								ArrayList<PromotionData> promotionlist = new ArrayList<>();

								JSONArray goods_list = jsonObject.getJSONArray("goods_list");
								if (goods_list != null) {
									for (int j = 0; j < goods_list.length(); j++) {
										JSONObject goodsObject = goods_list.getJSONObject(j);
										PromotionData promotionData = new PromotionData();
										promotionData.setId(goodsObject.optString("id"));
										promotionData.setName(goodsObject.optString("name"));
										// The image path is made absolute here, so the adapter can
										// load it directly.
										promotionData.setImg("http://www.shop.example/" + goodsObject.optString("img"));
										promotionData.setMarket_price(goodsObject.optString("market_price"));
										promotionData.setSell_price(goodsObject.optString("sell_price"));
										promotionData.setStore_nums(goodsObject.optString("store_nums"));
										promotionData.setIs_favorite(goodsObject.optInt("is_favorite"));
										promotionData.setUnit(goodsObject.optString("unit"));
										promotionData.setWeight(goodsObject.optString("weight"));
										promotionData.setIs_promotion(goodsObject.optInt("is_promotion"));
										promotionlist.add(promotionData);

									}
								}
								classifyBean.setProductData(promotionlist);
								// Products are appended in category order; the row ranges used by
								// scrolling, tapping and titles depend on this order.
								goodsList.addAll(promotionlist);
								classifyList.add(classifyBean);
								// Re-run on each category, this only ever marks index 0, which is
								// the default highlight after a load.
								classifyList.get(0).setSelect(true);
							}
						}
						// The adapters are created or refreshed before the total is recomputed
						// from the new objects.
						showList();
						showClassify();
						calculateMoney(); // 重新加载后数量归零，合计也归零
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The progress dialog is hidden whether parsing succeeded or threw, and also
					// on failure below.
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
			}
		});
	}

	private void showList() {
		// The first call attaches the adapter; later calls hand the same goodsList reference back
		// and redraw.
		if (adapter == null) {
			adapter = new ProductListAdapter(goodsList);
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged(goodsList);
		}
	}

	private void showClassify() {
		if (classifyAdapter == null) {
			classifyAdapter = new ClassifyListAdapter();
			lv_classify.setAdapter(classifyAdapter);
		} else {
			classifyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示排序方式
	 */
	private void showOrderBy() {
		// All three labels return to grey first, then the active sort is highlighted.
		tv_comprehensive.setTextColor(Color.parseColor("#888888"));
		tv_sales_volume.setTextColor(Color.parseColor("#888888"));
		tv_price.setTextColor(Color.parseColor("#888888"));

		// An empty sort, and any unmatched value such as null or "new_asc", highlights the
		// comprehensive label.
		if (TextUtils.equals(orderBy, "")) {
			tv_comprehensive.setTextColor(Color.parseColor("#F53923"));
		} else if (TextUtils.equals(orderBy, "saler_desc")) {
			tv_sales_volume.setTextColor(Color.parseColor("#F53923"));
		} else if (TextUtils.equals(orderBy, "price_asc")) {
			tv_price.setTextColor(Color.parseColor("#F53923"));
			// The arrow on the price label shows the current direction; pressing price again
			// switches between ascending and descending.
			tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rang_down, 0);
		} else if (TextUtils.equals(orderBy, "price_desc")) {
			tv_price.setTextColor(Color.parseColor("#F53923"));
			tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rang_up, 0);
		} else {
			tv_comprehensive.setTextColor(Color.parseColor("#F53923"));
		}
	}

	/**
	 * 计算总金额
	 */
	private void calculateMoney() {
		// Example: 2 units at "3.50" plus 1 unit at "10" gives 17.0, shown as "￥17.00"; an
		// unparsable price counts as 0 for its product.
		totalMoney = 0;
		if (goodsList != null) {
			for (PromotionData promotion : goodsList) {
				double sellPrice = 0;
				try {
					sellPrice = Double.parseDouble(promotion.getSell_price());
				} catch (Exception e) {
					e.printStackTrace();
				}
				totalMoney += (promotion.getNums() * sellPrice);
			}
		}
		DecimalFormat df = new DecimalFormat("0.00");
		tv_total_money.setText("￥" + df.format(totalMoney));
	}

	/**
	 * 去结算
	 */
	private void toPayment() {
		// The send price stays null until seller info loads, so checkout does nothing before then.
		if (mShopBean.getSendPrice() != null) {
			double sendPrice = Double.parseDouble(mShopBean.getSendPrice());
			// Example: with a minimum of "20.00" and a total of 17.00, only the toast appears and
			// no order screen opens.
			if (totalMoney < sendPrice) {
				Toast.makeText(OthersShopActivity.this, "订单未达到最低配送金额", Toast.LENGTH_SHORT).show();
			} else {
				if (goodsList != null) {
					Intent intent = new Intent(this, PlaceOrderActivity.class);
					ArrayList<ShopBean> shopList = new ArrayList<ShopBean>();
					ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
					for (PromotionData promotion : goodsList) {
						// 判断数量，大于0
						if (promotion.getNums() > 0) {
							ProductBean productBean = new ProductBean();
							productBean.setName(promotion.getName());
							productBean.setGoods_id(promotion.getId());
							productBean.setImg(promotion.getImg());
							productBean.setSell_price(promotion.getSell_price());
							productBean.setCount(promotion.getNums());
							productBean.setUnit(promotion.getUnit());
							productBean.setWeight(promotion.getWeight());
							productBean.setIs_promotion(promotion.getIs_promotion());
							productList.add(productBean);
						}
					}
					mShopBean.setProductList(productList);
					// The order screen receives a one-element list holding this shop with its
					// selected products.
					shopList.add(mShopBean);
					intent.putExtra("shopList", shopList);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The login flag is read once per click; the checkout case below reads it again through
		// the one-argument overload.
		boolean isLogin = SharedPreUtils.getBoolean("share_is_login", false);
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		// 综合
		case R.id.tv_others_shop_comprehensive:
			// Pressing the already active sort does nothing; orderBy starts as null, so the first
			// press always reloads.
			if (!"".equals(orderBy)) {
				page = 0;
				orderBy = "";
				getProductList();
				showOrderBy();
			}

			break;
		// 销量
		case R.id.tv_others_shop_sales_volume:
			if (!"saler_desc".equals(orderBy)) {
				page = 0;
				orderBy = "saler_desc";
				getProductList();
				showOrderBy();
			}
			break;
		// 价格
		case R.id.tv_others_shop_price:
			// The first price press sorts ascending; each later press flips between ascending and
			// descending.
			if (!"price_asc".equals(orderBy)) {
				orderBy = "price_asc";
			} else {
				orderBy = "price_desc";
			}
			page = 0;
			getProductList();
			showOrderBy();

			break;
		// 店铺收藏
		case R.id.tv_others_shop_collect_shop:
			if (isLogin) {
				setIma();
			} else {
				remindLogin();
			}

			break;
		// 全部商品
		case R.id.tv_others_shop_all_product:
			if (!"".equals(orderBy)) {
				page = 0;
				orderBy = "";
				getProductList();
				showOrderBy();
			}

			// When the first category's id differs from classifyId, the first category is
			// reselected, its id recorded and the list reloaded again, so one click can send two
			// product requests.
			if (classifyList.size() > 0 && !TextUtils.equals(classifyId, classifyList.get(0).getId())) {
				for (ClassifyBean classifyBean : classifyList) {
					classifyBean.setSelect(false);
				}
				classifyList.get(0).setSelect(true);
				showClassify();
				classifyId = classifyList.get(0).getId();
				page = 0;
				getProductList();
			}

			break;
		// 最新上架
		case R.id.tv_others_shop_latest_product:
			if (!"new_asc".equals(orderBy)) {
				page = 0;
				orderBy = "new_asc";
				getProductList();
				showOrderBy();
			}

			// Same reselection as for all products; the sort reload above and this one can both
			// run on a single click.
			if (classifyList.size() > 0 && !TextUtils.equals(classifyId, classifyList.get(0).getId())) {
				for (ClassifyBean classifyBean : classifyList) {
					classifyBean.setSelect(false);
				}
				classifyList.get(0).setSelect(true);
				showClassify();
				classifyId = classifyList.get(0).getId();
				page = 0;
				getProductList();
			}

			break;
		// 店铺
		case R.id.tv_others_shop_about_shop:
			Intent shop_intent = new Intent(this, AboutShopActivity.class);
			shop_intent.putExtra("aboutshopid", shopids);
			startActivity(shop_intent);
			break;
		// 联系商家
		case R.id.tv_others_shop_contact_merchant:
			if (isLogin) {
				call();
			} else {
				remindLogin();
			}

			break;
		// 结算
		case R.id.tv_others_shop_payment:
			if (SharedPreUtils.getBoolean("share_is_login")) {
				// A zero total means nothing is selected, or only zero-priced items are, so
				// checkout is refused before the minimum-amount check.
				if (totalMoney <= 0) {
					Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
				} else {
					toPayment();
				}
			} else {
				remindLogin();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 打电话
	 */
	private void call() {
		try {
			// phone wins over mobile when both are set; with neither, the contact button is
			// disabled for the rest of this screen's life.
			if (!TextUtils.isEmpty(phone)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			} else if (!TextUtils.isEmpty(mobile)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mobile));
				startActivity(intent);
			} else {
				Toast.makeText(this, "商家未留联系方式", Toast.LENGTH_SHORT).show();
				call.setEnabled(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "商家未留联系方式", Toast.LENGTH_SHORT).show();
			call.setEnabled(false);
		}

	}

	/**
	 * 提醒登录
	 */
	private void remindLogin() {
		RemindDialogUtil.showRemindDialog(this, "尚未登录，是否现在登录？", new RemindDialogUtil.DialogCallBack() {

			@Override
			public void clickYes() {
				RemindDialogUtil.hideRemindDialog();
				Intent intent = new Intent(OthersShopActivity.this, LoginActivity.class);
				startActivity(intent);
			}

			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}

	// 收藏的商家
	private void setIma() {
		// The flag and icon change at once, before the request is sent; addshop and delshop do not
		// write their response back to either.
		isCollected = !isCollected;
		if (isCollected) {
			tv_collect_shop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_red_t, 0, 0, 0);
			addshop();
		} else {
			tv_collect_shop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_red_f, 0, 0, 0);
			delshop();
		}
	}

	/**
	 * 删除收藏商家
	 */
	private void delshop() {
		String url = "http://www.shop.example//app/del_SellerFavorite";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("seller_id", shopids);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject jb = new JSONObject(str);
					// The response code is parsed and ignored; only malformed JSON reaches the
					// catch.
					jb.optInt("code", -1);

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
	 * 收藏商家
	 */
	private void addshop() {
		String url = "http://www.shop.example//app/add_SellerFavorite";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("seller_id", shopids);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject jb = new JSONObject(str);
					// As in delshop, the code is read and discarded.
					jb.optInt("code", -1);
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
	 * 收藏商品
	 */
	protected void addProduct(String id) {
		// Posts the user id and goods id; the response code is read but not used, and a JSON error
		// is dropped silently.
		String url = "http://www.shop.example//app/add_GoodsFavorite";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("goods_id", id);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject jb = new JSONObject(str);
					jb.optInt("code", -1);
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * 删除收藏的商品
	 */
	protected void delProduct(String id) {
		// Same request shape as addProduct, sent to the delete endpoint; the code is read and
		// ignored.
		String url = "http://www.shop.example//app/del_GoodsFavorite";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("goods_id", id);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject jb = new JSONObject(str);
					jb.optInt("code", -1);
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
	 * 商品列表
	 *
	 */
	class ProductListAdapter extends BaseAdapter {
		/**
		 * Holds the activity's goodsList reference, so clearing and refilling that list in place
		 * shows up on the next notify.
		 */
		private ArrayList<PromotionData> Productlist;

		public ProductListAdapter(ArrayList<PromotionData> promotionList) {
			this.Productlist = promotionList;
		}

		@Override
		public int getCount() {
			return Productlist.size();
		}

		@Override
		public PromotionData getItem(int position) {
			return Productlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps the backing list reference before redrawing; showList passes the same goodsList,
		 * so the reference usually stays the same.
		 */
		public void notifyDataSetChanged(ArrayList<PromotionData> promotionList) {
			this.Productlist = promotionList;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(OthersShopActivity.this).inflate(R.layout.item_shop_product_list, null);
				holder = new ViewHolder();
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_item_shop_product_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_shop_product_name);
				holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_item_shop_product_stock);
				holder.tv_price_now = (TextView) convertView.findViewById(R.id.tv_item_shop_product_price_now);
				holder.tv_price_original = (TextView) convertView.findViewById(R.id.tv_item_shop_product_price_original);
				holder.iv_subtract = (ImageView) convertView.findViewById(R.id.iv_item_shop_product_subtract);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_shop_product_number);
				holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_item_shop_product_add);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_shop_class_title);
				// The strike-through is set once when the row is inflated, so recycled rows keep
				// it.
				holder.tv_price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(Productlist.get(position).getName());
			holder.tv_stock.setText("库存：" + Productlist.get(position).getStore_nums());
			holder.tv_price_now.setText("￥" + Productlist.get(position).getSell_price());
			holder.tv_price_original.setText(Productlist.get(position).getMarket_price());
			Glide.with(OthersShopActivity.this).load(Productlist.get(position).getImg()).into(holder.iv_img);

			// The add button always shows; the minus button and count appear only for a positive
			// quantity.
			holder.iv_add.setVisibility(View.VISIBLE);
			if (Productlist.get(position).getNums() > 0) {
				holder.iv_subtract.setVisibility(View.VISIBLE);
				holder.tv_number.setVisibility(View.VISIBLE);
				holder.tv_number.setText(Productlist.get(position).getNums() + "");
			} else {
				holder.iv_subtract.setVisibility(View.GONE);
				holder.tv_number.setVisibility(View.GONE);
			}
			// A final copy lets the click listeners update this row's views directly without
			// redrawing the whole list.
			final ViewHolder holder1 = holder;
			holder.iv_subtract.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The minus button hides once the count reaches 0, so further taps cannot be
					// made from this row.
					Productlist.get(position).setNums(Productlist.get(position).getNums() - 1);
					if (Productlist.get(position).getNums() > 0) {
						holder1.iv_subtract.setVisibility(View.VISIBLE);
						holder1.tv_number.setVisibility(View.VISIBLE);
						holder1.tv_number.setText(Productlist.get(position).getNums() + "");
					} else {
						holder1.iv_subtract.setVisibility(View.GONE);
						holder1.tv_number.setVisibility(View.GONE);
					}
					// 计算总额
					calculateMoney();
				}
			});

			holder.iv_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Listeners are rebuilt on every getView call, so position always refers to
					// the row currently bound.
					Productlist.get(position).setNums(Productlist.get(position).getNums() + 1);
					holder1.iv_subtract.setVisibility(View.VISIBLE);
					holder1.tv_number.setVisibility(View.VISIBLE);
					holder1.tv_number.setText(Productlist.get(position).getNums() + "");
					// 计算总额
					calculateMoney();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OthersShopActivity.this, ProductDetailActivity.class);
					intent.putExtra("id", Productlist.get(position).getId());
					startActivity(intent);

				}
			});
			// Must run on every bind because recycled rows can carry a title from another
			// position.
			setTitles(position, holder.tv_title);
			return convertView;
		}

		// 在每个分类的第一个商品上显示分类标题
		private int setTitles(int _Position, TextView tv_title) {
			// count accumulates the sizes of earlier categories; a row shows a title only where a
			// category starts. With sizes 3, 2, 4, rows 0, 3 and 5 show the names of categories 0,
			// 1 and 2.
			int count = 0;
			for (int i = 0; i < classifyList.size(); i++) {
				if (i == 0) {
					if (_Position == 0) {
						tv_title.setVisibility(View.VISIBLE);
						tv_title.setText(classifyList.get(i).getName());
						return 0;
					}
				} else {
					int size = classifyList.get(i - 1).getProductData().size();
					count += size;
					// The first category whose start equals this row wins, and its index is
					// returned.
					if (count == _Position) {
						tv_title.setVisibility(View.VISIBLE);
						tv_title.setText(classifyList.get(i).getName());
						return i;
					}
				}

			}
			// Rows inside a category hide the title and return -1.
			tv_title.setVisibility(View.GONE);
			return -1;
		}

		class ViewHolder {
			ImageView iv_img;
			TextView tv_name;
			TextView tv_stock;
			TextView tv_price_now;
			TextView tv_price_original;
			ImageView iv_subtract;
			TextView tv_number;
			ImageView iv_add;
			TextView tv_title;
		}
	}

	/**
	 * 商品分类
	 *
	 */
	class ClassifyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classifyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; callers use the position to index classifyList
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Resources res = getResources();
			if (convertView == null) {
				convertView = LayoutInflater.from(OthersShopActivity.this).inflate(R.layout.item_classify_list, null);
			}
			TextView tv_classify = (TextView) convertView.findViewById(R.id.tv_item_classify_name);
			tv_classify.setText(classifyList.get(position).getName());
			// The selected category is drawn in blue_theme and all others in dark grey, driven by
			// the select flags set by scrolling and tapping.
			if (classifyList.get(position).isSelect()) {
				tv_classify.setTextColor(res.getColor(R.color.blue_theme));
			} else {
				tv_classify.setTextColor(Color.parseColor("#201D1D"));
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen zeroes the total and rebuilds the product objects, so
		// quantities picked before leaving, for example before going to the order screen, are
		// discarded.
		totalMoney = 0;
		tv_total_money.setText("￥" + "0.00");
		getProductList();
	}
}
