/*
 * Shows a paged, filterable product list where the user picks a quantity per row, sees a running
 * total and checks out grouped by shop. onCreate reads the brand and category filters from the
 * intent and the area from shared preferences. getProductList then loads pages into promotionlist,
 * while getBrand, getClassify and getAreaList fill the lists behind the filter popup. Sort tabs,
 * popup grid taps and price choices change the shared filter fields, reset page to 0 and fetch
 * again. The quantity buttons in ProductListAdapter change nums on the loaded items, and toPayment
 * later groups those items per shop before opening PlaceOrderActivity.
 */
package com.velnono.shengduoduo.activity.classify;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.velnono.shengduoduo.activity.homepage.PlaceOrderActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.bean.ProductBean;
import com.velnono.shengduoduo.bean.ShopBean;
import com.velnono.shengduoduo.shoppromotion.PromotionData;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil.DialogCallBack;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.ScrollDisabledGridView;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 商品列表 */
public class ProductListActivity extends BaseActivity implements OnClickListener {
	private EditText et_search;

	private TextView tv_comprehensive;//综合
	private TextView tv_sales_volume;//销量
	private TextView tv_price;//价格
	private TextView tv_screen;//筛选
	
	private ChiPullToRefreshListView lv_content;
	private ProductListAdapter adapter;
	
	private ScrollDisabledGridView gv_pop_brand;
	private ScrollDisabledGridView gv_pop_classify;
	private ScrollDisabledGridView gv_pop_area;
	private TextView tv_pop_brand_more;
	private TextView tv_pop_classify_more;
	private EditText et_pop_price1;
	private EditText et_pop_price2;
	private TextView tv_pop_price1;
	private TextView tv_pop_price2;
	private TextView tv_pop_price3;
	private TextView tv_pop_price4;
	
	/**
	 * Each list is cleared and refilled in place by its fetch, so a PopGridAdater built on it sees
	 * later results without being recreated.
	 */
	private ArrayList<PopGridDataBean> brandList = new ArrayList<PopGridDataBean>();//品牌
	private ArrayList<PopGridDataBean> classifyList = new ArrayList<PopGridDataBean>();//分类
	private ArrayList<PopGridDataBean> areaList = new ArrayList<PopGridDataBean>();//地区
	
	/**
	 * Rows of the list, gathered across pages and replaced only when a first-page response
	 * arrives. Each item's nums is the quantity the user picked; it drives both the total and
	 * checkout.
	 */
	private ArrayList<PromotionData> promotionlist = new ArrayList<PromotionData>();
	
	/**
	 * Current filters, sent with every product request as brand_id, area_id and cid. brandId and
	 * parentId stay null when the intent carries no such extra.
	 */
	private String brandId;
	private String areaId;
	private String parentId;
	/**
	 * An empty order_by selects the comprehensive ordering and "sale" or "price" select the
	 * others. order_type is "asc" or "desc" and starts empty.
	 */
	private String order_by = "";
	private String order_type = "";
	/**
	 * Sum of sell price times picked quantity over all loaded rows. calculateMoney rebuilds it,
	 * and the checkout tap reads it to refuse an empty selection.
	 */
	private double totalMoney;//总金额
	
	/**
	 * Set by a preset price button or by the two text fields in the popup. They are sent as
	 * min_price and max_price and stay in force until replaced.
	 */
	private String price1;//筛选的价格区间
	private String price2;
	
	/**
	 * Number of pages already loaded. The request asks for page+1 and a successful response
	 * increments it, so 0 means the next response replaces the list.
	 */
	private int page;
	
	/**
	 * When false, the brand or category grid shows only its first four entries. showScreenPop
	 * resets both flags on every open.
	 */
	private boolean showMoreClassify = false;
	private boolean showMoreBrand = false;
	

	/**
	 * Created on first open and reused afterwards. The grid, price and text views above belong to
	 * it and are null until it exists.
	 */
	private PopupWindow screenPop;
	/**
	 * The total amount at the bottom of the screen, which is a different view from the tv_price
	 * sort tab.
	 */
	private TextView tv_prices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		brandId = getIntent().getStringExtra("brandId");
		parentId = getIntent().getStringExtra("ParentID");
		// Falls back to the literal city id when no city has been saved.
		areaId = SharedPreUtils.getString("select_city_id", "350200");
		
		// initUI must run before getProductList, which uses lv_content. The four requests are
		// independent and complete in any order.
		initUI();
		getProductList();
		getBrand();
		getClassify();
		getAreaList();
	}
	
	private void initUI() {
		ImageView iv_back= (ImageView)findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_prices = (TextView) findViewById(R.id.tv_price);
		findViewById(R.id.ll_now_gopay).setOnClickListener(this);

		et_search = (EditText)findViewById(R.id.et_product_list_search);
		
		tv_comprehensive = (TextView)findViewById(R.id.tv_product_list_comprehensive);
		tv_sales_volume = (TextView)findViewById(R.id.tv_product_list_sales_volume);
		tv_price = (TextView)findViewById(R.id.tv_product_list_price);
		tv_screen = (TextView)findViewById(R.id.tv_product_list_screen);
		
		lv_content = (ChiPullToRefreshListView)findViewById(R.id.lv_product_list_content);
		
		tv_comprehensive.setOnClickListener(this);
		tv_sales_volume.setOnClickListener(this);
		tv_price.setOnClickListener(this);
		tv_screen.setOnClickListener(this);
		findViewById(R.id.iv_product_list_search).setOnClickListener(this);
		findViewById(R.id.iv_product_list_shopping_cart).setOnClickListener(this);

		lv_content.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ProductListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Setting page to 0 makes the response clear the old rows before adding the first
				// page again.
				page = 0;
				getProductList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ProductListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// page is left as is, so the request asks for the next page and the response
				// appends to the list.
				getProductList();
			}
		});
		lv_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ProductListActivity.this,ProductDetailActivity.class);
				// List positions are one ahead of promotionlist, so position 1 opens the first
				// product.
				intent.putExtra("id", promotionlist.get(position-1).getId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sends every current filter and sort field with the page after the last loaded one. The
	 * response then replaces or extends promotionlist depending on page.
	 */
	private void getProductList(){
		// On a first-page load pulling is switched off while the request runs, so no overlapping
		// load can start. finally and onFailure turn it back on.
		if(page==0){
			lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		lv_content.setRefreshing();
		String url = "http://www.shop-server.example//app/get_GoodsList";
		RequestParams pParams = new RequestParams();
		// The server counts pages from 1 while page counts loaded pages, so page 0 asks for 1 and
		// page 2 asks for 3.
		pParams.put("page", page+1);
		pParams.put("area_id", areaId);
		pParams.put("brand_id", brandId);
		pParams.put("cid", parentId);
		pParams.put("min_price", price1);
		pParams.put("max_price", price2);
		pParams.put("order_by", order_by);
		pParams.put("order_type", order_type);
		pParams.put("user_id", SharedPreUtils.getString("share_user_id"));
		HttpClientUtil.getInstance(this).post(this, url, pParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String info = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(info);
					int optInt = jsonObject.optInt("code", -1);
					// Only code 0 is handled. Any other code leaves both the rows and page
					// unchanged.
					if(optInt==0){
						// page is incremented before the check, so a first-page response moves it
						// from 0 to 1 and clears the old rows; later pages only append.
						page++;
						if(page <= 1){
							promotionlist.clear();
						}
						JSONObject result = jsonObject.getJSONObject("result");
						if(result!=null){
							JSONArray jsonArray = result.getJSONArray("data");
							if(jsonArray!=null){
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jo = jsonArray.getJSONObject(i);
									PromotionData pd = new PromotionData();
									pd.setId(jo.optString("id"));
									pd.setName(jo.optString("name"));
									// The response carries a relative image path, which is joined
									// to the server base.
									pd.setImg("http://www.shop-server.example/"+jo.optString("img"));
									pd.setMarket_price(jo.optString("market_price"));
									pd.setSell_price(jo.optString("sell_price"));
									pd.setStore_nums(jo.optString("store_nums"));
									pd.setIs_favorite(jo.optInt("is_favorite"));
									pd.setUnit(jo.optString("unit"));
									pd.setWeight(jo.optString("weight"));
									pd.setShop_id(jo.optString("seller_id"));
									pd.setShop_name(jo.optString("seller_truename"));
									pd.setDeliver_min_price(jo.optString("deliver_min_price"));
									pd.setIs_promotion(jo.optInt("is_promotion"));
									promotionlist.add(pd);
								}
							}
						}
						// This local page hides the field, which is why the field is reached as
						// ProductListActivity.this.page below.
						JSONObject page = result.getJSONObject("page");
						if(page!=null){
							int totalpage = page.getInt("totalpage");
							// With totalpage 3, once the third page has loaded page is 3, so
							// pull-up is removed and only pull-down stays. Before that both
							// directions are allowed.
							if(totalpage<= ProductListActivity.this.page){
								lv_content.onRefreshComplete();
								lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else{
								lv_content.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}
						// Rows and the total are redrawn only after a successful parse.
						showList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs whether or not parsing threw. A mode still DISABLED means no page
					// information was applied, so pull-down is restored as a way to retry.
					lv_content.onRefreshComplete();
					if(lv_content.getMode()==PullToRefreshBase.Mode.DISABLED){
						lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//第一页没取到，留下拉重试
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// The same recovery on a network failure. page is unchanged, so a retry asks for
				// the same page.
				lv_content.onRefreshComplete();
				if(lv_content.getMode()==PullToRefreshBase.Mode.DISABLED){
					lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//第一页没取到，留下拉重试
				}
			}
		});
	}
	
	/**
	 * The first call creates the adapter and attaches it; later calls only notify it. The total is
	 * recomputed because a first-page load replaces the rows and drops their picked quantities.
	 */
	private void showList() {
		if(adapter==null){
			adapter = new ProductListAdapter();
			lv_content.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		calculateMoney();
	}

	/**
	 * Fills the brand grid source. The list is cleared only on code 0, so a failed or rejected
	 * request keeps whatever was loaded before.
	 */
	private void getBrand(){
		String url = "http://www.shop-server.example//app/get_BrandListByALL";
		HttpClientUtil.getInstance(this).post(this, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String info = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(info);
					int optInt = jsonObject.optInt("code", -1);
					if(optInt==0){
						brandList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						if(jsonArray!=null){
							for(int i=0;i<jsonArray.length();i++){
								PopGridDataBean brandBean = new PopGridDataBean();
								JSONObject jo = jsonArray.getJSONObject(i);
								brandBean.id = jo.optString("id");
								brandBean.name = jo.optString("name");
								brandList.add(brandBean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Loads the top-level categories. Their ids are later sent as cid through parentId.
	 */
	private void getClassify(){
		String url = "http://www.shop-server.example//app/get_TopCategoryList";
		HttpClientUtil.getInstance(this).post(this, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String info = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(info);
					int optInt = jsonObject.optInt("code", -1);
					if(optInt==0){
						classifyList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						if(jsonArray!=null){
							for(int i=0;i<jsonArray.length();i++){
								PopGridDataBean classifyBean = new PopGridDataBean();
								JSONObject jo = jsonArray.getJSONObject(i);
								classifyBean.id = jo.optString("id");
								classifyBean.name = jo.optString("name");
								classifyList.add(classifyBean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Loads the areas under the stored city, read from area_id and area_name rather than id and
	 * name.
	 */
	private void getAreaList(){
		String url = "http://www.shop-server.example//app/get_CityListByPID";
		RequestParams pParams = new RequestParams();
		// Reads the stored city again instead of areaId, so an area chosen in the popup does not
		// change this list.
		pParams.put("pid", SharedPreUtils.getString("select_city_id", "350200"));
		HttpClientUtil.getInstance(this).post(this, url, pParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String info = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(info);
					int optInt = jsonObject.optInt("code", -1);
					if(optInt==0){
						areaList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						if(jsonArray!=null){
							for(int i=0;i<jsonArray.length();i++){
								PopGridDataBean areaBean = new PopGridDataBean();
								JSONObject jo = jsonArray.getJSONObject(i);
								areaBean.id = jo.optString("area_id");
								areaBean.name = jo.optString("area_name");
								areaList.add(areaBean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Builds the popup once. On every open it resets the expand flags, sets the "more" links and
	 * gives the grids new adapters, so they show whatever the three lists hold at that moment.
	 */
	private void showScreenPop(){
		if(screenPop==null){
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_product_screen, null);
			gv_pop_brand = (ScrollDisabledGridView)contentView.findViewById(R.id.gv_pop_product_screen_brand);
			gv_pop_classify= (ScrollDisabledGridView)contentView.findViewById(R.id.gv_pop_product_screen_classify);
			gv_pop_area= (ScrollDisabledGridView)contentView.findViewById(R.id.gv_pop_product_screen_area);
			tv_pop_brand_more = (TextView)contentView.findViewById(R.id.tv_pop_product_screen_brand_more);
			tv_pop_classify_more = (TextView)contentView.findViewById(R.id.tv_pop_product_screen_classify_more);
			tv_pop_price1 = (TextView)contentView.findViewById(R.id.tv_pop_product_screen_price1);			
			tv_pop_price2 = (TextView)contentView.findViewById(R.id.tv_pop_product_screen_price2);
			tv_pop_price3 = (TextView)contentView.findViewById(R.id.tv_pop_product_screen_price3);
			tv_pop_price4 = (TextView)contentView.findViewById(R.id.tv_pop_product_screen_price4);
			
			et_pop_price1 = (EditText)contentView.findViewById(R.id.et_pop_product_screen_price1);
			et_pop_price2 = (EditText)contentView.findViewById(R.id.et_pop_product_screen_price2);
			
			
			screenPop = new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			
			tv_pop_brand_more.setOnClickListener(this);
			tv_pop_classify_more.setOnClickListener(this);
			tv_pop_price1.setOnClickListener(this);
			tv_pop_price2.setOnClickListener(this);
			tv_pop_price3.setOnClickListener(this);
			tv_pop_price4.setOnClickListener(this);
			contentView.findViewById(R.id.v_pop_product_screen_bank).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_product_screen_price_ensure).setOnClickListener(this);
		}
		showMoreBrand = false;
		// The link appears at four or more entries, in line with the four-item cap in
		// PopGridAdater.getCount.
		if(brandList.size()>=4){
			tv_pop_brand_more.setVisibility(View.VISIBLE);
		}else{
			tv_pop_brand_more.setVisibility(View.GONE);
		}
		showMoreClassify = false;
		if(classifyList.size()>=4){
			tv_pop_classify_more.setVisibility(View.VISIBLE);
		}else{
			tv_pop_classify_more.setVisibility(View.GONE);
		}
		// The second argument selects the item cap: 0 uses showMoreBrand, 1 uses showMoreClassify
		// and 2 has no cap.
		gv_pop_brand.setAdapter(new PopGridAdater(brandList,0));
		gv_pop_classify.setAdapter(new PopGridAdater(classifyList,1));
		gv_pop_area.setAdapter(new PopGridAdater(areaList,2));
		// A background drawable is set together with the outside-touch and focus flags, so touches
		// outside close the popup and the price fields can take typing.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        //给布局设置透明背景色
        screenPop.setBackgroundDrawable(cd);
        screenPop.setOutsideTouchable(true);
        //设置popupwindow可聚焦
        screenPop.setFocusable(true);
		// Anchored just below the comprehensive tab.
		screenPop.showAsDropDown(tv_comprehensive);
		screenPop.update();
		// One listener serves all three grids and tells them apart by parent id. A pick replaces
		// only that filter, keeps the others, closes the popup and reloads from the first page.
		AdapterView.OnItemClickListener itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (parent.getId()) {
				case R.id.gv_pop_product_screen_brand:
					// The grids have no header, so position indexes the backing list directly.
					PopGridDataBean brandBean = brandList.get(position);
					brandId=brandBean.id;
					page = 0;
					getProductList();
					if(screenPop!=null){
						screenPop.dismiss();
					}
					break;
				case R.id.gv_pop_product_screen_classify:
					PopGridDataBean classifyBean = classifyList.get(position);
					parentId=classifyBean.id;
					page = 0;
					getProductList();
					if(screenPop!=null){
						screenPop.dismiss();
					}
					break;
				case R.id.gv_pop_product_screen_area:
					PopGridDataBean areaBean = areaList.get(position);
					areaId=areaBean.id;
					page = 0;
					getProductList();
					if(screenPop!=null){
						screenPop.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
		gv_pop_brand.setOnItemClickListener(itemClickListener);
		gv_pop_classify.setOnItemClickListener(itemClickListener);
		gv_pop_area.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * type 1 to 4 highlights that preset button, and any other value (0 for the typed range)
	 * leaves all four gray. The caller sets price1 and price2 first; this then closes the popup
	 * and reloads the first page.
	 */
	private void showPopPrice(int type){
		tv_pop_price1.setBackgroundResource(R.drawable.shape_tv_gray_3);
		tv_pop_price2.setBackgroundResource(R.drawable.shape_tv_gray_3);
		tv_pop_price3.setBackgroundResource(R.drawable.shape_tv_gray_3);
		tv_pop_price4.setBackgroundResource(R.drawable.shape_tv_gray_3);
		
		tv_pop_price1.setTextColor(Color.parseColor("#646464"));
		tv_pop_price2.setTextColor(Color.parseColor("#646464"));
		tv_pop_price3.setTextColor(Color.parseColor("#646464"));
		tv_pop_price4.setTextColor(Color.parseColor("#646464"));
		
		switch (type) {
		case 1:
			tv_pop_price1.setBackgroundResource(R.drawable.shape_tv_red_3);
			tv_pop_price1.setTextColor(Color.WHITE);
			break;
		case 2:
			tv_pop_price2.setBackgroundResource(R.drawable.shape_tv_red_3);
			tv_pop_price2.setTextColor(Color.WHITE);
			break;
		case 3:
			tv_pop_price3.setBackgroundResource(R.drawable.shape_tv_red_3);
			tv_pop_price3.setTextColor(Color.WHITE);
			break;
		case 4:
			tv_pop_price4.setBackgroundResource(R.drawable.shape_tv_red_3);
			tv_pop_price4.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
		if(screenPop!=null){
			screenPop.dismiss();
		}
		page=0;
		getProductList();
	}
	
	/**
	 * Grays all four tabs, then colors the one that matches the current sort.
	 */
	private void showTitle(){
		tv_comprehensive.setTextColor(Color.parseColor("#888888"));
		tv_sales_volume.setTextColor(Color.parseColor("#888888"));
		tv_price.setTextColor(Color.parseColor("#888888"));
		tv_screen.setTextColor(Color.parseColor("#888888"));
		if(TextUtils.equals(order_by, "")){
			tv_comprehensive.setTextColor(Color.parseColor("#F53923"));
		}else if(TextUtils.equals(order_by, "sale")){
			tv_sales_volume.setTextColor(Color.parseColor("#F53923"));
		}else{
			// Only the price tab changes its arrow: ascending shows rang_down and descending shows
			// rang_up. Any other order_by value highlights the filter tab.
			if(TextUtils.equals(order_by, "price")&&TextUtils.equals(order_type, "asc")){
				tv_price.setTextColor(Color.parseColor("#F53923"));
				tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rang_down, 0);
			}else if(TextUtils.equals(order_by, "price")&&TextUtils.equals(order_type, "desc")){
				tv_price.setTextColor(Color.parseColor("#F53923"));
				tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rang_up, 0);
			}else{
				tv_screen.setTextColor(Color.parseColor("#F53923"));
			}
		}
	}
	
	/**
	 * Either choice hides the dialog, and "yes" also opens LoginActivity. Nothing on this screen
	 * resumes after the login.
	 */
	private void remindLogin() {
		RemindDialogUtil.showRemindDialog(ProductListActivity.this, "尚未登录，是否现在登录？",
				new DialogCallBack() {
					@Override
					public void clickYes() {
						RemindDialogUtil.hideRemindDialog();
						Intent intent = new Intent(ProductListActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}

					@Override
					public void clickCancel() {
						RemindDialogUtil.hideRemindDialog();

					}
				});
	}

	/**
	 * Rebuilds the total from scratch rather than adjusting it, and a price that does not parse
	 * counts as 0. Prices "12.5" with nums 2 and "3" with nums 1 give 28.00, shown as "￥28.00".
	 */
	private void calculateMoney() {
		totalMoney = 0;
		for (PromotionData data : promotionlist) {
			double dd = 0.00;
			try {
				dd = Double.parseDouble(data.getSell_price());
			} catch (Exception e) {
				e.printStackTrace();
			}
			totalMoney += dd*data.getNums();
		}
		// Always shows two decimals, so 0 appears as "￥0.00".
		DecimalFormat df = new DecimalFormat("0.00");
		tv_prices.setText("￥" + df.format(totalMoney));
	}

	/**
	 * The first pass keeps only rows with nums above 0, copies each into a ProductBean and groups
	 * them by shop_id into ShopBeans, kept in first-seen order.
	 */
	private void toPayment() {
		ArrayList<ShopBean> shopList = new ArrayList<ShopBean>();
		for(PromotionData data:promotionlist){
			if(data.getNums()>0){
				boolean isShopExit = false;
				ProductBean pb = new ProductBean();
				pb.setName(data.getName());
				pb.setGoods_id(data.getId());
				pb.setImg(data.getImg());
				pb.setSell_price(data.getSell_price());
				pb.setCount(data.getNums());
				pb.setUnit(data.getUnit());
				pb.setWeight(data.getWeight());
				pb.setIs_promotion(data.getIs_promotion());
				// A linear search for this product's shop among the groups built so far; the first
				// match receives the product.
				for (ShopBean shopBean : shopList) {
					if (TextUtils.equals(shopBean.getShopId(), data.getShop_id())) {
						isShopExit = true;
						shopBean.getProductList().add(pb);
						break;
					}
				}
				if (!isShopExit) {
					ShopBean newShopBean = new ShopBean();
					newShopBean.setShopId(data.getShop_id());
					newShopBean.setShopName(data.getShop_name());
					newShopBean.setSendPrice(data.getDeliver_min_price());
					// A missing delivery minimum is stored as "0.00", so that shop has no minimum
					// to reach.
					if(TextUtils.isEmpty(newShopBean.getSendPrice())){
						newShopBean.setSendPrice("0.00");
					}
					ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
					productList.add(pb);
					newShopBean.setProductList(productList);
					shopList.add(newShopBean);
				}
			}
		}
		// The second pass keeps a shop when its subtotal is at least its minimum. A shop with
		// minimum 20 and items 2 × 8.5 = 17 is dropped, and hasCanNotSend is set.
		boolean hasCanNotSend = false;
		final ArrayList<ShopBean> payShopList = new ArrayList<ShopBean>();
		for (ShopBean shopBean : shopList) {
			double sendPrice = 0.00;
			// 价格或起送价不是数字时按 0 算，同 calculateMoney
			try {
				if(!TextUtils.isEmpty(shopBean.getSendPrice())){
					sendPrice = Double.parseDouble(shopBean.getSendPrice());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			double shopMoney = 0.00;
			for(ProductBean bean:shopBean.getProductList()){
				try {
					shopMoney += bean.getCount()*Double.parseDouble(bean.getSell_price());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (sendPrice <= shopMoney) {
				payShopList.add(shopBean);
			} else {
				hasCanNotSend = true;
			}
		}
		if (hasCanNotSend) { //有部分商品未达到起送点，提醒是否继续购买
			RemindDialogUtil.showRemindDialog(ProductListActivity.this,
					"您有商品未达到起送价\n是否继续购买？", new DialogCallBack() {
						@Override
						public void clickYes() {
							// If the user goes on, only the shops that reached their minimum are
							// passed; when none did, nothing opens.
							if (payShopList.size() > 0) {//未达到起送点的商品不可添加至结算页
								Intent intent = new Intent(
										ProductListActivity.this,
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
			// Every shop reached its minimum, so the full grouped list goes straight to the order
			// screen.
			Intent intent = new Intent(this, PlaceOrderActivity.class);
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
		case R.id.iv_product_list_search:
			Intent intent = new Intent(this, SearchProductResultActivity.class);
			// The trimmed keyword is passed even when it is empty.
			intent.putExtra("keyword", et_search.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.iv_product_list_shopping_cart:
			boolean isLogin = SharedPreUtils.getBoolean("share_is_login", false);
			if (isLogin) {
				Intent shoppingcart = new Intent(this,ShoppingCartActivity.class);
				startActivity(shoppingcart);
			} else {
				remindLogin();
			}
			break;
		case R.id.tv_product_list_comprehensive:
			// Only acts when another sort is active, so a repeat tap does not reload.
			if(!TextUtils.equals(order_by, "")){
				order_by = "";
				order_type = "desc";
				page = 0;
				getProductList();
				showTitle();
			}
			break;
		case R.id.tv_product_list_sales_volume:
			// Sales is always descending, and a repeat tap does nothing.
			if(!TextUtils.equals(order_by, "sale")){
				order_by = "sale";
				order_type = "desc";
				page = 0;
				getProductList();
				showTitle();
			}
			break;
		case R.id.tv_product_list_price:
			// Toggles ascending to descending; from any other state, including another sort, it
			// starts ascending. Unlike the other tabs, it always reloads.
			if(TextUtils.equals(order_by, "price")&&TextUtils.equals(order_type, "asc")){
				order_by = "price";
				order_type = "desc";
			}else{
				order_by = "price";
				order_type = "asc";
			}
			page = 0;
			getProductList();
			showTitle();
			break;
		case R.id.tv_product_list_screen:
			showScreenPop();
			break;
		case R.id.ll_now_gopay:
			// 点击结算
			if (SharedPreUtils.getBoolean("share_is_login")) {
				// A zero total means nothing was picked, or only items whose price did not parse.
				if (totalMoney <= 0) {
					Toast.makeText(ProductListActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
				} else {
					toPayment();
				}
			} else {
				remindLogin();
			}
			break;
		case R.id.tv_pop_product_screen_brand_more:
			// The flag is read by getCount, so the notify call lets the grid grow to every entry
			// and the link hides.
			showMoreBrand = true;
			tv_pop_brand_more.setVisibility(View.GONE);
			((BaseAdapter)gv_pop_brand.getAdapter()).notifyDataSetChanged();
			break;
		case R.id.tv_pop_product_screen_classify_more:
			showMoreClassify = true;
			tv_pop_classify_more.setVisibility(View.GONE);
			((BaseAdapter)gv_pop_classify.getAdapter()).notifyDataSetChanged();
			break;
		case R.id.tv_pop_product_screen_price1:
			// Each preset fixes a 100-wide range before showPopPrice reloads; this one sends 100
			// to 200.
			price1 = "100";
			price2 = "200";
			showPopPrice(1);
			break;	
		case R.id.tv_pop_product_screen_price2:
			price1 = "200";
			price2 = "300";
			showPopPrice(2);
			break;	
		case R.id.tv_pop_product_screen_price3:
			price1 = "300";
			price2 = "400";
			showPopPrice(3);
			break;	
		case R.id.tv_pop_product_screen_price4:
			price1 = "400";
			price2 = "500";
			showPopPrice(4);
			break;	
		case R.id.tv_pop_product_screen_price_ensure:
			// The typed range can be empty or non-numeric and is sent as typed.
			price1 = et_pop_price1.getText().toString().trim();
			price2 = et_pop_price2.getText().toString().trim();
			showPopPrice(0);
			break;	
		// Tapping the popup's background area closes it without changing any filter.
		case R.id.v_pop_product_screen_bank:
			if(screenPop!=null){				
				screenPop.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves the three filter grids from a shared activity list, with type choosing whether the
	 * item count is capped at four.
	 */
	class PopGridAdater extends BaseAdapter{
		private ArrayList<PopGridDataBean> dataList;
		private int type;
		
		public PopGridAdater(ArrayList<PopGridDataBean> dataList,int type) {
			this.dataList = dataList;
			this.type = type;
		}
		
		@Override
		public int getCount() { 
			// Brand and category show four items unless expanded or already holding four or fewer.
			// Areas and any other type show every item.
			int count = 4;
			switch (type) {
			case 0:
				if (showMoreBrand||dataList.size()<=4) {
					count = dataList.size();
				}
				break;
			case 1:
				if (showMoreClassify||dataList.size()<=4) {
					count = dataList.size();
				}
				break;
			case 2:
				count = dataList.size();
				break;
			default:
				count = dataList.size();
				break;
			}
			return count;
		}

		@Override
		public PopGridDataBean getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh single-line, centered TextView for every item and never reuses
			// convertView.
			TextView tv_content = new TextView(ProductListActivity.this);
			tv_content.setTextColor(Color.parseColor("#646464"));
			tv_content.setTextSize(14);
			tv_content.setGravity(Gravity.CENTER);
			tv_content.setPadding(0, 10, 0, 10);
			tv_content.setSingleLine();
			tv_content.setText(getItem(position).name);
			return tv_content;
		}
	}
	
	class PopGridDataBean{
		String id;
		String name;
	}
	
	/**
	 * Reads promotionlist directly, so a notify after a page is appended or replaced picks up the
	 * new rows.
	 */
	class ProductListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return promotionlist.size();
		}

		@Override
		public PromotionData getItem(int position) {
			return promotionlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder ;

			
		
			// A new row gets its ViewHolder and its strike-through once; recycled rows reuse both
			// through the tag.
			if(convertView==null){
				convertView = LayoutInflater.from(ProductListActivity.this).inflate(R.layout.item_product_star_list, null);
				holder = new ViewHolder();
				holder.ll_prductlist=(LinearLayout) convertView.findViewById(R.id.linearlayout_product_startlists);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_item_product_star_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_product_star_name);
				holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_item_product_star_stock);
				holder.tv_price_now= (TextView) convertView.findViewById(R.id.tv_item_product_star_price_now);
				holder.tv_price_original = (TextView) convertView.findViewById(R.id.tv_item_product_star_price_original);
				holder.tv_price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_item_product_star_price_add);
				holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_item_product_star_price_del);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_item_product_star_price_num);  
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		
			PromotionData bean = promotionlist.get(position);
			Glide.with(ProductListActivity.this).load(promotionlist.get(position).getImg()).into(holder.iv_img); 
			holder.tv_name.setText(bean.getName());
			holder.tv_stock.setText("库存："+bean.getStore_nums());
			holder.tv_price_now.setText("￥"+bean.getSell_price());
			
			
			holder.tv_price_original.setText(bean.getMarket_price());
			// The minus button and the count are shown only while this item's quantity is above
			// zero.
			if(promotionlist.get(position).getNums()>0){
				holder.iv_del.setVisibility(View.VISIBLE);
				holder.tv_num.setVisibility(View.VISIBLE);
			}else{
				holder.iv_del.setVisibility(View.GONE);
				holder.tv_num.setVisibility(View.GONE);
			}
			holder.tv_num.setText(promotionlist.get(position).getNums()+"");
			// The listeners are rebuilt on every bind and capture the current position and holder,
			// so a recycled row acts on the item it now shows.
			holder.iv_add.setOnClickListener(new OnClickListener(
					) {
				@Override
				public void onClick(View v){
					// A stock value that does not parse stays 0, so the add button then does
					// nothing. With stock "5" and nums 5 there is no increase either.
					int store_nums=0;
					int nums=promotionlist.get(position).getNums();//选中数量
					try{
						store_nums=Integer.parseInt(promotionlist.get(position).getStore_nums());	//库存	
					}catch(Exception e){
						e.printStackTrace();
					}
					if(nums<store_nums){//小于库存
						nums++;
						promotionlist.get(position).setNums(nums);
						holder.tv_num.setText(promotionlist.get(position).getNums()+"");
						calculateMoney();
						holder.iv_del.setVisibility(View.VISIBLE);
						holder.tv_num.setVisibility(View.VISIBLE);
					}
				}

		
			});
			holder.iv_del.setOnClickListener(new OnClickListener(
					) {

				@Override
				public void onClick(View v) {
					int nums=promotionlist.get(position).getNums();
					// Never goes below zero. Reaching zero hides the minus button and the count
					// again, and the total is recomputed in full.
					if (nums > 0) {
						nums--;
						promotionlist.get(position).setNums(nums);
						holder.tv_num.setText(promotionlist.get(position).getNums()+"");
						calculateMoney();
						if (nums == 0) {
							holder.iv_del.setVisibility(View.GONE);
							holder.tv_num.setVisibility(View.GONE);
						}
					}
				}

				
			});
				return convertView;
		}

		protected void delMoney(int position, int num) {
			double temp = 0.00;
			double dd = Double.parseDouble(promotionlist.get(position).getSell_price());
			temp = temp - dd;
			totalMoney = totalMoney + temp;
			tv_prices.setText(totalMoney + "");
		}

		private void addMoney(int position, int num) {
			double temp = 0.00;
			double dd = Double.parseDouble(promotionlist.get(position).getSell_price());
			temp = temp + dd;
			totalMoney = totalMoney + temp;
			tv_prices.setText(totalMoney + "");
		}
		
		class ViewHolder{
			LinearLayout ll_prductlist;
			ImageView iv_img;
			TextView tv_name;
			TextView tv_stock;
			TextView tv_price_now;
			TextView tv_price_original;
			ImageView iv_add;
			ImageView iv_del;
			TextView tv_num;
		} 
	}

	protected void addProduct(String id) {
		String url = "http://www.shop-server.example//app/add_GoodsFavorite";
		RequestParams pParams = new RequestParams();
		pParams.put("user_id", SharedPreUtils.getString("share_user_id"));
		pParams.put("goods_id", id);
		HttpClientUtil.getInstance(this).post(this, url, pParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String info = new String(arg2);
				try {
					final JSONObject jsonObject = new JSONObject(info);
					jsonObject.optInt("code", -1);
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	protected void delProduct(String id) {
		String url = "http://www.shop-server.example//app/del_GoodsFavorite";
		RequestParams pParams = new RequestParams();
		pParams.put("user_id", SharedPreUtils.getString("share_user_id"));
		pParams.put("goods_id", id);
		HttpClientUtil.getInstance(this).post(this, url, pParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String info = new String(arg2);
				try {
					final JSONObject jsonObject = new JSONObject(info);
					jsonObject.optInt("code", -1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}
}
