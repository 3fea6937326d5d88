/*
 * Drives the home screen: an auto-advancing advert carousel, a city label, shortcut buttons, and
 * one list that switches between four tabs (merchants plus three product feeds), with pull-down
 * refresh and pull-up paging. onCreateView builds everything once and starts the advert,
 * service-phone and location requests. A location fix resolves a city id, which is stored in
 * SharedPreUtils and read by every list request. The shared page counter and showType decide which
 * list a response fills and which adapter is shown, and switchTab swaps the counter per tab. In
 * the product tabs, row quantities feed calculateMoney's footer total and toPayment's per-shop
 * order, and a flag saved before the order screen opens makes onResume reload the tab that was
 * paid from.
 */
package com.velnono.shengduoduo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.classify.SearchProductResultActivity;
import com.velnono.shengduoduo.activity.homepage.BrandActivity;
import com.velnono.shengduoduo.activity.homepage.ChangeNoticeActivity;
import com.velnono.shengduoduo.activity.homepage.CitySelectActivity;
import com.velnono.shengduoduo.activity.homepage.OthersShopActivity;
import com.velnono.shengduoduo.activity.homepage.PlaceOrderActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.activity.homepage.ShopListActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.bean.AdvertBean;
import com.velnono.shengduoduo.bean.ProductBean;
import com.velnono.shengduoduo.bean.ShopBean;
import com.velnono.shengduoduo.shopmerchant.Data;
import com.velnono.shengduoduo.shoppromotion.PromotionData;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil.DialogCallBack;
import com.velnono.shengduoduo.util.ScreenUtils;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.ScrollDisabledListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase.Mode;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshScrollView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageFragment extends Fragment implements OnClickListener {
	/**
	 * Captured once in onCreateView and used as the Context for every view, request and intent
	 * below, so it is null until the view is first created.
	 */
	private Activity mActivity;
	private View rootView;
	private ViewPager vp_banner;
	private TextView tv_city, tv_merchant, tv_new_product, tv_recommend,
			tv_promotion;
	private EditText et_sosuo;
	private LinearLayout ll_gopay, ll_dot;
	private ScrollDisabledListView lv_content;
	private TextView tv_price;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Number of pages successfully loaded for the tab in showType; the request asks for page + 1,
	 * and a value of 0 means the next successful response replaces the list instead of appending
	 * to it.
	 */
	private int page;
	// 各栏已加载的页数（下标同 showType），切换栏目时换用
	private int[] pages = new int[5];
	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Created with the fragment so it can be registered in getLocationInfo; its callback writes
	 * the location into SharedPreUtils and triggers the city-id lookup.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	// 服务电话
	private String servicePhone;
	// 广告轮播图页数上限
	private int bannerMax = 100000;
	// 广告轮播图片集合
	private ArrayList<ImageView> advertImgs = new ArrayList<ImageView>();
	// 轮播图小圆点
	private ArrayList<View> dots = new ArrayList<View>();
	// 广告集合
	private ArrayList<AdvertBean> advertList = new ArrayList<AdvertBean>();
	// 商家列表数据
	private ArrayList<Data> datalist = new ArrayList<Data>();

	// 新品，推荐，特价集合
	private ArrayList<PromotionData> newProductList = new ArrayList<PromotionData>();
	/**
	 * Each list is owned by its own ProductListAdapter below, so the fetch methods only mutate the
	 * list and call notifyDataSetChanged on the matching adapter.
	 */
	private ArrayList<PromotionData> recommendList = new ArrayList<PromotionData>();
	private ArrayList<PromotionData> promotionList = new ArrayList<PromotionData>();

	// 显示的数据类型
	private int showType = 1;// 1商家列表，2新品列表，3推荐列表，4特价列表

	// 用于banner item切换
	private Runnable action = new Runnable() {
		// Advances the banner one page with animation and reposts itself, so after the first post
		// it repeats every 3000 ms until removeCallbacks stops it; because getCount is very large
		// for two or more adverts, the position keeps growing instead of wrapping.
		@Override
		public void run() {
			int curPosition = vp_banner.getCurrentItem();
			vp_banner.setCurrentItem(curPosition + 1, true);
			vp_banner.postDelayed(action, 3000);
		}
	};
	// 商家列表适配器
	private MerchantListAdapter mMerchantAdapter = new MerchantListAdapter();
	// 新品列表适配器
	private ProductListAdapter mNewProductAdapter = new ProductListAdapter(
			newProductList);
	/**
	 * Each adapter keeps a reference to its list, not a copy, so clearing or refilling the list in
	 * place is enough for the adapter to see new data.
	 */
	private ProductListAdapter mRecommendAdapter = new ProductListAdapter(
			recommendList);
	private ProductListAdapter mPromotionAdapter = new ProductListAdapter(
			promotionList);
	// 商品总金额
	private double totalMoney;

	/**
	 * Loads the first merchant page only when the merchant tab is showing and nothing is loaded
	 * yet; resetting page to 0 makes the response clear the list before filling it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (showType == 1 && datalist.size() == 0) {
			page = 0;
			merchantData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so the setup and the one-off requests run once
		// per fragment instance even if the view is requested again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_homepage, null);

			// mActivity must be set before initUI, which uses it for screen metrics.
			mActivity = getActivity();
			initUI();
			getBannerInfo(); // 获取首页广告轮播图配置
			// Applies the initial tab (showType 1, merchants) so the list has an adapter before
			// any data arrives.
			showList();

			getLocalInfo();// 获取本地地址
			getPhone();
		}
		return rootView;
	}

	private void initUI() {

		vp_banner = (ViewPager) rootView
				.findViewById(R.id.vp_fragment_homepage_banner);
		ll_dot = (LinearLayout) rootView
				.findViewById(R.id.ll_fragment_homepage_banner_dot);
		// 高度设定为宽度的24/64
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vp_banner
				.getLayoutParams();
		// For example, a screen 1080 px wide gives 1080 * 24 / 64 = 405 px, using integer
		// division.
		layoutParams.height = ScreenUtils.getScreenWidth(mActivity) * 24 / 64;
		vp_banner.setLayoutParams(layoutParams);

		tv_city = (TextView) rootView
				.findViewById(R.id.tv_fragment_homepage_city);
		// The stored name is shown without its city suffix character; getCityIdByName and
		// onActivityResult later overwrite this label the same way.
		tv_city.setText(SharedPreUtils.getString("select_city_name", "厦门市")
				.replace("市", ""));// 未定位时显示已存或默认的城市
		tv_merchant = (TextView) rootView
				.findViewById(R.id.tv_fragment_homepage_merchant);
		tv_new_product = (TextView) rootView
				.findViewById(R.id.tv_fragment_homepage_new_product);
		tv_recommend = (TextView) rootView
				.findViewById(R.id.tv_fragment_homepage_recommend);
		tv_promotion = (TextView) rootView
				.findViewById(R.id.tv_fragment_homepage_promotion);

		et_sosuo = (EditText) rootView
				.findViewById(R.id.et_fragment_homepage_sosuo);

		// The list sits inside the pull-to-refresh scroll view, which is why the scroll view, not
		// the list, drives refresh and paging.
		lv_content = (ScrollDisabledListView) rootView
				.findViewById(R.id.lv_fragment_homepage_content);

		tv_city.setOnClickListener(this);
		tv_merchant.setOnClickListener(this);
		tv_new_product.setOnClickListener(this);
		tv_recommend.setOnClickListener(this);
		tv_promotion.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_homepage_search)
				.setOnClickListener(this);
		rootView.findViewById(R.id.iv_fragment_homepage_search)
				.setOnClickListener(this);
		rootView.findViewById(R.id.ll_fragment_homepage_brand)
				.setOnClickListener(this);
		rootView.findViewById(R.id.ll_fragment_homepage_procurement_hall)
				.setOnClickListener(this);
		rootView.findViewById(R.id.ll_fragment_homepage_change_notice)
				.setOnClickListener(this);
		rootView.findViewById(R.id.ll_fragment_homepage_customer_service)
				.setOnClickListener(this);
		ll_gopay = (LinearLayout) rootView.findViewById(R.id.ll_gopay);
		tv_price = (TextView) rootView.findViewById(R.id.tv_price);
		rootView.findViewById(R.id.ll_now_gopay).setOnClickListener(this);
		// 刷新控件
		mPullRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.ScrollView1);
		// Starts with both pull directions enabled; the fetch methods narrow it to pull-from-start
		// once the last page is reached, and switchTab widens it again.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					// A pull down restarts the current tab at page 0, so the response clears and
					// refills that tab's list, and the footer total is reset because the counted
					// items are about to be replaced.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {

						// Only the shared counter is reset; the other tabs' saved counts in pages
						// stay as they are.
						page = 0;// 重置页码
						totalMoney = 0;
						tv_price.setText("￥0.00");
						// 刷新数据
						if (showType == 1) {
							merchantData();
						} else if (showType == 2) {
							new_productData();
						} else if (showType == 3) {
							recommendData();
						} else if (showType == 4) {
							promotionData();
						}
					}

					// A pull up leaves page unchanged, so the request asks for page + 1 and the
					// response appends to the current tab's list.
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {

						// 加载数据
						if (showType == 1) {
							merchantData();
						} else if (showType == 2) {
							new_productData();
						} else if (showType == 3) {
							recommendData();
						} else if (showType == 4) {
							promotionData();
						}
					}
				});
	}

	/**
	 * 获取广告轮播图信息
	 */
	private void getBannerInfo() {
		String url = "http://www.shop-app.example//app/get_IndexAdList";
		// No parameters are sent; the advert list is the same for every city.
		RequestParams params = new RequestParams();
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							// A missing code reads as -1, so only an explicit 0 counts as success;
							// any other code leaves the banner without an adapter.
							int code = info.optInt("code", -1);
							if (0 == code) {
								JSONArray result = info.getJSONArray("result");
								if (result != null) {
									for (int i = 0; i < result.length(); i++) {
										JSONObject advertObj = result
												.getJSONObject(i);
										AdvertBean bean = new AdvertBean();
										bean.setName(advertObj
												.getString("name"));
										bean.setUrl(advertObj.getString("url"));
										// The image field is a relative path, joined to the server
										// base before Glide loads it.
										bean.setImage("http://www.shop-app.example/"
												+ advertObj.getString("img"));
										advertList.add(bean);
									}
								}
								// Runs once after all adverts are appended, since it sizes the
								// image and dot lists from advertList.
								showBannerInfo();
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

	/**
	 * 显示轮播图信息
	 */
	private void showBannerInfo() {
		// Builds one ImageView per page slot and one dot per advert, then attaches the adapter,
		// listeners and auto-scroll; it assumes advertList is complete and is called once.
		ImageView adImage;
		// 只有两张广告时每张建两个 ImageView：轮播相邻的三页要用三个不同的 ImageView
		int imgCount = advertList.size() == 2 ? 4 : advertList.size();
		// With adverts A and B this creates four views showing A, B, A, B; with three or more
		// adverts the counts match one to one.
		for (int i = 0; i < imgCount; i++) {
			adImage = new ImageView(mActivity);
			adImage.setScaleType(ScaleType.CENTER_CROP);
			// The modulo maps the extra views back to real adverts, so view i shows advert i %
			// size and every copy opens the same link.
			final AdvertBean advertBean = advertList.get(i % advertList.size());
			Glide.with(this).load(advertBean.getImage()).into(adImage);
			adImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Uri webViewUri = Uri.parse(advertBean.getUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW,
								webViewUri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Views are added in slot order, so AdvertPagerAdapter's position % size indexing
			// lands on the view built for that slot.
			advertImgs.add(adImage);
			// The extra views for the two-advert case get no dot, keeping exactly one dot per real
			// advert, which onPageSelected depends on.
			if (i >= advertList.size()) {
				continue;
			}

			// The dot is added to ll_dot before its layout params are read, because addView is
			// what gives it LinearLayout.LayoutParams to cast and edit.
			View dot = new View(mActivity);
			ll_dot.addView(dot);
			dot.setBackgroundResource(R.drawable.shape_dot_white);
			LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) dot
					.getLayoutParams();
			// The sizes and margins are raw pixels, not dp, so dots look smaller on denser
			// screens.
			Params.height = 10;
			Params.width = 10;
			Params.setMargins(2, 0, 2, 0);
			dot.setLayoutParams(Params);
			dots.add(dot);
		}

		// The adapter and listener receive the same list instances held by the fragment, so they
		// see the adverts that were just loaded.
		AdvertPagerAdapter pagerAdapter = new AdvertPagerAdapter(advertImgs,
				advertList);
		vp_banner.setAdapter(pagerAdapter);
		vp_banner.setOnPageChangeListener(new AdvertPageChangeListener(
				advertList, dots));
		// The touch listener pauses auto-scroll while a finger is down so a drag is not
		// interrupted by the timed page change.
		vp_banner.setOnTouchListener(new PagerTouchListener(vp_banner));
		// Starts the first auto-scroll tick; later ticks are reposted by the runnable itself.
		vp_banner.postDelayed(action, 3000);
		// Starting at position size lands on slot 0, so the first advert shows and the user can
		// still swipe backwards; with three adverts, position 3 maps to view 0 and dot 0. With a
		// single advert getCount is 1 and ViewPager clamps the request to page 0.
		vp_banner.setCurrentItem(advertList.size());
		if (dots.size() > 0)
			dots.get(0).setBackgroundResource(R.drawable.shape_dot_blue);
	}

	/**
	 * Keeps the dots in step with the visible page by mapping the pager position back to an advert
	 * index.
	 */
	class AdvertPageChangeListener implements OnPageChangeListener {
		private ArrayList<AdvertBean> mAdvertBeans;
		private ArrayList<View> mDots;

		public AdvertPageChangeListener(ArrayList<AdvertBean> advertBeans,
				ArrayList<View> dots) {
			mAdvertBeans = advertBeans;
			mDots = dots;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Colours exactly one dot blue: the one at position % size, so with three adverts position
		 * 7 highlights dot 1; in the two-advert case position 3 shows view 3 (advert B) and
		 * highlights dot 1, also B.
		 */
		@Override
		public void onPageSelected(int position) {
			// Loops over adverts, not views, because dots exist only for real adverts.
			for (int i = 0; i < mAdvertBeans.size(); i++) {
				if (position % mAdvertBeans.size() == i) {
					mDots.get(i)
							.setBackgroundResource(R.drawable.shape_dot_blue);
				} else {
					mDots.get(i).setBackgroundResource(
							R.drawable.shape_dot_white);
				}
			}
		}
	}

	/**
	 * Coordinates manual swipes with the auto-scroll runnable.
	 */
	class PagerTouchListener implements OnTouchListener {
		private ViewPager mAdViewPager;

		public PagerTouchListener(ViewPager adViewPager) {
			mAdViewPager = adViewPager;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch-down cancels the pending tick; a touch-up removes any tick before posting a
			// new one, so only one tick is ever queued and the next automatic move comes a full
			// 3000 ms after release.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mAdViewPager.removeCallbacks(action);
				break;
			case MotionEvent.ACTION_UP:
				if (mAdViewPager != null) {
					mAdViewPager.removeCallbacks(action);
					mAdViewPager.postDelayed(action, 3000);
				}
				break;
			}
			// Returning false lets the ViewPager still receive the event and perform the swipe.
			return false;
		}
	}

	/**
	 * Pages a fixed set of ImageViews across a very large virtual count, so the carousel appears
	 * endless in both directions.
	 */
	class AdvertPagerAdapter extends PagerAdapter {
		private ArrayList<ImageView> mImageList;
		private ArrayList<AdvertBean> mAdvertBeans;

		public AdvertPagerAdapter(ArrayList<ImageView> imageList,
				ArrayList<AdvertBean> advertBeans) {
			mImageList = imageList;
			mAdvertBeans = advertBeans;
		}

		/**
		 * Nothing is removed here; a view stays in the container until instantiateItem detaches it
		 * to reuse it for another position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * Returns the view for position % image count; the same view serves many positions, so it
		 * must be detached before being added again.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mAdvertBeans.size() > 0) {
				// A View can have only one parent, so removing it first avoids the exception
				// addView throws when the view is still attached from an earlier position.
				container.removeView(mImageList.get(position
						% mImageList.size()));
				container.addView(mImageList.get(position
						% mImageList.size()));
				return mImageList.get(position % mImageList.size());
			} else {
				ImageView image = new ImageView(mActivity);
				image.setScaleType(ScaleType.CENTER_CROP);
				image.setImageResource(R.drawable.temp_no_picture);
				return image;
			}
		}

		/**
		 * Two or more adverts report bannerMax pages so swiping and auto-scroll keep moving
		 * forward; zero or one advert reports a single page, which stops the carousel from moving.
		 */
		@Override
		public int getCount() {
			return (mAdvertBeans.size() > 1) ? bannerMax : 1;
		}

		/**
		 * Works because instantiateItem returns the ImageView itself as the page key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 产品显示列表显示列表
	 */
	private void showList() {
		// Resets all four tab labels to the unselected look first, so only the label for showType
		// ends up highlighted.
		tv_merchant.setBackgroundResource(R.color.white);
		tv_new_product.setBackgroundResource(R.color.white);
		tv_recommend.setBackgroundResource(R.color.white);
		tv_promotion.setBackgroundResource(R.color.white);
		tv_merchant.setTextColor(Color.parseColor("#2A2525"));
		tv_new_product.setTextColor(Color.parseColor("#2A2525"));
		tv_recommend.setTextColor(Color.parseColor("#2A2525"));
		tv_promotion.setTextColor(Color.parseColor("#2A2525"));
		// Swaps which adapter backs the single list; each adapter keeps its own data, so switching
		// tabs shows what was loaded before without a new request.
		switch (showType) {
		case 1:
			tv_merchant.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_merchant.setTextColor(Color.WHITE);
			lv_content.setAdapter(mMerchantAdapter);
			// The checkout bar is hidden on the merchant tab because merchant rows carry no
			// quantities to total; the product tabs show it.
			ll_gopay.setVisibility(View.GONE);
			break;
		case 2:
			tv_new_product
					.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_new_product.setTextColor(Color.WHITE);
			lv_content.setAdapter(mNewProductAdapter);
			ll_gopay.setVisibility(View.VISIBLE);
			break;
		case 3:
			tv_recommend
					.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_recommend.setTextColor(Color.WHITE);
			lv_content.setAdapter(mRecommendAdapter);
			ll_gopay.setVisibility(View.VISIBLE);
			break;
		case 4:
			tv_promotion
					.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_promotion.setTextColor(Color.WHITE);
			lv_content.setAdapter(mPromotionAdapter);
			ll_gopay.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取本地地址
	 */
	private void getLocalInfo() {
		// A new client is created each time, which happens once per fragment instance since
		// onCreateView sets up only once.
		mLocClient = new LocationClient(mActivity);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 10000 ms, but the listener stops the client after its first
		// callback, so in practice one fix is used.
		option.setScanSpan(10000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		// The options must be set before start for the address fields used by the listener to be
		// filled in.
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 百度地图定位
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Either outcome stops the client: a null location ends locating without saving anything,
		 * and a real one is saved before stopping.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				if (mLocClient != null)
					mLocClient.stop();
			} else {

				// Ten fixed decimal places, so 12.5 is stored as the string "12.5000000000".
				DecimalFormat df = new DecimalFormat("0.0000000000");// 格式化小数
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				SharedPreUtils.putString("share_latitude",
						df.format(latitude));// 纬度
				SharedPreUtils.putString("share_longitude",
						df.format(longitude));// 经度
				String provinceName = location.getProvince();
				String cityName = location.getCity();
				String areaName = location.getDistrict();
				String address_total = location.getAddrStr();
				SharedPreUtils.putString("local_province_name", provinceName);
				SharedPreUtils.putString("local_city_name", cityName);
				SharedPreUtils.putString("local_area_name", areaName);
				SharedPreUtils.putString("local_address_total", address_total);
				// The city name is written to local_city_name just above, and getCityIdByName
				// reads that stored value, so the write must come before this call.
				getCityIdByName(cityName);
				if (mLocClient != null)
					mLocClient.stop();
			}
		}

		/**
		 * Not an override here; it is called by nothing in this class.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 客服拨打电话提醒框
	 */
	private void callRemind() {
		// Asks for confirmation before dialing; both buttons close the dialog.
		RemindDialogUtil.showRemindDialog(mActivity, "是否拨打客服电话",
				new DialogCallBack() {
					@Override
					public void clickYes() {
						RemindDialogUtil.hideRemindDialog();
						try {
							Intent intent = new Intent();
							// ACTION_CALL dials directly and needs the call-phone permission, so a
							// refusal or missing handler throws and is turned into a toast by the
							// catch below.
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + servicePhone));
							// servicePhone is filled by getPhone's asynchronous reply, so it holds
							// a number only after that request has succeeded.
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mActivity, "拨打客户电话失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void clickCancel() {
						RemindDialogUtil.hideRemindDialog();
					}
				});
	}

	/**
	 * 获取服务电话
	 */
	private void getPhone() {
		// Fetched once when the view is created; nothing else refreshes it.
		String url = "http://www.shop-app.example//app/get_ServiceNumber";

		HttpClientUtil.getInstance(mActivity).post(mActivity, url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(string);
							int code = jsonObject.optInt("code", -1);
							if (0 == code) {
								// Stored only on code 0; otherwise servicePhone keeps its previous
								// value.
								servicePhone = jsonObject.optString("result");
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

	/**
	 * 商家列表适配器
	 */
	class MerchantListAdapter extends BaseAdapter {
		/**
		 * Rows come straight from datalist, so after merchantData mutates it, notifyDataSetChanged
		 * is enough to refresh the list.
		 */
		@Override
		public int getCount() {
			return datalist.size();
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
		 * Standard view-holder reuse: the row is inflated and its children looked up once, then
		 * recycled rows get their holder back from the tag.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row keeps views from an older position, so every field and both click
			// listeners below are set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_homepage_merchant_list, null);
				holder = new ViewHolder();
				holder.ll_merchant = (LinearLayout) convertView
						.findViewById(R.id.ll_homepage_merchant);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_item_homepage_merchant_img);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_item_homepage_merchant_name);
				holder.tv_scope = (TextView) convertView
						.findViewById(R.id.tv_item_homepage_merchant_scope);
				holder.rb_level = (RatingBar) convertView
						.findViewById(R.id.rb_item_homepage_merchant_level);
				holder.iv_collect = (ImageView) convertView
						.findViewById(R.id.iv_item_homepage_merchant_collect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text, image, heart and rating always come from datalist at this position,
			// overwriting whatever a recycled row showed.
			holder.tv_name.setText(datalist.get(position).getTrue_name());
			holder.tv_scope.setText("主营："
					+ datalist.get(position).getBusiness());
			Glide.with(HomepageFragment.this)
					.load(datalist.get(position).getHead_img())
					.into(holder.iv_img);

			// Any non-zero is_favorite counts as favourited.
			if (datalist.get(position).getIs_favorite() != 0) {
				holder.iv_collect.setImageResource(R.drawable.heart_red_t);
			} else {
				holder.iv_collect.setImageResource(R.drawable.heart_red_f);
			}
			holder.rb_level.setRating(datalist.get(position)
					.getSeller_grade());
			// Tapping the row opens the merchant's shop, passing the merchant id under the key
			// shopids.
			holder.ll_merchant.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							OthersShopActivity.class);
					intent.putExtra("shopids", datalist.get(position).getId());
					startActivity(intent);
				}
			});
			// Toggles the favourite for logged-in users: the icon and the local flag change at
			// once, before the server replies, and the request goes out in between. Logged-out
			// users get the login prompt instead.
			holder.iv_collect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no default argument, whatever SharedPreUtils returns for a missing key
					// decides whether the user is treated as logged in.
					boolean isLogin = SharedPreUtils.getBoolean(
							"share_is_login");
					if (isLogin) {
						// The branch reads the current flag, so repeated taps alternate between
						// removing and adding.
						if (datalist.get(position).getIs_favorite() != 0) {
							holder.iv_collect
									.setImageResource(R.drawable.heart_red_f);
							delshop(datalist.get(position).getId());
							datalist.get(position).setIs_favorite(0);
						} else {
							holder.iv_collect
									.setImageResource(R.drawable.heart_red_t);
							addshop(datalist.get(position).getId());
							datalist.get(position).setIs_favorite(1);
						}
					} else {
						remindLogin();
					}

				}
			});
			return convertView;
		}

		/**
		 * 删除收藏
		 *
		 * @param id
		 */
		protected void delshop(String id) {
			String url = "http://www.shop-app.example//app/del_SellerFavorite";
			RequestParams params = new RequestParams();
			// The stored user id and the merchant id identify the favourite to change.
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			params.put("seller_id", id);
			HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);
							try {
								JSONObject info = new JSONObject(string);
								info.optInt("code", -1);
								// The server message is shown whatever the code is; the local
								// favourite state was already changed and is not rolled back.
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

						}
					});
		}

		/**
		 * 添加收藏
		 *
		 * @param id
		 */
		protected void addshop(String id) {
			String url = "http://www.shop-app.example//app/add_SellerFavorite";
			RequestParams params = new RequestParams();
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			// Same request shape as delshop, sent to the add endpoint.
			params.put("seller_id", id);
			HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);
							try {
								JSONObject info = new JSONObject(string);
								info.optInt("code", -1);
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

						}
					});
		}

		/**
		 * Child views of one merchant row, cached on the row through setTag.
		 */
		class ViewHolder {
			LinearLayout ll_merchant;
			ImageView iv_img;
			TextView tv_name;
			TextView tv_scope;
			RatingBar rb_level;
			ImageView iv_collect;
		}
	}

	/**
	 * 新品列表适配器
	 */
	class ProductListAdapter extends BaseAdapter {
		/**
		 * The list this adapter displays; it is the fragment's own list, shared with the fetch
		 * method that fills it and with calculateMoney and toPayment, which read the quantities
		 * set here.
		 */
		ArrayList<PromotionData> promotionDatas;

		/**
		 * One adapter class serves the new, recommended and special-price tabs; only the list
		 * passed in differs.
		 */
		public ProductListAdapter(ArrayList<PromotionData> promotionDatas) {
			this.promotionDatas = promotionDatas;
		}

		@Override
		public int getCount() {
			return promotionDatas.size();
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
		 * Same holder reuse as the merchant rows, plus quantity controls that write into the row's
		 * PromotionData and update the footer total.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_product_star_list, null);
				holder = new ViewHolder();
				holder.ll_promotion = (LinearLayout) convertView
						.findViewById(R.id.linearlayout_product_startlist);
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_item_product_star_img);
				// Sizing is done only at inflation, since recycled rows keep their layout params.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv_img
						.getLayoutParams();

				// The image is a square of width * 251 / 1220; on a 1080 px screen that is 271080
				// / 1220 = 222 px after integer division.
				int width = ScreenUtils.getScreenWidth(mActivity);
				params.width = width * 251 / 1220;
				params.height = width * 251 / 1220;
				holder.iv_img.setLayoutParams(params);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_item_product_star_name);
				holder.tv_stock = (TextView) convertView
						.findViewById(R.id.tv_item_product_star_stock);
				holder.tv_price_now = (TextView) convertView
						.findViewById(R.id.tv_item_product_star_price_now);
				holder.iv_add = (ImageView) convertView
						.findViewById(R.id.iv_item_product_star_price_add);
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_item_product_star_price_del);
				holder.tv_num = (TextView) convertView
						.findViewById(R.id.tv_item_product_star_price_num);
				holder.tv_price_original = (TextView) convertView
						.findViewById(R.id.tv_item_product_star_price_original);
				// 原价加删除线
				holder.tv_price_original.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				// The strike-through paint flag is set once at inflation and stays on the recycled
				// row.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(promotionDatas.get(position).getName());
			holder.tv_stock.setText("库存："
					+ promotionDatas.get(position).getStore_nums());
			holder.tv_price_now.setText("￥"
					+ promotionDatas.get(position).getSell_price());
			// The market price is shown without the currency sign that the sell price gets.
			holder.tv_price_original.setText(promotionDatas.get(position)
					.getMarket_price());
			Glide.with(HomepageFragment.this)
					.load(promotionDatas.get(position).getImg())
					.into(holder.iv_img);
			// Tapping the row opens product detail with the product id under the key id.
			holder.ll_promotion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(mActivity,
							ProductDetailActivity.class);
					intent.putExtra("id", promotionDatas.get(position).getId());
					startActivity(intent);
				}
			});
			// The minus button and count are shown only when the item's quantity is above 0, so an
			// unselected row shows just the plus button.
			if (promotionDatas.get(position).getNums() > 0) {
				holder.iv_del.setVisibility(View.VISIBLE);
				holder.tv_num.setVisibility(View.VISIBLE);
			} else {
				holder.iv_del.setVisibility(View.GONE);
				holder.tv_num.setVisibility(View.GONE);
			}
			holder.tv_num.setText(promotionDatas.get(position).getNums() + "");
			// Adds one unit while the quantity is below stock, then refreshes the row and the
			// footer total.
			holder.iv_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = promotionDatas.get(position).getNums();
					int store = 0;
					// Stock arrives as a string; if it does not parse, stock stays 0 and the item
					// cannot be added at all.
					try {
						store = Integer.parseInt(promotionDatas.get(position)
								.getStore_nums());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With stock 5, the quantity can rise from 0 up to 5; at 5 the test fails and
					// further taps do nothing.
					if (num < store) {

						num++;
						promotionDatas.get(position).setNums(num);
						holder.tv_num.setText(promotionDatas.get(position)
								.getNums() + "");
						calculateMoney();
						holder.iv_del.setVisibility(View.VISIBLE);
						holder.tv_num.setVisibility(View.VISIBLE);
					}

				}
			});
			// Removes one unit while the quantity is above 0; at 0 the controls hide again,
			// matching the rule used when the row is bound.
			holder.iv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = promotionDatas.get(position).getNums();
					// Guards against going below zero if the button is tapped before it hides.
					if (num > 0) {
						num--;
						promotionDatas.get(position).setNums(num);
						holder.tv_num.setText(promotionDatas.get(position)
								.getNums() + "");
						calculateMoney();
						if (num == 0) {
							holder.iv_del.setVisibility(View.GONE);
							holder.tv_num.setVisibility(View.GONE);
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Child views of one product row, cached through setTag.
		 */
		class ViewHolder {
			LinearLayout ll_promotion;
			ImageView iv_img;
			TextView tv_name;
			TextView tv_stock;
			TextView tv_price_now;
			ImageView iv_add;
			ImageView iv_del;
			TextView tv_num;
			TextView tv_price_original;
		}

	}

	/**
	 * 获取商家列表
	 */
	private void merchantData() {
		// Every list request is keyed by the selected city id; the fallback id is used when none
		// has been stored yet.
		String url = "http://www.shop-app.example//app/get_SellerListByAreaID";
		RequestParams params = new RequestParams();
		params.put("area_id",
				SharedPreUtils.getString("select_city_id", "350200"));
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		// The server pages are 1-based, so with page 0 the first page is requested.
		params.put("page", page + 1);
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(string);
							int code = jsonObject.optInt("code", -1);
							// The counter moves only on code 0; on failure or another code, the
							// same page is requested again on the next pull.
							if (0 == code) {
								page += 1;
								// After incrementing, page is 1 only for a first-page response,
								// which replaces the list; later pages append.
								if (page <= 1) {
									datalist.clear();
								}
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {
									JSONArray jsonArray = result
											.getJSONArray("data");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject item = jsonArray
													.getJSONObject(i);
											Data data = new Data();
											data.setSeller_name(item
													.optString("seller_name"));
											data.setTrue_name(item
													.optString("true_name"));
											// The logo path is relative and is joined to the
											// server base for Glide.
											data.setHead_img("http://www.shop-app.example/"
													+ item
													.optString("logo_img"));
											data.setSeller_grade(item
													.optInt("seller_grade"));
											data.setIs_favorite(item
													.optInt("is_favorite"));
											// A JSON null business becomes an empty string, so the
											// row shows the prefix with nothing after it.
											data.setBusiness(item
													.isNull("business") ? ""
													: item
													.optString("business"));
											data.setId(item
													.optString("id"));
											datalist.add(data);
										}
									}
									// 判断是否到最后一页
									JSONObject pageObject = result
											.getJSONObject("page");
									// Reaching the last page switches the view to pull-down only,
									// which stops further pull-up loads; for example with
									// totalpage 3, after the third load page is 3 and pull-up is
									// disabled.
									if (pageObject != null) {
										int totalpage = pageObject
												.getInt("totalpage");
										if (totalpage <= page) {
											mPullRefreshScrollView
													.onRefreshComplete();
											mPullRefreshScrollView
													.setMode(Mode.PULL_FROM_START);
										} else {
											mPullRefreshScrollView
													.setMode(Mode.BOTH);
										}
									}
								}
								// Runs whenever the code is 0, even if the result had no rows, so
								// the list reflects a clear on page 1.
								mMerchantAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block ends the refresh animation on every success path,
							// including a JSON error or a non-zero code.
							mPullRefreshScrollView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request keeps the list and page unchanged and only ends the
						// refresh animation.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * 获取新品列表数据
	 */
	private void new_productData() {
		// Same paging flow as merchantData, filling newProductList and refreshing
		// mNewProductAdapter.
		String url = "http://www.shop-app.example//app/get_GoodsListByNew";
		RequestParams params = new RequestParams();
		params.put("area_id",
				SharedPreUtils.getString("select_city_id", "350200"));
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		// Uses the shared page counter, which switchTab sets to this tab's saved value before the
		// tab is shown.
		params.put("page", page + 1);
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String info = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(info);
							int code = jsonObject.optInt("code", -1);
							if (0 == code) {
								page += 1;
								if (page <= 1) {
									newProductList.clear();
								}
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {
									JSONArray jsonArray = result
											.getJSONArray("data");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject item = jsonArray
													.getJSONObject(i);
											PromotionData promotionData = new PromotionData();
											promotionData
													.setId(item
															.optString("id"));
											promotionData
													.setName(item
															.optString("name"));
											promotionData
													.setImg("http://www.shop-app.example/"
															+ item
															.optString("img"));
											promotionData
													.setMarket_price(item
															.optString("market_price"));
											promotionData
													.setSell_price(item
															.optString("sell_price"));
											promotionData
													.setStore_nums(item
															.optString("store_nums"));
											promotionData
													.setIs_favorite(item
															.optInt("is_favorite"));
											promotionData
													.setUnit(item
															.optString("unit"));
											promotionData
													.setWeight(item
															.optString("weight"));
											promotionData
													.setShop_id(item
															.optString("seller_id"));
											promotionData
													.setShop_name(item
															.optString("seller_truename"));
											// Becomes the shop's delivery minimum in toPayment; an
											// empty value is treated as "0.00" there.
											promotionData
													.setDeliver_min_price(item
															.optString("deliver_min_price"));

											// Carried through to the order items built in
											// toPayment.
											promotionData
													.setIs_promotion(item
															.optInt("is_promotion"));

											newProductList.add(promotionData);
										}
									}
									// 判断是否到最后一页
									JSONObject pageObject = result
											.getJSONObject("page");
									if (pageObject != null) {
										int totalpage = pageObject
												.getInt("totalpage");
										if (totalpage <= page) {
											mPullRefreshScrollView
													.onRefreshComplete();
											mPullRefreshScrollView
													.setMode(Mode.PULL_FROM_START);
										} else {
											mPullRefreshScrollView
													.setMode(Mode.BOTH);
										}
									}
								}
								// Quantities set by the user live on these PromotionData objects,
								// so a page-1 reload discards them along with the old entries.
								mNewProductAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							mPullRefreshScrollView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * 获取推荐列表数据
	 */
	private void recommendData() {
		// Same paging and parsing as new_productData, filling recommendList and refreshing
		// mRecommendAdapter.
		String url = "http://www.shop-app.example//app/get_GoodsListByRecom";
		RequestParams params = new RequestParams();
		params.put("area_id",
				SharedPreUtils.getString("select_city_id", "350200"));
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("page", page + 1);
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String info = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(info);
							int code = jsonObject.optInt("code", -1);
							if (0 == code) {
								page += 1;
								if (page <= 1) {
									recommendList.clear();
								}
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {
									JSONArray jsonArray = result
											.getJSONArray("data");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject item = jsonArray
													.getJSONObject(i);
											PromotionData promotionData = new PromotionData();
											promotionData
													.setId(item
															.optString("id"));
											promotionData
													.setName(item
															.optString("name"));
											promotionData
													.setImg("http://www.shop-app.example/"
															+ item
															.optString("img"));
											promotionData
													.setMarket_price(item
															.optString("market_price"));
											promotionData
													.setSell_price(item
															.optString("sell_price"));
											promotionData
													.setStore_nums(item
															.optString("store_nums"));
											promotionData
													.setIs_favorite(item
															.optInt("is_favorite"));
											promotionData
													.setUnit(item
															.optString("unit"));
											promotionData
													.setWeight(item
															.optString("weight"));
											promotionData
													.setShop_id(item
															.optString("seller_id"));
											promotionData
													.setShop_name(item
															.optString("seller_truename"));
											promotionData
													.setDeliver_min_price(item
															.optString("deliver_min_price"));
											promotionData
													.setIs_promotion(item
															.optInt("is_promotion"));
											// Appended after a page-1 clear or onto the earlier
											// pages, following the page rule above.
											recommendList.add(promotionData);
										}
									}
									// 判断是否到最后一页
									JSONObject pageObject = result
											.getJSONObject("page");
									if (pageObject != null) {
										int totalpage = pageObject
												.getInt("totalpage");
										if (totalpage <= page) {
											mPullRefreshScrollView
													.onRefreshComplete();
											mPullRefreshScrollView
													.setMode(Mode.PULL_FROM_START);
										} else {
											mPullRefreshScrollView
													.setMode(Mode.BOTH);
										}
									}
								}
								mRecommendAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							mPullRefreshScrollView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * 获取特价列表数据
	 */
	private void promotionData() {
		// Same paging and parsing as new_productData, filling promotionList and refreshing
		// mPromotionAdapter.
		String url = "http://www.shop-app.example//app/get_GoodsListByPrice";
		RequestParams params = new RequestParams();
		params.put("area_id",
				SharedPreUtils.getString("select_city_id", "350200"));
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("page", page + 1);
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String info = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(info);
							int code = jsonObject.optInt("code", -1);
							if (0 == code) {
								page += 1;
								if (page <= 1) {
									promotionList.clear();
								}
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {
									JSONArray jsonArray = result
											.getJSONArray("data");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject item = jsonArray
													.getJSONObject(i);
											PromotionData promotionData = new PromotionData();
											promotionData
													.setId(item
															.optString("id"));
											promotionData
													.setName(item
															.optString("name"));
											promotionData
													.setImg("http://www.shop-app.example/"
															+ item
															.optString("img"));
											promotionData
													.setMarket_price(item
															.optString("market_price"));
											promotionData
													.setSell_price(item
															.optString("sell_price"));
											promotionData
													.setStore_nums(item
															.optString("store_nums"));
											promotionData
													.setIs_favorite(item
															.optInt("is_favorite"));
											promotionData
													.setUnit(item
															.optString("unit"));
											promotionData
													.setWeight(item
															.optString("weight"));
											promotionData
													.setShop_id(item
															.optString("seller_id"));
											promotionData
													.setShop_name(item
															.optString("seller_truename"));
											promotionData
													.setDeliver_min_price(item
															.optString("deliver_min_price"));
											promotionData
													.setIs_promotion(item
															.optInt("is_promotion"));
											// Appended after a page-1 clear or onto the earlier
											// pages, following the page rule above.
											promotionList.add(promotionData);
										}
									}
									// 判断是否到最后一页
									JSONObject pageObject = result
											.getJSONObject("page");
									if (pageObject != null) {
										int totalpage = pageObject
												.getInt("totalpage");
										if (totalpage <= page) {
											mPullRefreshScrollView
													.onRefreshComplete();
											mPullRefreshScrollView
													.setMode(Mode.PULL_FROM_START);
										} else {
											mPullRefreshScrollView
													.setMode(Mode.BOTH);
										}
									}
								}
								mPromotionAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							mPullRefreshScrollView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * 根据城市名称获取id
	 */
	private void getCityIdByName(String city_name) {
		// Turns the located city into the area id that all list requests use, then restarts the
		// lists for that city.
		String url = "http://www.shop-app.example//app/get_AreaID";
		RequestParams params = new RequestParams();
		// The name sent is read from SharedPreUtils, where onReceiveLocation has just stored it;
		// the default name is used if nothing is stored.
		String local_city_name = SharedPreUtils.getString("local_city_name",
				"厦门市");
		// The server is queried with the city suffix character, so a name without it has it
		// appended first.
		if (!local_city_name.endsWith("市")) {
			local_city_name += "市";
		}
		params.put("area_name", local_city_name);
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String info = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(info);
							int code = jsonObject.optInt("code", -1);
							if (0 == code) {
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {
									String area_id = result.optString("area_id");
									String area_name = result
											.optString("area_name");
									// These two keys are what merchantData and the product fetches
									// and the city label read, so the located city replaces any
									// earlier choice.
									SharedPreUtils.putString("select_city_id",
											area_id);
									SharedPreUtils.putString("select_city_name",
											area_name);
									// Shown without the suffix, the same way initUI and
									// onActivityResult show it.
									tv_city.setText(area_name
											.replace("市", ""));
									// Clears every tab and page count before refetching, so
									// nothing from the old city stays on screen.
									resetLists();
									// Only the visible tab is refetched now; the others are empty
									// and load when their tab is opened, because onClick fetches
									// when a list is empty.
									switch (showType) {
										case 1:
											merchantData();
											break;
										case 2:
											new_productData();
											break;
										case 3:
											recommendData();
											break;
										case 4:
											promotionData();
											break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On failure the previously stored city and its lists stay unchanged.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 切换栏目：记下当前栏的页数，换成目标栏的
	 */
	private void switchTab(int type) {
		// pages is indexed by showType values 1 to 4, which is why it has five slots; the current
		// count is saved before showType changes.
		pages[showType] = page;
		showType = type;
		// Restores the target tab's own count, so a later pull-up continues that tab from where it
		// stopped.
		page = pages[type];
		// Pull-up is re-enabled because the last-page restriction belonged to the tab being left;
		// the next response will narrow it again if needed.
		mPullRefreshScrollView.setMode(Mode.BOTH);
	}

	/**
	 * 换城市后各栏从第一页重新加载
	 */
	private void resetLists() {
		// A fresh array drops every tab's saved page count, so each tab's next load starts at page
		// 1.
		page = 0;
		pages = new int[5];
		datalist.clear();
		newProductList.clear();
		recommendList.clear();
		promotionList.clear();
		// The footer total is cleared along with the lists whose quantities it summed.
		totalMoney = 0;
		tv_price.setText("￥0.00");
		// Re-binds the current tab's adapter so the emptied list is redrawn at once.
		showList();
	}

	/**
	 * Shared by the favourite toggle, customer service and checkout; Yes opens the login screen
	 * and both buttons close the dialog.
	 */
	private void remindLogin() {
		RemindDialogUtil.showRemindDialog(mActivity, "尚未登录，是否现在登录？",new DialogCallBack() {
			@Override
			public void clickYes() {
				RemindDialogUtil.hideRemindDialog();
				Intent intent = new Intent(mActivity,
						LoginActivity.class);
				startActivity(intent);
			}
			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}

	/*
	 * 商品金额
	 */
	private void calculateMoney() {
		// Recomputes the footer from scratch over the current tab's list as the sum of quantity
		// times sell price.
		ArrayList<PromotionData> list = null;
		// Only product tabs have a list; on the merchant tab list stays null and the method
		// returns without touching the footer.
		switch (showType) {
			case 2:
					list = newProductList;
				break;
			case 3:
					list = recommendList;
				break;
			case 4:
					list = promotionList;
				break;
		}
		if (null != list) {
			totalMoney = 0;
			for (PromotionData promotionData : list) {
				double price = 0;
				try {
					// A sell price that does not parse counts as 0, so that item adds nothing.
					price = Double.parseDouble(promotionData.getSell_price());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For example, 2 of "12.50" and 1 of "3" give 25.0 + 3.0 = 28.0, shown as 28.00.
				totalMoney += promotionData.getNums() * price;
			}
		} else {
			return;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		tv_price.setText("￥" + df.format(totalMoney));
	}

	/**
	 * Builds the order from the current tab: selected items are grouped into one ShopBean per
	 * shop, each shop's subtotal is checked against its delivery minimum, and the order screen
	 * gets only the shops that reach it.
	 */
	private void toPayment() {
		ArrayList<PromotionData> payProductList = null;
		switch (showType) {
			case 2:
					payProductList = newProductList;
				break;
			case 3:
					payProductList = recommendList;
				break;
			case 4:
					payProductList = promotionList;
				break;
		}
		// The merchant tab has no selectable items, so nothing happens there.
		if (null == payProductList) {
			return;
		}
		// Set per selected item to record whether a bucket for its shop already exists.
		boolean isShopExit;
		ArrayList<ShopBean> shopList = new ArrayList<ShopBean>();
		for (PromotionData promotionData : payProductList) {
			// Only items with a quantity above 0 go into the order.
			if (promotionData.getNums() > 0) {
				isShopExit = false;
				ProductBean productBean = new ProductBean();
				productBean.setName(promotionData.getName());
				productBean.setGoods_id(promotionData.getId());
				productBean.setImg(promotionData.getImg());
				productBean.setSell_price(promotionData.getSell_price());
				productBean.setCount(promotionData.getNums());
				productBean.setUnit(promotionData.getUnit());
				productBean.setWeight(promotionData.getWeight());
				productBean.setIs_promotion(promotionData.getIs_promotion());
				// Linear search by shop id keeps shops in the order their first item appears in
				// the list.
				for (ShopBean shopBean : shopList) {
					if (TextUtils.equals(shopBean.getShopId(),
							promotionData.getShop_id())) {
						isShopExit = true;
						shopBean.getProductList().add(productBean);
						break;
					}
				}
				// The first item from a shop creates its bucket, copying that item's shop name and
				// delivery minimum.
				if (!isShopExit) {
					ShopBean shopBean = new ShopBean();
					shopBean.setShopId(promotionData.getShop_id());
					shopBean.setShopName(promotionData.getShop_name());
					shopBean.setSendPrice(promotionData.getDeliver_min_price());
					// An empty delivery minimum becomes "0.00", so that shop always qualifies.
					if (TextUtils.isEmpty(shopBean.getSendPrice())) {
						shopBean.setSendPrice("0.00");
					}
					ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
					productList.add(productBean);
					shopBean.setProductList(productList);
					shopList.add(shopBean);
				}
			}
		}

		// 为true时表示有店铺未达到起送价
		boolean hasCanNotSend = false;
		final ArrayList<ShopBean> payShopList = new ArrayList<ShopBean>();
		// For each shop, the subtotal is the sum of count times sell price over its items.
		for (ShopBean shopBean : shopList) {
			double sendPrice = 0, priceAll = 0;
			// 价格或起送价不是数字时按 0 算，同 calculateMoney
			try {
				if (!TextUtils.isEmpty(shopBean.getSendPrice())) {
					// A delivery minimum that does not parse stays 0, so that shop also always
					// qualifies.
					sendPrice = Double.parseDouble(shopBean.getSendPrice());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (ProductBean productBean : shopBean.getProductList()) {
				try {
					priceAll += productBean.getCount()
							* Double.parseDouble(productBean.getSell_price());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A shop qualifies when its subtotal is at least its minimum; for example, minimum 50
			// with 2 items at 20 gives 40, so that shop is left out and the dialog below is shown.
			if (sendPrice <= priceAll) {
				payShopList.add(shopBean);
			} else {
				hasCanNotSend = true;
			}
		}

		// When some shop falls short, the user is asked whether to order the shops that do
		// qualify.
		if (hasCanNotSend) {
			RemindDialogUtil.showRemindDialog(mActivity, "您有商品未达到起送价\n是否继续购买？",new DialogCallBack() {
				@Override
				public void clickYes() {
					// Yes opens the order screen only if at least one shop qualifies; otherwise it
					// just closes the dialog.
					if (payShopList.size() > 0) {
						Intent intent = new Intent(mActivity,
								PlaceOrderActivity.class);
						intent.putExtra("shopList", payShopList);
						mActivity.startActivity(intent);
					}
					RemindDialogUtil.hideRemindDialog();
				}
				@Override
				public void clickCancel() {
					RemindDialogUtil.hideRemindDialog();
				}
			});
		} else {
			// Only this branch records which tab was paid from, for onResume to reload it on
			// return; the dialog branch does not set it.
			if (showType == 2) {
				SharedPreUtils.putInt("homepage_notifichang", 1);
			} else if (showType == 3) {
				SharedPreUtils.putInt("homepage_notifichang", 2);
			} else if (showType == 4) {
				SharedPreUtils.putInt("homepage_notifichang", 3);
			}
			// The shop list is passed as an intent extra, so ShopBean must be serializable or
			// parcelable for this to work.
			Intent intent = new Intent(mActivity, PlaceOrderActivity.class);
			intent.putExtra("shopList", payShopList);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Checks the flag saved by toPayment: 1, 2 or 3 reload the new, recommended or special-price
	 * list from page 1 and clear the footer, then the flag goes back to 0 so the reload happens
	 * once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The reload replaces that tab's list when the response arrives, which discards the
		// quantities that were ordered.
		if (SharedPreUtils.getInt("homepage_notifichang") == 1) {
			totalMoney = 0;
			tv_price.setText("￥0.00");
			page = 0;
			new_productData();
			// The flag is cleared right after the request is sent, not when it succeeds.
			SharedPreUtils.putInt("homepage_notifichang", 0);
		} else if (SharedPreUtils.getInt("homepage_notifichang") == 2) {
			totalMoney = 0;
			tv_price.setText("￥0.00");
			page = 0;
			recommendData();
			SharedPreUtils.putInt("homepage_notifichang", 0);
		} else if (SharedPreUtils.getInt("homepage_notifichang") == 3) {
			totalMoney = 0;
			tv_price.setText("￥0.00");
			page = 0;
			promotionData();
			SharedPreUtils.putInt("homepage_notifichang", 0);
		}
	}

	/**
	 * Routes every click registered in initUI.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_fragment_homepage_city:
				Intent intent = new Intent(mActivity, CitySelectActivity.class);
				// Request code 101 is what onActivityResult checks when the city picker returns.
				startActivityForResult(intent, 101);
				break;
			case R.id.tv_fragment_homepage_search:
			case R.id.iv_fragment_homepage_search:
				// The trimmed keyword is passed as-is, even when empty, and the box is cleared
				// after launching.
				String keyword = et_sosuo.getText().toString().trim();
				Intent intent1 = new Intent(mActivity,
						SearchProductResultActivity.class);
				intent1.putExtra("keyword", keyword);
				mActivity.startActivity(intent1);
				et_sosuo.setText("");
				break;
			case R.id.ll_fragment_homepage_brand:
				Intent intent2 = new Intent(mActivity, BrandActivity.class);
				mActivity.startActivity(intent2);
				break;
			case R.id.ll_fragment_homepage_procurement_hall:// 采购大厅
				Intent intent3 = new Intent(mActivity, ShopListActivity.class);
				mActivity.startActivity(intent3);
				break;
			case R.id.ll_fragment_homepage_change_notice:
				Intent intent4 = new Intent(mActivity,
						ChangeNoticeActivity.class);
				mActivity.startActivity(intent4);
				break;
			case R.id.ll_fragment_homepage_customer_service:
				// Customer service needs login; logged-in users get the call confirmation.
				boolean isLogin = SharedPreUtils
						.getBoolean("share_is_login", false);
				if (isLogin) {
					callRemind();
				} else {
					remindLogin();
				}
				break;
			case R.id.tv_fragment_homepage_merchant:
				// Each tab button saves and restores page counts through switchTab, fetches only
				// when that tab's list is empty, then shows its adapter.
				switchTab(1);
				if (datalist.size() == 0) {
					merchantData();
				}
				// The merchant tab does not call calculateMoney, since the footer is hidden there.
				showList();
				break;
			case R.id.tv_fragment_homepage_new_product:
				switchTab(2);
				if (newProductList.size() == 0) {
					new_productData();
				}
				showList();
				// The footer is recomputed from the newly shown tab's own quantities, so each
				// product tab shows its own total.
				calculateMoney();
				break;
			case R.id.tv_fragment_homepage_recommend:
				switchTab(3);
				if (recommendList.size() == 0) {
					recommendData();
				}
				showList();
				calculateMoney();
				break;
			case R.id.tv_fragment_homepage_promotion:
				switchTab(4);
				if (promotionList.size() == 0) {
					promotionData();
				}
				showList();
				calculateMoney();
				break;
			case R.id.ll_now_gopay:// 网上结算
				boolean is_login = SharedPreUtils.getBoolean("share_is_login");
				if (is_login) {
					// totalMoney reflects only the tab shown, as last computed by calculateMoney,
					// so an empty selection is rejected before any grouping is done.
					if (totalMoney <= 0.0) {
						Toast.makeText(mActivity, "请选择商品", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// Requires login first; logged-out users get the login prompt instead.
					toPayment();
				} else {
					remindLogin();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only when the city picker started with request code 101 finishes with RESULT_OK.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// The new city is read back from SharedPreUtils rather than from the result intent.
			String cityName = SharedPreUtils.getString("select_city_name", "厦门市");
			tv_city.setText(cityName.replace("市", ""));
			// Same reset and refetch of the visible tab as after a location lookup, so the lists
			// match the newly chosen city.
			resetLists();
			switch (showType) {
				case 1:
					merchantData();
					break;
				case 2:
					new_productData();
					break;
				case 3:
					recommendData();
					break;
				case 4:
					promotionData();
					break;
			}
		}
	}
}
