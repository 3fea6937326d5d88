/*
 * Shows one product's page. onCreate reads the product id from the launching intent, builds the
 * detail and comment fragments, then posts a product request. That reply fills mProductBean,
 * mShopBean and the banner list before a second request loads the shop's promotions. The shared
 * beans then drive the header views, the favourite toggles, the stock and delisting checks behind
 * the cart and buy buttons, and the quantity popup that edits the count. Placing an order compares
 * the total with the shop's minimum delivery price, picks promotions from promotionList and hands
 * the shop, holding this one product, to PlaceOrderActivity. A self-reposting Runnable scrolls the
 * banner every three seconds, pauses while it is touched, and is removed in onDestroy.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.classify.ShoppingCartActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.bean.AdvertBean;
import com.velnono.shengduoduo.bean.ProductBean;
import com.velnono.shengduoduo.bean.PromotionBean;
import com.velnono.shengduoduo.bean.ShopBean;
import com.velnono.shengduoduo.fragment.ProductCommentFragment;
import com.velnono.shengduoduo.fragment.ProductDetailFragment;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.ScreenUtils;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.util.ShoppingCartUtil;
import com.velnono.shengduoduo.view.photoview.ImagePagerActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the title bar, info panel, bottom buttons and popup controls; onClick
 * branches on the view id, and most actions check the stored login flag first.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_shop_name;			//店家名称
	private ViewPager vp_banner;			//广告条
	private LinearLayout ll_dot;			//小圆点
	private TextView tv_product_name;		//商品名称
	private TextView tv_price_now;			//当前价格
	private TextView tv_price_original;		//原价价格
	private TextView tv_monthly_sales;		//月销量
	private TextView tv_address;			//店家地址
	private TextView tv_product_detail;		//商品详情按钮
	private TextView tv_comment;			//商品评论按钮
	private TextView tv_collect_shop;		//收藏按钮
	private TextView tv_collect_product;	//收藏按钮
	
	/**
	 * These popup views are assigned only when showProductNumPop first builds the popup; the
	 * popup's buttons that use them exist only after that.
	 */
	private ImageView iv_pop_img;			//弹出式窗口图片
	private TextView tv_pop_price;			//弹出式窗口 价格
	private TextView tv_pop_stock;			//弹出式窗口 库存 
	private TextView tv_pop_number;			//弹出式窗口 数量
	private PopupWindow popNumber;			//弹出式窗口

	/** 商品id */
	private String productId;
	/**
	 * Seller id taken from seller_info in the product reply; it stays null until that reply
	 * arrives, yet getPromotion, the shop page intent and the shop favourite requests all send it.
	 */
	private String shopid;
	
	/**
	 * Both beans start empty and are filled in place by the product reply; toPlaceOrder later
	 * attaches the product to the shop bean and sends the shop on.
	 */
	private ShopBean mShopBean = new ShopBean();
	private ProductBean mProductBean = new ProductBean();
	/**
	 * Replaced wholesale by the Gson result in getPromotion, so its order is the server's order,
	 * which toPlaceOrder relies on when choosing promotions.
	 */
	private ArrayList<PromotionBean> promotionList = new ArrayList<PromotionBean>();
	/**
	 * advertImgs, dots and advertList share indexes: entry i of each belongs to banner image i.
	 */
	private ArrayList<ImageView> advertImgs = new ArrayList<ImageView>();
	private ArrayList<View> dots = new ArrayList<View>();
	private ArrayList<AdvertBean> advertList = new ArrayList<AdvertBean>();
	/**
	 * Index 0 is the detail fragment and index 1 the comment fragment; showInfo and switchPage
	 * reach them by these positions.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id extra identifies the product for the detail request, the favourite calls, the
		// cart and the comment fragment.
		productId = getIntent().getStringExtra("id");
		setContentView(R.layout.activity_product_detail);
		
		// initViewPager must run before getProductDetail, since showInfo casts mFragmentList entry
		// 0 when the reply comes back.
		initUI();
		initViewPager();
		getProductDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without removing action, the banner Runnable would keep reposting itself on the pager
		// after the activity is gone.
		vp_banner.removeCallbacks(action);// 停掉轮播
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.product_detail);
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		// The title bar's right icon becomes the cart shortcut, which opens only for a logged-in
		// user.
		ImageView iv_cart = (ImageView) findViewById(R.id.iv_layout_title_right);
		iv_cart.setVisibility(View.VISIBLE);
		iv_cart.setImageResource(R.drawable.shopping_cart_white);
		iv_cart.setOnClickListener(this);
		
		tv_shop_name = (TextView) findViewById(R.id.tv_product_detail_shop_name);
		vp_banner = (ViewPager) findViewById(R.id.vp_product_detail_banner);
		ll_dot = (LinearLayout) findViewById(R.id.ll_product_detail_banner_dot);
		tv_product_name = (TextView) findViewById(R.id.tv_product_detail_product_name);
		tv_price_now = (TextView) findViewById(R.id.tv_product_detail_price_now);
		tv_price_original = (TextView) findViewById(R.id.tv_product_detail_price_original);
		tv_monthly_sales = (TextView) findViewById(R.id.tv_product_detail_monthly_sales);
		tv_address = (TextView) findViewById(R.id.tv_product_detail_address);
		tv_product_detail = (TextView) findViewById(R.id.tv_product_detail_product_detail);
		tv_comment = (TextView) findViewById(R.id.tv_product_detail_comment);
		tv_collect_shop = (TextView) findViewById(R.id.tv_product_detail_collect_shop);
		tv_collect_product = (TextView) findViewById(R.id.tv_product_detail_collect_product);

		// Paints the market price with a strike-through so it reads as the former price beside the
		// selling price.
		tv_price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		
		// 调整banner条的高度
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vp_banner.getLayoutParams();
		// Setting the height to the screen width makes the banner square; a 1080 px wide screen
		// gives a 1080 px tall pager.
		layoutParams.height  = ScreenUtils.getScreenWidth(ProductDetailActivity.this);
		vp_banner.setLayoutParams(layoutParams);
		
		tv_shop_name.setOnClickListener(this);
		tv_product_detail.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_collect_shop.setOnClickListener(this);
		tv_collect_product.setOnClickListener(this);

		findViewById(R.id.tv_product_detail_shopping_cart).setOnClickListener(this);
		findViewById(R.id.tv_product_detail_buy).setOnClickListener(this);
		
	}

	/**
	 * 获取商品详情
	 */
	private void getProductDetail(){
		// The dialog stays up until the reply is handled; both the finally block and onFailure
		// hide it.
		MyProgressDialog.dialogShow(ProductDetailActivity.this);
		String url = "http://www.shop.example//app/get_GoodsInfo";
		
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("goods_id", productId);
		HttpClientUtil.getInstance(ProductDetailActivity.this).post(ProductDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					int code = info.optInt("code", -1);
					// Any code other than 0, including a missing code read as -1, leaves the
					// screen unfilled apart from hiding the dialog.
					if(code == 0){
						// getJSONObject and getJSONArray throw JSONException for missing keys, so
						// an absent result, photo or seller_info skips the rest, including the
						// three display calls below.
						JSONObject jsonObject = info.getJSONObject("result");
						if(jsonObject != null){
							mProductBean.setGoods_id(productId);
							mProductBean.setProduct_id(jsonObject.optString("id"));
							mProductBean.setName(jsonObject.optString("name"));
							mProductBean.setSell_price(jsonObject.optString("sell_price"));
							mProductBean.setMarket_price(jsonObject.optString("market_price"));
							mProductBean.setSale(jsonObject.optString("sale"));
							mProductBean.setUnit(jsonObject.optString("unit"));
							mProductBean.setWeight(jsonObject.optString("weight"));
							
							// Server image paths are relative; each is prefixed with the host,
							// here and for the photos and banner images.
							mProductBean.setImg("http://www.shop.example/" + jsonObject.optString("img"));
							
							mProductBean.setStore_nums(jsonObject.optString("store_nums"));
							mProductBean.setIsFavorite(jsonObject.optInt("is_favorite"));
							mProductBean.setContent(jsonObject.optString("content_app"));
							mProductBean.setIs_Del(jsonObject.optInt("is_del"));
							mProductBean.setIs_promotion(jsonObject.optInt("is_promotion"));
							// Quantity starts at 1; the popup's minus and plus buttons move it
							// from there.
							mProductBean.setCount(1);
							
							// Each photo object's img path becomes a full URL, kept in order; the
							// list reaches the detail fragment through setInfo in showInfo.
							JSONArray photoArray = jsonObject.getJSONArray("photo");
							if(photoArray != null){
								ArrayList<String> photoList = new ArrayList<String>();
								for(int i = 0 ; i < photoArray.length(); i++){
									JSONObject photoObject = photoArray.getJSONObject(i);
									photoList.add("http://www.shop.example/" + photoObject.optString("img"));
								}
								
								mProductBean.setImgList(photoList);
							}
							
							String ad_img;
							// A JSON null becomes an empty string, which leaves advertList empty,
							// so the banner shows a single placeholder image.
							if(jsonObject.isNull("ad_img")){
								ad_img = "";
							}else{
								ad_img = jsonObject.getString("ad_img");
							}
							if(!TextUtils.isEmpty(ad_img)){
								// ad_img is a comma-separated list; "a.jpg,b.jpg" yields two
								// AdvertBeans in that order.
								String[] adImgList = ad_img.split(",");
								advertList.clear();
								for(int i = 0 ; i < adImgList.length; i++){
									AdvertBean bean = new AdvertBean();
									bean.setImage("http://www.shop.example/" + adImgList[i]);
									
									advertList.add(bean);
								}
							}
							
							JSONObject jsonObject2 = jsonObject.getJSONObject("seller_info");
							if(jsonObject2 != null){
								// shopid must be set here before getPromotion runs, since that
								// request sends it and reads the reply keyed by it.
								shopid = jsonObject2.optString("id");
								mShopBean.setShopId(shopid);
								
								mShopBean.setShopName(jsonObject2.optString("true_name"));
								mShopBean.setAddress(jsonObject2.optString("address"));
								mShopBean.setIs_favorite(jsonObject2.optInt("is_favorite"));
								mShopBean.setSendPrice(jsonObject2.optString("deliver_min_price"));
								// An empty minimum delivery price becomes "0.00", so
								// Double.parseDouble in toPlaceOrder gets a number and any total
								// passes the check.
								if(TextUtils.isEmpty(mShopBean.getSendPrice())){
									mShopBean.setSendPrice("0.00");
								}
							}
						}
						// These run only after both beans are filled; getPromotion comes last
						// because it depends on shopid.
						showInfo();
						showBannerInfo();
						getPromotion();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
			}
		});
	}
	
	/**
	 * 获取商店促销优惠活动
	 */
	private void getPromotion(){
		String url = "http://www.shop.example//app/get_SellerPromotion";
		
		RequestParams params = new RequestParams();
		// seller_ids is sent as a bracketed list holding the one id; 12 becomes "[12]".
		params.put("seller_ids", "[" + shopid + "]");
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		HttpClientUtil.getInstance(ProductDetailActivity.this).post(ProductDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					int code = info.optInt("code", -1);
					if(code == 0){
						// Old promotions are cleared on a success code; a later parse failure then
						// leaves the list empty, so toPlaceOrder applies none.
						promotionList.clear();
						JSONObject result = info.getJSONObject("result");
						if(result != null){
							// The result object is keyed by seller id; getJSONObject throws when
							// this shop has no entry, and the catch absorbs it.
							JSONObject shopPromotion = result.getJSONObject(shopid);
							if(shopPromotion != null){
								if(!shopPromotion.isNull("promotion_list")){
									JSONArray promotion_array = shopPromotion.getJSONArray("promotion_list");
									// An empty promotion_list keeps the cleared list instead of
									// storing Gson's output.
									if(promotion_array.length() > 0){
										Gson gson = new Gson();
										promotionList = gson.fromJson(promotion_array.toString(), 
												new TypeToken<ArrayList<PromotionBean>>() {
												}.getType());
									}
								}
							}
						}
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
	 * 设置商品信息、商店信息
	 */
	private void showInfo(){
		// Prices and sales are shown as the server's strings, without parsing.
		tv_price_now.setText("￥" + mProductBean.getSell_price());
		tv_price_original.setText(mProductBean.getMarket_price());
		tv_monthly_sales.setText("总销量 " + mProductBean.getSale());
		tv_product_name.setText(mProductBean.getName());
		// Any is_favorite other than 1, including the optInt default 0, shows the not-favourite
		// icon.
		if(mProductBean.getIsFavorite() != 1){
			tv_collect_product.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.star_collect_f, 0, 0);
		}else{
			tv_collect_product.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.star_collect_t, 0, 0);
		}
		
		tv_shop_name.setText(mShopBean.getShopName());
		tv_address.setText(mShopBean.getAddress());
		if(mShopBean.getIs_favorite() != 1){
			tv_collect_shop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart_red_f, 0, 0);
		}else{
			tv_collect_shop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart_red_t, 0, 0);
		}
		
		((ProductDetailFragment) mFragmentList.get(0)).setInfo(mProductBean.getContent(), mProductBean.getImgList());
	}
	
	/**
	 * 初始化整个fragment 片段
	 */
	private void initViewPager(){
		//详情fragment
		ProductDetailFragment detailFragment = new ProductDetailFragment();
		// The detail fragment gets only type 0; its content and photos arrive later through
		// setInfo from showInfo.
		Bundle bundle1 =new Bundle();
		bundle1.putInt("type", 0);
		detailFragment.setArguments(bundle1);
		mFragmentList.add(detailFragment);
		
		//评论fragment
		ProductCommentFragment commentFragment = new ProductCommentFragment();
		// The comment fragment gets type 1 and the product id.
		Bundle bundle2 =new Bundle();
		bundle2.putInt("type", 1);
		bundle2.putString("id", productId);
		commentFragment.setArguments(bundle2);
		mFragmentList.add(commentFragment);
		
		FragmentManager cfm = getSupportFragmentManager();
		FragmentTransaction bt = cfm.beginTransaction();
		
		// The detail page shows first; switchPage later swaps the same container between the two
		// kept instances.
		bt.replace(R.id.ll_product_detail_content, mFragmentList.get(0));
		bt.commit();
	}
	
	/**
	 * 根据选择类型切换相应fragment
	 */
	private void switchPage(int currentInt){
		// 0 selects details and 1 comments; any other value changes no styling and commits an
		// empty transaction.
		FragmentManager cfm = getSupportFragmentManager();
		FragmentTransaction bt = cfm.beginTransaction();
		
		switch (currentInt) {
		case 0:
			// The selected tab gets white text on the red shape, and the other tab dark text on
			// white.
			tv_product_detail.setTextColor(getResources().getColor(R.color.white));
			tv_comment.setTextColor(Color.parseColor("#444444"));
			
			tv_product_detail.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_comment.setBackgroundResource(R.color.white);
			
			bt.replace(R.id.ll_product_detail_content, mFragmentList.get(0));
			break;
		case 1:
			tv_product_detail.setTextColor(Color.parseColor("#444444"));
			tv_comment.setTextColor(getResources().getColor(R.color.white));
			
			tv_product_detail.setBackgroundResource(R.color.white);
			tv_comment.setBackgroundResource(R.drawable.shape_btn_red_999);
			
			bt.replace(R.id.ll_product_detail_content, mFragmentList.get(1));
			break;
		default:
			break;
		}
		bt.commit();
	}

	/**
	 * 设置广告图片
	 */
	private void showBannerInfo(){
		// Each banner image gets one ImageView and one dot, which keeps the indexes of advertImgs,
		// dots and advertList aligned.
		for(int i = 0; i < advertList.size(); i++){
			ImageView imageView = new ImageView(ProductDetailActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			AdvertBean advertBean = advertList.get(i);
			// Glide loads the image asynchronously into the view and shows temp_no_picture if
			// loading fails.
			Glide.with(ProductDetailActivity.this).load(advertBean.getImage())
					.error(R.drawable.temp_no_picture).into(imageView);
			
			advertImgs.add(imageView);
			
			View view = new View(ProductDetailActivity.this);
			// The dot is added before its LayoutParams are read, because addView gives it the
			// LinearLayout.LayoutParams cast below.
			ll_dot.addView(view);
			// 加载shape shape_dot_white创建
			view.setBackgroundResource(R.drawable.shape_dot_white);
			// 得到当前小圆点的LayoutParams 动态改变宽高值
			LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) view.getLayoutParams();
			// Sizes and margins are raw pixels: each dot is 10 px square with 2 px on either side,
			// so dots sit 4 px apart.
			Params.height = 10;
			Params.width = 10;
			//设置每个View左右间距为2像素
			Params.setMargins(2, 0, 2, 0);
			
			
			view.setLayoutParams(Params);
			dots.add(view);
		}
		
		// The adapter reuses these ImageViews for every position instead of creating new ones.
		AdvertPagerAdapter pagerAdapter = new AdvertPagerAdapter(advertImgs, advertList);
		vp_banner.setAdapter(pagerAdapter);
		vp_banner.setOnPageChangeListener(new AdvertPageChangeListener(advertList, dots));
		vp_banner.setOnTouchListener(new PagerTouchListener(vp_banner));

		/** 使用postDelayed实现广告的定时变化 */
		vp_banner.postDelayed(action, 3000);

		// Starting at index size maps to image 0 (with 3 images, 3 % 3 = 0) and leaves pages to
		// swipe back to; with one or no images the adapter reports a single page.
		vp_banner.setCurrentItem(advertList.size());
		// Only the first dot is highlighted up front, matching the image shown at the start
		// position.
		if (dots.size() > 0) {
			// 加载shape shape_dot_blue创建
			dots.get(0).setBackgroundResource(R.drawable.shape_dot_blue);
		}
	}
	
	/** banner的动作，要动态处理 */
	private Runnable action = new Runnable() {
		// Moves one page forward with animation and reposts itself, so it runs every 3000 ms until
		// onDestroy or a touch removes it.
		public void run() {
			int currentItem = vp_banner.getCurrentItem();
			vp_banner.setCurrentItem(currentItem + 1, true);
			
			vp_banner.postDelayed(action, 3000);
		}
	};

	/**
	 * Shared across the click branches; it holds the last stock value that parsed, starting at 0.
	 */
	private int store_num;
	@Override
	public void onClick(View v) {
		// Login state is read on every click, so a login finished elsewhere applies without
		// reloading.
		boolean isLogin = SharedPreUtils.getBoolean("share_is_login", false);
		try {
			// Stock is reparsed on each click; if store_nums isn't a number the earlier value
			// stays, which is 0 before any parse succeeds, and that blocks the cart and buy
			// buttons.
			store_num = Integer.parseInt(mProductBean.getStore_nums());
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (v.getId()) {
		case R.id.tv_product_detail_shop_name:
			// OthersShopActivity receives the seller id under the shopids key.
			Intent intent = new Intent(ProductDetailActivity.this, OthersShopActivity.class);
			intent.putExtra("shopids", shopid);
			startActivity(intent);
			break;
		case R.id.tv_product_detail_product_detail:
			switchPage(0);
			break;
		case R.id.tv_product_detail_comment:
			switchPage(1);
			break;
		case R.id.tv_product_detail_collect_shop:
			if(isLogin){
				isShop();
			}else{
				toLogin();
			}
			break;
		case R.id.tv_product_detail_collect_product:
			if(isLogin){
				isProduct();
			}else{
				toLogin();
			}
			break;
		case R.id.tv_product_detail_shopping_cart:
			if(isLogin){
				// Stock here only gates the call; addShopCart repeats the stock check and also
				// refuses delisted products.
				if(store_num > 0){
					addShopCart();
				}else{
					Toast.makeText(ProductDetailActivity.this, "库存不足，无法加入购物车", Toast.LENGTH_SHORT).show();;
				}
			}else{
				toLogin();
			}
			break;
		case R.id.tv_product_detail_buy:
			if(isLogin){
				// Buying needs is_del 0 and stock above zero before the quantity popup opens.
				if (mProductBean.getIs_Del() == 0) {
					if (store_num > 0) {
						showProductNumPop();
					} else {
						Toast.makeText(ProductDetailActivity.this,"库存不足，无法购买",Toast.LENGTH_SHORT ).show();
					}
				} else {
					Toast.makeText(ProductDetailActivity.this, "商品已下架，无法购买", Toast.LENGTH_SHORT ).show();
				}
			}else{
				toLogin();
			}
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.iv_layout_title_right:
			if(isLogin){
				Intent intent2 = new Intent(ProductDetailActivity.this, ShoppingCartActivity.class);
				startActivity(intent2);
			}else{
				toLogin();
			}
			break;
		case R.id.iv_pop_product_num_close:
			if(popNumber != null){
				popNumber.dismiss();
			}
			break;
		case R.id.tv_pop_product_num_subtract:
			// The count never drops below 1: at 1 it stays 1, and at 3 it becomes 2.
			if (mProductBean.getCount() <= 1) {
				mProductBean.setCount(1);
			} else {
				mProductBean.setCount(mProductBean.getCount()-1);
			}
			
			tv_pop_number.setText(mProductBean.getCount() + "");
			break;
		case R.id.tv_pop_product_num_add:
			int strck = 0;
			try {
				strck = Integer.parseInt(mProductBean.getStore_nums());
			} catch (Exception e) {
			}
			
			// The count is capped at the parsed stock: with stock 5, a count of 5 stays 5 and a
			// count of 4 becomes 5.
			if (mProductBean.getCount() >= strck) {
				mProductBean.setCount(strck);
			} else {
				mProductBean.setCount(mProductBean.getCount() + 1);
			}
			
			tv_pop_number.setText(mProductBean.getCount() + "");
			break;
		case R.id.tv_pop_product_num_ensure: // 确定
			// Confirm hands off to toPlaceOrder, which dismisses the popup only when the order
			// screen opens.
			toPlaceOrder();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据状态设置相应图显示
	 */
	private void isProduct(){
		// The icon and local flag change at once, before the favourite request replies, so
		// repeated taps alternate between the add and delete requests.
		if(mProductBean.getIsFavorite() != 1){
			tv_collect_product.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.star_collect_t, 0, 0);
			addProduct();
			mProductBean.setIsFavorite(1);
		}else{
			tv_collect_product.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.star_collect_f, 0, 0);
			deleteProduct();
			mProductBean.setIsFavorite(0);
		}
	}
	
	/**
	 * 根据状态设置相应图显示
	 */
	private void isShop(){
		// The same toggle for the seller: state 1 sends the delete request and sets 0; anything
		// else sends add and sets 1.
		if(mShopBean.getIs_favorite() != 1){
			tv_collect_shop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart_red_t, 0, 0);
			addShop();
			mShopBean.setIs_favorite(1);
		}else{
			tv_collect_shop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart_red_f, 0, 0);
			delShop();
			mShopBean.setIs_favorite(0);
		}
	}

	/**
	 * 加入购物车
	 */
	private void addShopCart(){
		// Adding goes through ShoppingCartUtil with the product id only; its boolean result picks
		// the success or failure toast.
		int store = Integer.parseInt(mProductBean.getStore_nums());
		if(mProductBean.getIs_Del() == 0){
			if(store > 0){
				if(ShoppingCartUtil.addProductToCart(productId)){
					Toast.makeText(ProductDetailActivity.this, "加入购物车成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ProductDetailActivity.this, "加入购物车失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ProductDetailActivity.this, "商品库存不足，无法加入购物车", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(ProductDetailActivity.this, "商品已下架，无法加入购物车", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 弹出购买数量选择框
	 */
	private void showProductNumPop(){
		// The popup and its views are built once and reused, so price, stock and image are bound
		// from the bean's values at the first opening; the count lives in mProductBean and carries
		// over between openings.
		if (popNumber == null) {
			View view = getLayoutInflater().inflate(R.layout.pop_product_num,
					null);
			popNumber = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popNumber.setBackgroundDrawable(getResources().getDrawable(
					R.color.white));
			popNumber.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			popNumber.setAnimationStyle(R.style.popwin_anim_style);
			iv_pop_img = (ImageView) view.findViewById(R.id.iv_pop_product_num_img);
			tv_pop_price = (TextView) view.findViewById(R.id.tv_pop_product_num_price);
			tv_pop_stock = (TextView) view.findViewById(R.id.tv_pop_product_num_stock);
			tv_pop_number = (TextView) view.findViewById(R.id.tv_pop_product_num_number);
			
			view.findViewById(R.id.iv_pop_product_num_close).setOnClickListener(this);
			view.findViewById(R.id.tv_pop_product_num_subtract).setOnClickListener(this);
			view.findViewById(R.id.tv_pop_product_num_add).setOnClickListener(this);
			view.findViewById(R.id.tv_pop_product_num_ensure).setOnClickListener(this);

			tv_pop_price.setText("￥ " + mProductBean.getSell_price());
			tv_pop_stock.setText("库存：" + mProductBean.getStore_nums() + "件");
			Glide.with(ProductDetailActivity.this).load(mProductBean.getImg()).into(iv_pop_img);
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 40 percent while the popup shows; the dismiss listener
		// restores full opacity.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);

		// 设置popWindow外面可点击
		popNumber.setOutsideTouchable(true);
		// 设置popWindow可点击
		popNumber.setFocusable(true);

		View parent = LayoutInflater.from(this).inflate(R.layout.activity_account_info, null);
		popNumber.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		popNumber.update();

		popNumber.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Opacity returns to 1 after a 300 ms delay, posted through a Handler created on
				// the thread running the dismiss callback.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
	}

	/**
	 * 下单
	 */
	private void toPlaceOrder(){
		// The total is unit price times count, e.g. 12.5 × 3 = 37.5, and it is compared with the
		// shop's minimum delivery price.
		double sellerPrice = Double.parseDouble(mProductBean.getSell_price());
		double totalMoney = sellerPrice * mProductBean.getCount();
		
		double sendPrice = Double.parseDouble(mShopBean.getSendPrice());
		if (totalMoney < sendPrice) {
			Toast.makeText(ProductDetailActivity.this, "订单未达到最低配送金额", Toast.LENGTH_SHORT).show();
		} else {
			// Both promotion slots are reset first, since mShopBean keeps them from an earlier
			// order attempt.
			mShopBean.setUnPromotionBean(null);
			mShopBean.setPromotionBean(null);
			
			// Walks promotions in server order: each condition above the total becomes the
			// unreached promotion, and the first one the total meets becomes the applied promotion
			// and ends the loop. With conditions 100, 50, 20 and a total of 60, 100 is kept as
			// unreached and 50 is applied.
			for (PromotionBean promotionBean : promotionList) {
				double condition = Double.parseDouble(promotionBean.getCondition());
				if (condition > totalMoney) {
					mShopBean.setUnPromotionBean(promotionBean);
				} 
				if (condition <= totalMoney) {
					mShopBean.setPromotionBean(promotionBean);
					break;
				}
			}
			// The shop bean, carrying a one-item product list, is sent in a one-element list under
			// shopList.
			Intent intent = new Intent(ProductDetailActivity.this, PlaceOrderActivity.class);
			ArrayList<ShopBean> shopList = new ArrayList<ShopBean>();
			ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
			
			productList.add(mProductBean);
			mShopBean.setProductList(productList);
			shopList.add(mShopBean);
			
			intent.putExtra("shopList", shopList);
			startActivity(intent);
			
			// Dismissing also fires the listener that restores window opacity.
			if (popNumber != null) popNumber.dismiss();
		}
		
	}
	
	/**
	 * 删除收藏店铺
	 */
	private void delShop() {
		// Removing the seller favourite posts the user and seller ids; the reply's code is read
		// but drives nothing, because isShop has already changed the icon.
		String url = "http://www.shop.example//app/del_SellerFavorite";
		
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("seller_id", shopid);
		HttpClientUtil.getInstance(ProductDetailActivity.this).post(ProductDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					info.optInt("code", -1);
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
	 * 添加收藏店铺
	 */
	private void addShop() {
		// Counterpart of delShop, with the same parameters.
		String url = "http://www.shop.example//app/add_SellerFavorite";
		
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("seller_id", shopid);
		HttpClientUtil.getInstance(ProductDetailActivity.this).post(ProductDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					info.optInt("code", -1);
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
	 * 添加收藏商品
	 */
	private void addProduct() {
		// Adds the product favourite by goods id; JSON errors in the reply are swallowed.
		String url = "http://www.shop.example//app/add_GoodsFavorite";
		
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("goods_id", productId);
		HttpClientUtil.getInstance(ProductDetailActivity.this).post(ProductDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					info.optInt("code", -1);
				} catch (JSONException e) {
					
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	/**
	 * 删除收藏商品
	 */
	private void deleteProduct() {
		// Deletes the product favourite; onFailure is empty, so the icon set in isProduct stays as
		// tapped.
		String url = "http://www.shop.example//app/del_GoodsFavorite";
		
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("goods_id", productId);
		HttpClientUtil.getInstance(ProductDetailActivity.this).post(ProductDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					info.optInt("code", -1);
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
	 * 跳转到登陆界面之前给出dialog 提示
	 */
	private void toLogin(){
		// Confirming closes the dialog and opens LoginActivity; cancelling only closes it and
		// leaves this page as it was.
		RemindDialogUtil.showRemindDialog(ProductDetailActivity.this, "是否现在登录？", new RemindDialogUtil.DialogCallBack() {
			
			@Override
			public void clickYes() {
				RemindDialogUtil.hideRemindDialog();
				Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}

	/**
	 * Highlights the dot for the shown image, mapping the virtual page index back to an image by
	 * position modulo image count.
	 */
	class AdvertPageChangeListener implements ViewPager.OnPageChangeListener {
		private ArrayList<AdvertBean> mAdvertBeans;
		private ArrayList<View> mDots;

		public AdvertPageChangeListener(ArrayList<AdvertBean> advertBeans, ArrayList<View> dots) {
			this.mAdvertBeans = advertBeans;
			this.mDots = dots;
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mAdvertBeans.size(); i++) {
				// With 3 images and position 4, 4 % 3 = 1, so dot 1 turns blue and dots 0 and 2
				// turn white; with no images the loop does not run.
				if ((position % mAdvertBeans.size()) == i) {
					// 加载shape shape_dot_blue创建
					mDots.get(i).setBackgroundResource(R.drawable.shape_dot_blue);
				} else {
					// 加载shape shape_dot_white创建
					mDots.get(i).setBackgroundResource(R.drawable.shape_dot_white);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
	
	/**
	 * Pauses auto-scroll while a finger is down and restarts the full 3000 ms delay when it lifts.
	 */
	class PagerTouchListener implements View.OnTouchListener {
		private ViewPager mAdViewPager;

		public PagerTouchListener(ViewPager adViewPager) {
			this.mAdViewPager = adViewPager;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mAdViewPager.removeCallbacks(action);
				break;

			case MotionEvent.ACTION_UP:
				if (mAdViewPager != null) {
					// Removing first avoids a second pending action, which would double the scroll
					// rate.
					mAdViewPager.removeCallbacks(action);
					mAdViewPager.postDelayed(action, 3000);
				}
				break;
			}
			// Returning false leaves the event to the ViewPager, so swiping still works.
			return false;
		}
	}
	
	/**
	 * Presents the few banner ImageViews as a long row of pages by reusing them by index modulo
	 * the image count.
	 */
	class AdvertPagerAdapter extends PagerAdapter {
		private ArrayList<ImageView> mImageList;
		private ArrayList<AdvertBean> mAdvertBeans;

		public AdvertPagerAdapter(ArrayList<ImageView> imageList, ArrayList<AdvertBean> advertBeans) {
			this.mImageList = imageList;
			this.mAdvertBeans = advertBeans;
		}

		@Override
		public int getCount() {
			// With two or more images, 100000 pages allow long scrolling in both directions from
			// the start index; one or zero images give a single page.
			return (mAdvertBeans.size() > 1) ? 100000 : 1;
		}

		/**
		 * Nothing is removed here: views stay attached, and instantiateItem detaches and
		 * re-attaches each shared view when its index comes up again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView;
			if (mAdvertBeans.size() > 0) {
				// The same ImageView serves every position with the same remainder, such as 1, 4
				// and 7 for 3 images, so it is removed from the container before being added
				// again.
				container.removeView(mImageList.get(position % mAdvertBeans.size()));
				container.addView(mImageList.get(position % mAdvertBeans.size()));

				imageView = mImageList.get(position % mAdvertBeans.size());
			} else {
				// With no banner images, a placeholder view is built for the single page.
				imageView = new ImageView(ProductDetailActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.temp_no_picture);
				container.addView(imageView);
			}
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are identified by the view instance that instantiateItem returned.
			return arg0 == arg1;
		}

	}
	
	protected void imageBrower(int position, ArrayList<ImageView> mImageList) {
		Intent intent = new Intent(ProductDetailActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", mImageList);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * 绑定 FragmentActivity 和 Fragments
	 */
	class DetailPagerAdapter extends FragmentPagerAdapter{
		/**
		 * Set only by the two-argument constructor.
		 */
		private ArrayList<Fragment> fragmentsList;  

		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public DetailPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments; 
		}
		
		@Override
		public int getCount() {
			// Page count and pages come straight from the list given to the constructor.
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}
		
		@Override  
		public int getItemPosition(Object object) {   
			// Delegates to the default, which reports positions as unchanged, so existing
			// fragments are kept on notifyDataSetChanged.
			return super.getItemPosition(object);  
		} 
	}
}
