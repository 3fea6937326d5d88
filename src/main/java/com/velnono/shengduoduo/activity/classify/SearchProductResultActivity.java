/*
 * Shows the product search results for a keyword passed in the launching intent, lets the user
 * pick a quantity for each product, and starts checkout. getData posts the keyword and a 1-based
 * page number to the goods-list service, parses the returned products into promotionlist and calls
 * showList, which binds the adapter and recalculates the total. promotionlist is the shared state:
 * the adapter reads and changes each item's count, calculateMoney sums count times price into
 * totalMoney, and toPayment groups the chosen items by shop. Pull-to-refresh modes are set from
 * the server's page count, so pull-up is offered only while pages remain.
 */
package com.velnono.shengduoduo.activity.classify;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.homepage.PlaceOrderActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.bean.ProductBean;
import com.velnono.shengduoduo.bean.ShopBean;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品结果页面
 * 
 */
public class SearchProductResultActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView search_name, tv_prices;// 搜索名、总价
	private ChiPullToRefreshListView lv_content;
	private ProductListAdapter adapter;

	/**
	 * Products from every loaded page, in server order; each item's nums is the quantity the user
	 * has picked, read by the adapter, calculateMoney and toPayment.
	 */
	private ArrayList<PromotionData> promotionlist = new ArrayList<PromotionData>();
	/**
	 * 0 means the next getData is a first-page load, which turns pulling off and, on success,
	 * replaces the list.
	 */
	private int page;// 已加载的页数
	private String keyword;// 搜索内容

	/**
	 * Sum of count times sell price over promotionlist, rebuilt by calculateMoney and checked by
	 * the pay button before checkout.
	 */
	private double totalMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		keyword = getIntent().getStringExtra("keyword");

		initUI();
		getData();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.search_result);
		search_name = (TextView) findViewById(R.id.tv_search_name);

		tv_prices = (TextView) findViewById(R.id.tv_price);
		findViewById(R.id.ll_now_gopay).setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_search_result_content);
		lv_content
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								SearchProductResultActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Resetting to 0 makes getData request page 1 and clear the old results
						// once the response arrives.
						page = 0;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								SearchProductResultActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// page is left as it is, so the request asks for page + 1, the next page
						// not yet loaded.
						getData();
					}
				});

		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchProductResultActivity.this,
						ProductDetailActivity.class);
				// The list position is one more than the product index, so a tap at position 1
				// opens promotionlist item 0.
				intent.putExtra("id", promotionlist.get(position - 1).getId());
				startActivity(intent);
			}
		});
		search_name.setText("检索:" + keyword);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// On a first-page load, pulling is switched off. A successful response switches it back on
		// from totalpage; a failed one leaves pull-down on so the user can retry.
		if (page == 0) {
			lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		lv_content.setRefreshing();

		String url = "http://www.shop.example//app/get_GoodsList";

		RequestParams params = new RequestParams();
		// The server page is 1-based: with page 0 this sends 1, and after two successful loads it
		// sends 3.
		params.put("page", page + 1);
		params.put("area_id",
				SharedPreUtils.getString("select_city_id", "350200"));
		params.put("cid", "");// 分类ID，目前为空，即全部
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put(
				"brand_id",
				"");// 品牌ID，目前为空，即全部
		 params.put("min_price", "");// 最低价格，目前空
		 params.put("max_price", "");// 最高价格，目前空
		 params.put("county_id", "");// 县域ID，目前空

		params.put("search_words", keyword);

		params.put("order_by", "sale");// 按销量排序
		params.put("order_type", "asc");// 升序

		HttpClientUtil.getInstance(SearchProductResultActivity.this).post(
				SearchProductResultActivity.this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String info = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(info);
							// A missing code reads as -1, so only an explicit 0 updates the list;
							// any other value goes straight to the finally block.
							int code = jsonObject.optInt("code", -1);
							if (code == 0) {
								page++;
								// page was just incremented, so it is 1 only for a first-page
								// response; in that case the old items are dropped before the new
								// ones are added.
								if (page <= 1) {
									promotionlist.clear();
								}
								JSONObject jsonObjectResult = jsonObject
										.getJSONObject("result");
								if (jsonObjectResult != null) {
									JSONArray jsonArrayData = jsonObjectResult
											.getJSONArray("data");

									for (int i = 0; i < jsonArrayData.length(); i++) {
										JSONObject item = jsonArrayData
												.getJSONObject(i);
										PromotionData data = new PromotionData();
										data.setId(item.optString("id"));
										data.setName(item.optString("name"));
										// The image field holds a path, so it is joined to the
										// shop host to form a full URL for Glide.
										data.setImg("http://www.shop.example/"
												+ item.optString("img"));
										data.setMarket_price(item
												.optString("market_price"));
										data.setSell_price(item
												.optString("sell_price"));
										data.setStore_nums(item
												.optString("store_nums"));
										data.setUnit(item.optString("unit"));
										data.setWeight(item.optString("weight"));
										data.setShop_id(item
												.optString("seller_id"));
										data.setShop_name(item
												.optString("seller_truename"));
										data.setDeliver_min_price(item
												.optString("deliver_min_price"));
										data.setIs_promotion(item
												.optInt("is_promotion"));

										promotionlist.add(data);
									}
									// This local named page shadows the field, which is why the
									// check below reaches the field through
									// SearchProductResultActivity.this.
									JSONObject page = jsonObjectResult
											.getJSONObject("page");
									if (page != null) {
										int totalpage = page.getInt("totalpage");
										// Example: after the third load, totalpage 3 gives 3 <= 3,
										// leaving only pull-down; after the second load, 3 > 2
										// keeps both directions so pull-up can fetch page 3.
										if (totalpage <= SearchProductResultActivity.this.page) {
											lv_content.onRefreshComplete();
											lv_content
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											lv_content
													.setMode(PullToRefreshBase.Mode.BOTH);
										}
									}
								}
								// Reached only for code 0, after the list and the pull mode have
								// been updated.
								showList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// This runs after both parsed and unparsable responses, so the dialog
							// and refresh spinner are always closed, and a first page that did not
							// load leaves pull-down on for a retry.
							MyProgressDialog.dialogHide();
							lv_content.onRefreshComplete();
							if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {
								lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network or HTTP failure leaves page and the list unchanged, so pulling
						// again retries the same page.
						MyProgressDialog.dialogHide();
						lv_content.onRefreshComplete();
						if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {
							lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				});
	}

	/**
	 * 设置数据
	 */
	private void showList() {
		// The adapter is created and attached on the first successful load; later loads reuse it
		// and only notify it.
		if (adapter == null) {
			adapter = new ProductListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The total is recomputed because the items behind it may have changed with this load.
		calculateMoney();
	}

	/**
	 * 商品列表适配器
	 * 
	 */
	class ProductListAdapter extends BaseAdapter {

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a view is inflated and its children cached in a ViewHolder only
			// when no view is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchProductResultActivity.this)
						.inflate(R.layout.item_homepage_product_list, null);
				holder = new ViewHolder();

				holder.ll_promotion = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_product_startlists);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_item_homepage_product_img);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_item_homepage_product_name);
				holder.tv_stock = (TextView) convertView
						.findViewById(R.id.tv_item_homepage_product_stock);
				holder.tv_price_now = (TextView) convertView
						.findViewById(R.id.tv_item_homepage_product_price_now);
				holder.tv_price_original = (TextView) convertView
						.findViewById(R.id.tv_item_homepage_product_price_original);
				// The strike-through shows the market price as the crossed-out original price next
				// to the current one.
				holder.tv_price_original.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.iv_add = (ImageView) convertView
						.findViewById(R.id.iv_item_product_star_price_add);
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_item_product_star_price_del);
				holder.tv_num = (TextView) convertView
						.findViewById(R.id.tv_item_product_star_price_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name
					.setText(promotionlist.get(position).getName());
			holder.tv_stock.setText("库存："
					+ promotionlist.get(position).getStore_nums());
			holder.tv_price_now.setText("￥"
					+ promotionlist.get(position).getSell_price());
			holder.tv_price_original
					.setText(promotionlist.get(position)
							.getMarket_price());
			Glide.with(SearchProductResultActivity.this)
					.load(promotionlist.get(position).getImg())
					.into(holder.iv_img);
			// Listeners are set on every bind because a recycled view may now show a different
			// position.
			holder.ll_promotion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SearchProductResultActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("id",
							promotionlist.get(position).getId());
					startActivity(intent);
				}
			});

			// The minus button and the count show only when the product's count is above zero:
			// hidden at 0, shown at 1.
			if (promotionlist.get(position).getNums() > 0) {
				holder.iv_del.setVisibility(View.VISIBLE);
				holder.tv_num.setVisibility(View.VISIBLE);
			} else {
				holder.iv_del.setVisibility(View.GONE);
				holder.tv_num.setVisibility(View.GONE);
			}
			holder.tv_num.setText(promotionlist.get(position)
					.getNums()
					+ "");

			// A final copy of the holder lets the click handlers update this row's views directly,
			// without asking the adapter to redraw.
			final ViewHolder holderRef = holder;
			holder.iv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nums = promotionlist.get(position).getNums();

					// Stock that is missing or not an integer leaves the cap at 0, so the plus
					// button then does nothing.
					int goods_max_nums = 0;
					try {
						goods_max_nums = Integer.parseInt(promotionlist
								.get(position).getStore_nums());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Example: with stock "5" and count 4, a tap raises the count to 5; a further
					// tap fails this check and nothing changes.
					if (nums < goods_max_nums) {
						nums++;
						promotionlist.get(position).setNums(nums);
						holderRef.tv_num
								.setText(promotionlist.get(position)
										.getNums()
										+ "");
						calculateMoney();

						holderRef.iv_del.setVisibility(View.VISIBLE);
						holderRef.tv_num.setVisibility(View.VISIBLE);
					}
				}
			});
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int nums = promotionlist.get(position).getNums();
					// Counts never go below 0; when a tap brings the count to 0, the minus button
					// and count are hidden again.
					if (nums > 0) {
						nums--;
						promotionlist.get(position).setNums(nums);
						holderRef.tv_num
								.setText(promotionlist.get(position)
										.getNums()
										+ "");
						calculateMoney();

						if (nums == 0) {
							holderRef.iv_del.setVisibility(View.GONE);
							holderRef.tv_num.setVisibility(View.GONE);
						}
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_promotion;
			ImageView iv_img;// 照片
			TextView tv_name;// 名字
			TextView tv_stock;// 库存
			TextView tv_price_now;// 现价格
			TextView tv_price_original;// 原价
			ImageView iv_add;
			ImageView iv_del;
			TextView tv_num;
		}
	}

	/**
	 * 计算价格
	 */
	private void calculateMoney() {
		// Example: counts 2 and 1 with prices "12.5" and "3" give 28.0, shown as ￥28.00; a price
		// that does not parse counts as 0.
		totalMoney = 0;
		for (PromotionData item : promotionlist) {
			double price = 0;
			try {
				price = Double.parseDouble(item.getSell_price());
			} catch (Exception e) {
				e.printStackTrace();
			}
			totalMoney += (item.getNums() * price);
		}

		// The pattern always prints two decimal places, so 5 shows as 5.00.
		DecimalFormat df = new DecimalFormat("0.00");
		tv_prices.setText("￥" + df.format(totalMoney));
	}

	/**
	 * 去付款
	 */
	private void toPayment() {
		// 按照店家分类排列商品
		final ArrayList<ShopBean> shopList = new ArrayList<ShopBean>();
		// Only items with a count above zero are ordered. Each becomes a ProductBean and is added
		// to the shop with the same shop id, so the first item seen for a shop sets that shop's
		// name and delivery minimum.
		for (PromotionData item : promotionlist) {
			if (item.getNums() > 0) {
				boolean isShopExit = false;
				ProductBean product = new ProductBean();
				product.setName(item.getName());
				product.setGoods_id(item.getId());
				product.setImg(item.getImg());
				product.setSell_price(item.getSell_price());
				product.setCount(item.getNums());
				product.setUnit(item.getUnit());
				product.setWeight(item.getWeight());
				product.setIs_promotion(item.getIs_promotion());
				// TextUtils.equals also matches two null shop ids, so items without a shop id fall
				// into one group.
				for (ShopBean shopBean : shopList) {
					if (TextUtils.equals(shopBean.getShopId(),
							item.getShop_id())) {
						isShopExit = true;
						shopBean.getProductList().add(product);
						break;
					}
				}
				if (!isShopExit) {
					ShopBean shopBean = new ShopBean();
					shopBean.setShopId(item.getShop_id());
					shopBean.setShopName(item.getShop_name());
					shopBean.setSendPrice(item
							.getDeliver_min_price());
					// An empty delivery minimum becomes "0.00", so any total reaches it below.
					if (TextUtils.isEmpty(shopBean.getSendPrice())) {
						shopBean.setSendPrice("0.00");
					}
					ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
					productList.add(product);
					shopBean.setProductList(productList);
					shopList.add(shopBean);
				}
			}
		}

		boolean hasCanNotSend = false;
		final ArrayList<ShopBean> payShopList = new ArrayList<ShopBean>();
		for (ShopBean shop : shopList) {
			double sendPrice = 0;// 起送价格
			double shopAllPrice = 0;// 商店订单价格
			// 价格或起送价不是数字时按 0 算，同 calculateMoney
			try {
				if (!TextUtils.isEmpty(shop.getSendPrice())) {
					sendPrice = Double.parseDouble(shop.getSendPrice());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (ProductBean product : shop.getProductList()) {
				try {
					shopAllPrice += (product.getCount() * Double
							.parseDouble(product.getSell_price()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A shop total that reaches its minimum (20.00 against 20) is ordered; only a total
			// below it is held back and sets hasCanNotSend.
			if (sendPrice <= shopAllPrice) {
				payShopList.add(shop);
			} else {
				hasCanNotSend = true;
			}
		}
		// When a shop falls short of its minimum, the user decides; Yes orders only the shops
		// collected in payShopList.
		if (hasCanNotSend) {
			RemindDialogUtil.showRemindDialog(SearchProductResultActivity.this,
					"您有商品未达到起送价\n是否继续购买？",
					new RemindDialogUtil.DialogCallBack() {
						@Override
						public void clickYes() {
							// If every shop fell short, Yes just closes the dialog without opening
							// the order page.
							if (payShopList.size() > 0) {
								Intent intent = new Intent(
										SearchProductResultActivity.this,
										PlaceOrderActivity.class);
								intent.putExtra("shopList", payShopList);
								startActivity(intent);
							}
							RemindDialogUtil.hideRemindDialog();
						}
						@Override
						public void clickCancel() {
							RemindDialogUtil.hideRemindDialog();
						}
					});
		} else {
			// No shop fell short, so payShopList holds every grouped shop and the order page opens
			// at once.
			Intent intent = new Intent(SearchProductResultActivity.this,
					PlaceOrderActivity.class);
			intent.putExtra("shopList", payShopList);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.ll_now_gopay:
			// totalMoney is rebuilt on each count change and each reload, so an empty selection is
			// stopped here with a hint instead of opening the order page.
			if (totalMoney <= 0) {
				Toast.makeText(SearchProductResultActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
			} else {
				toPayment();
			}
			break;
		default:
			break;
		}
	}
}
