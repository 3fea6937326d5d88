/*
 * Loads the signed-in seller's shop profile from the server, fills an editable form with it, and
 * posts the edited form back when Save is tapped. Popups with number pickers choose the delivery
 * area or shop location (from a province→city→area tree parsed from cached JSON) and a delivery
 * time window. A second activity chooses up to three categories. A camera shot or gallery image is
 * cropped, previewed and uploaded for the logo or banner. Activity fields carry ids, times,
 * categories and image paths from the initial load or the pickers into Save. The field type
 * decides which address set the shared address popup writes, and pics decides which image slot a
 * photo fills.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.AreaBean;
import com.velnono.shengduoduo.bean.CityBean;
import com.velnono.shengduoduo.bean.ProvinceBean;
import com.velnono.shengduoduo.util.GlideCircleTransform;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.PathInfo;
import com.velnono.shengduoduo.util.PictureDispose;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.MyNumberPicker;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺设置
 */
public class SetAboutShopActivity extends BaseActivity implements OnClickListener,
		OnValueChangeListener {
	/**
	 * MIME type passed with the album-pick intent so the gallery offers images only.
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*"; 
	private TextView tv_about_shop_seat,delivery_time,delivery_times,tv_delivery_area;
	private ImageView iv_head,iv_heads;
	private EditText et_wechat,et_shop_name,et_business,et_deliver_info,et_delivery_price;
	/**
	 * Index i of this array is both the picker position and the value stored in time, e.g. picker
	 * value 8 yields "9:00".
	 */
	String[] startTimes = { "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00",  
	"8:00", "9:00", "10:00", "11:00", "12:00"};  
	/**
	 * Parallel to startTimes for the end picker, so a picker value of 11 yields "00:00".
	 */
	String[] endTimes = { "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00",  
		"20:00", "21:00", "22:00", "23:00", "00:00"};
	/**
	 * Created lazily inside the popup builders, so they are null until the matching popup is first
	 * shown; onClick and onValueChange only read them after that.
	 */
	private MyNumberPicker np_pop_province,np_pop_city,np_pop_area,np_pop_time,np_pop_times;
	/**
	 * Each popup is built once on first show and then reused, so picker positions persist between
	 * openings.
	 */
	private PopupWindow deliveryAddressPop,deliveryTimePop,uploadPicPop;
	/**
	 * Full province tree built by getAreas; each province owns its city list and each city its
	 * area list.
	 */
	private ArrayList<ProvinceBean> mProvinceList = new ArrayList<ProvinceBean>();
	/**
	 * Points at the city list of the currently selected province; onValueChange swaps it, and the
	 * picker value is an index into it.
	 */
	private ArrayList<CityBean> mCityList = new ArrayList<CityBean>();
	/**
	 * Points at the area list of the currently selected city, kept in step with np_pop_city by
	 * onValueChange.
	 */
	private ArrayList<AreaBean> mAreaList = new ArrayList<AreaBean>();
	/**
	 * Absolute path the camera app is told to write to; kept in instance state so onActivityResult
	 * can find the file after the activity is recreated.
	 */
	private String headCameraPath;
	/**
	 * provinceid, cityid and areaid hold the delivery-area ids; the in_ fields hold the
	 * shop-location ids; time and times hold the chosen window. All start from the server values
	 * and are overwritten by the pickers before Save posts them.
	 */
	private String cityid,areaid,provinceid,time,times,deliver_info,in_provinceid,in_cityid,in_areaid;
	/**
	 * type is 1 for the delivery area and 2 for the shop location, set before the shared address
	 * popup opens; pics is 1 for the logo and 2 for the banner image.
	 */
	private int type,pics;
	/**
	 * Server-side relative image paths; getSellerInfo prefixes the host to display them, uploadPic
	 * replaces them, and Save sends them back unchanged if no new image was uploaded.
	 */
	private String logo_img,head_img;
	private TextView set_category,set_categorys,set_categoryss;
	/**
	 * Parallel name and id lists from the server's category array; entries are only appended,
	 * never cleared.
	 */
	private ArrayList<String> classNameList = new ArrayList<String>();
	private ArrayList<String> classIdList = new ArrayList<String>();
	/**
	 * Fragments joined by Save into a bracketed id list; the second and third carry a leading
	 * comma, e.g. ids 4 and 7 give "4", ",7" and "" → "[4,7]".
	 */
	private String classIda = "",classIdb = "",classIdc = "",categoryname,categoryid;
	private double deliver_min_prices;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_shop_set);
		initUI();
		getSellerInfo();
		getAreas();
		// 拍照期间界面可能被系统回收，恢复照片路径和图片类型
		if (savedInstanceState != null) {
			headCameraPath = savedInstanceState.getString("headCameraPath");
			pics = savedInstanceState.getInt("pics");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("headCameraPath", headCameraPath);
		outState.putInt("pics", pics);
	}
	//获取店铺信息
	private void getSellerInfo() {
		String url = "http://www.shop.example//app/get_SellerInfo";
		RequestParams params = new RequestParams();
		params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						
						String string = new String(responseBody);
						try {
							JSONObject jsonObjects = new JSONObject(string);
							// A reply without a code gives -1, so only an explicit 0 fills the
							// form.
							int result = jsonObjects.optInt("code", -1);
							if (result == 0) {
								String true_name,area_name,city_name,deliver_min_price,weixin,province_name,
										business,postage_desc,deliver_begintime,deliver_endtime,deliver_province_name,
										deliver_city_name,deliver_area_name,province,city,area,
										deliver_province,deliver_city,deliver_area;
								// getJSONObject throws when "result" is absent; the JSONException
								// is caught below and the form stays empty.
								JSONObject jsonObject = jsonObjects.getJSONObject("result");
								if (jsonObject != null) {
									// Each isNull guard turns a missing key or a JSON null into an
									// empty string, so the text views never show a literal null.
									logo_img = jsonObject.isNull("logo_img") ? "" : jsonObject.optString("logo_img");
									head_img = jsonObject.isNull("head_img") ? "":jsonObject.optString("head_img");
									true_name = jsonObject.isNull("true_name") ? "" :jsonObject.optString("true_name");
									weixin = jsonObject.isNull("weixin") ? "" : jsonObject.optString("weixin");
									deliver_min_price = jsonObject.isNull("deliver_min_price") ? "" : jsonObject.optString("deliver_min_price");
									business = jsonObject.isNull("business") ? "" : jsonObject.optString("business");
									postage_desc = jsonObject.isNull("postage_desc") ? "" : jsonObject.optString("postage_desc");
									deliver_begintime = jsonObject.isNull("deliver_begintime") ? "" : jsonObject.optString("deliver_begintime");
									deliver_endtime = jsonObject.isNull("deliver_endtime") ? "" : jsonObject.optString("deliver_endtime");
									deliver_province_name = jsonObject.isNull("deliver_province_name") ? "" : jsonObject.optString("deliver_province_name");
									deliver_city_name = jsonObject.isNull("deliver_city_name") ? "" : jsonObject.optString("deliver_city_name");
									deliver_area_name = jsonObject.isNull("deliver_area_name") ? "" : jsonObject.optString("deliver_area_name");
									province_name = jsonObject.isNull("province_name") ? "" : jsonObject.optString("province_name");
									city_name = jsonObject.isNull("city_name") ? "" : jsonObject.optString("city_name");
									area_name = jsonObject.isNull("area_name") ? "" : jsonObject.optString("area_name");
									province = jsonObject.isNull("province") ? "" : jsonObject.optString("province");
									city = jsonObject.isNull("city") ? "" : jsonObject.optString("city");
									area = jsonObject.isNull("area") ? "" : jsonObject.optString("area");
									deliver_province = jsonObject.isNull("deliver_province") ? "" : jsonObject.optString("deliver_province");
									deliver_city = jsonObject.isNull("deliver_city") ? "" : jsonObject.optString("deliver_city");
									deliver_area = jsonObject.isNull("deliver_area") ? "" : jsonObject.optString("deliver_area");
									// Stored image paths are relative, so the host is prefixed;
									// both images are drawn cropped to a circle.
									Glide.with(SetAboutShopActivity.this).load("http://www.shop.example/"+logo_img).transform(new GlideCircleTransform(SetAboutShopActivity.this)).into(iv_head);
									Glide.with(SetAboutShopActivity.this).load("http://www.shop.example/"+head_img).transform(new GlideCircleTransform(SetAboutShopActivity.this)).into(iv_heads);
									et_shop_name.setText(true_name);
									et_wechat.setText(weixin);
									et_deliver_info.setText(deliver_min_price);
									et_business.setText(business);
									et_delivery_price.setText(postage_desc);
									delivery_time.setText(deliver_begintime);
									delivery_times.setText(deliver_endtime);
									// Names are joined with dashes; if all three are empty the
									// view shows "--".
									tv_delivery_area.setText(deliver_province_name+"-"+deliver_city_name+"-"+deliver_area_name);
									tv_about_shop_seat.setText(province_name+"-"+city_name+"-"+area_name);
									// Copying the loaded values into fields means Save resends
									// them unchanged when the user never opens the pickers.
									deliver_info = deliver_min_price;
									time = deliver_begintime;
									times = deliver_endtime;
									// The delivery-area ids go into the fields Save posts as
									// province, city and area, while the plain province, city and
									// area ids go into the in_ fields posted as in_province,
									// in_city and in_area.
									provinceid = deliver_province;
									cityid= deliver_city;
									areaid = deliver_area;
									in_provinceid = province;
									in_cityid = city;
									in_areaid = area;
									
									// getJSONArray throws if "category" is missing; by then every
									// other view is already filled, so only the category rows stay
									// empty.
									JSONArray jsonArray = jsonObject.getJSONArray("category");
									if (jsonArray != null) {	
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject3=jsonArray.getJSONObject(i);
											 String category = jsonObject3.isNull("name") ? "" :jsonObject3.optString("name");
											 String ids = jsonObject3.optString("id");
											 // Adding to both lists in the same iteration keeps a
											 // name and its id at the same index.
											 classNameList.add(category);
											 classIdList.add(ids);
										}
										
										if(classIdList!=null&&classNameList!=null){
											// Only the first three categories are shown. With two
											// entries, the second branch fills two rows and leaves
											// classIdc as "", so Save sends "[a,b]".
											if(classIdList.size()>2&&classNameList.size()>2){
												set_category.setText(classNameList.get(0));
												set_categorys.setText(classNameList.get(1));
												set_categoryss.setText(classNameList.get(2));
												classIda = classIdList.get(0);
												classIdb = ","+classIdList.get(1);
												classIdc = ","+classIdList.get(2);
											}else if(classIdList.size()>1&&classNameList.size()>1){
												set_category.setText(classNameList.get(0));
												set_categorys.setText(classNameList.get(1));
												classIda = classIdList.get(0);
												classIdb = ","+classIdList.get(1);
											}else if(classIdList.size()>0&&classNameList.size()>0){
												set_category.setText(classNameList.get(0));
												classIda = classIdList.get(0);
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	
	/**
	 * 获取所有省市区
	 */
	private void getAreas() {
		// Clearing first keeps a repeated call from appending a second copy of every province.
		mProvinceList.clear();
		String areaJson = SharedPreUtils.getString("area_json_data");
		ProvinceBean provinceBean = null;
		CityBean cityBean = null;
		AreaBean areaBean = null;
		try {
			// A malformed or absent string throws JSONException here; it is caught below with the
			// province list still empty.
			JSONObject jsonObject = new JSONObject(areaJson);
			JSONArray result = jsonObject.getJSONArray("result");
			if (result != null) {
				for (int i = 0; i < result.length(); i++) {
					JSONObject provinceObj = result.getJSONObject(i);
					provinceBean = new ProvinceBean();
					provinceBean.setId(provinceObj.optString("area_id"));
					provinceBean.setName(provinceObj.optString("area_name"));
					provinceBean.setParentId(provinceObj.optString("parent_id"));

					// A fresh list per province, so provinces never share city entries; the same
					// holds for the per-city area lists below.
					ArrayList<CityBean> cityList = new ArrayList<CityBean>();
					// 遍历城市
					JSONArray cityJsonList = provinceObj
							.getJSONArray("cityList");
					if (cityJsonList != null) {
						for (int j = 0; j < cityJsonList.length(); j++) {
							JSONObject cityObj = cityJsonList.getJSONObject(j);
							cityBean = new CityBean();
							cityBean.setId(cityObj.optString("area_id"));
							cityBean.setName(cityObj.optString("area_name"));
							cityBean.setParentId(cityObj.optString("parent_id"));

							ArrayList<AreaBean> areaList = new ArrayList<AreaBean>();
							// 遍历区县
							JSONArray areaJsonList = cityObj
									.getJSONArray("areaList");
							if (areaJsonList != null) {
								for (int k = 0; k < areaJsonList.length(); k++) {
									JSONObject areaObj = areaJsonList
											.getJSONObject(k);
									areaBean = new AreaBean();
									areaBean.setId(areaObj.optString("area_id"));
									areaBean.setName(areaObj
											.optString("area_name"));
									areaBean.setParentId(areaObj
											.optString("parent_id"));
									areaList.add(areaBean);
								}
							}

							cityBean.setAreaList(areaList);
							cityList.add(cityBean);
						}

					}

					provinceBean.setCityList(cityList);
					mProvinceList.add(provinceBean);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sets the current lists to the first province's first city, so the city and area pickers
		// open consistent with province index 0.
		mCityList = mProvinceList.get(0).getCityList();
		mAreaList = mCityList.get(0).getAreaList();
	}
	
	/**
	 * Binds the form views and registers the activity as click handler for the title buttons and
	 * for every row that opens a popup or another screen.
	 */
	private void initUI() {
		/**标题*/
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.about_shop);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		TextView tv_save = (TextView) findViewById(R.id.tv_layout_title_right);
		tv_save.setText(R.string.save);
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setOnClickListener(this);
		tv_about_shop_seat = (TextView) findViewById(R.id.tv_about_shop_seat);
		findViewById(R.id.ll_shop_set_seat).setOnClickListener(this);
		findViewById(R.id.tv_about_shop_set_delivery_time).setOnClickListener(this);
		iv_head = (ImageView) findViewById(R.id.iv_account_info_shop_picture);
		iv_heads = (ImageView) findViewById(R.id.iv_account_info_shop_banner_picture);
		tv_delivery_area = (TextView) findViewById(R.id.tv_about_shop_set_delivery_area);
		et_shop_name = (EditText) findViewById(R.id.et_about_shop_set_name);
		et_wechat = (EditText) findViewById(R.id.et_about_shop_set_wechat);
		et_business = (EditText) findViewById(R.id.et_about_shop_set_business);
		et_deliver_info = (EditText) findViewById(R.id.et_about_shop_set_deliver_info);
		et_delivery_price = (EditText) findViewById(R.id.et_about_shop_set_delivery_price);
		findViewById(R.id.ll_account_info_shop_picture).setOnClickListener(this);
		findViewById(R.id.ll_account_info_shop_banner_picture).setOnClickListener(this);
		findViewById(R.id.ll_shop_set_area).setOnClickListener(this);
		set_category = (TextView) findViewById(R.id.tv_about_shop_set_category);
		set_categorys = (TextView) findViewById(R.id.tv_about_shop_set_categorys);
		set_categoryss = (TextView) findViewById(R.id.tv_about_shop_set_categoryss);
		findViewById(R.id.ll_account_info_shop_categoryid).setOnClickListener(this);
		delivery_time = (TextView) findViewById(R.id.tv_about_shop_set_delivery_time1);
		delivery_times = (TextView) findViewById(R.id.tv_about_shop_set_delivery_time2);


		
	}

	/**
	 * 时间段的选择
	 */
	private void showDeliveryTimePop() {
		if (deliveryTimePop == null) {  
			Resources resources = getResources(); 
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_delivery_time, null);
			np_pop_time = (MyNumberPicker) contentView.findViewById(R.id.np_pop_delivery_time_time1);
			np_pop_times = (MyNumberPicker) contentView.findViewById(R.id.np_pop_delivery_time_time2);
			deliveryTimePop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			deliveryTimePop.setAnimationStyle(R.style.popwin_anim_style);

			contentView.findViewById(R.id.tv_pop_delivery_time_close).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_delivery_time_complete).setOnClickListener(this);
			np_pop_time.setNumberPickerDividerColor(resources.getColor(R.color.blue_theme));
			np_pop_times.setNumberPickerDividerColor(resources.getColor(R.color.blue_theme));

			// Blocking descendant focus keeps the picker's internal text field from taking focus
			// and raising the keyboard, so values change only by scrolling.
			np_pop_time.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_pop_times.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_pop_time.setOnValueChangedListener(this);
			np_pop_times.setOnValueChangedListener(this);
			showStartTime();
			showEndTime();
		}

		// A background drawable is set so that, with outside touch enabled, tapping outside the
		// popup dismisses it.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		deliveryTimePop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		deliveryTimePop.setOutsideTouchable(true);
		deliveryTimePop.setFocusable(true);
		// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_about_shop_set, null);
		deliveryTimePop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		// 更新popupWindow的状态
		deliveryTimePop.update();

		// The dismiss listener is set again on every show; it restores the alpha that the lines
		// above lowered.
		deliveryTimePop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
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
	 * The maximum is dropped to 0 before new labels are set because NumberPicker rejects a label
	 * array shorter than its current range. For 12 labels the range then becomes 0..11.
	 */
	private void showStartTime() {

		np_pop_time.setMinValue(0);  
		np_pop_time.setMaxValue(0);  
		String[] startTimeList = new String[startTimes.length];  
		for(int i=0 ;i<startTimeList.length; i++){  
			startTimeList[i] = startTimes[i];  
		}
		np_pop_time.setDisplayedValues(startTimeList);  
		np_pop_time.setMaxValue(startTimeList.length - 1); 
	}
	private void showEndTime() {

		// Same reset-then-extend order as showStartTime, here for the end-time picker.
		np_pop_times.setMinValue(0);  
		np_pop_times.setMaxValue(0);  
		String[] endTimeList = new String[endTimes.length];  
		for(int i=0 ;i<endTimeList.length; i++){  
			endTimeList[i] = endTimes[i];  
		}
		np_pop_times.setDisplayedValues(endTimeList);  
		np_pop_times.setMaxValue(endTimeList.length - 1); 
	}
	
	/**
	 * 送货地址选择
	 */
	private void showDeliveryAddressPop() {
		if (deliveryAddressPop == null) {  
			Resources resources = getResources(); 
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_delivery_address, null);
			np_pop_province = (MyNumberPicker) contentView.findViewById(R.id.np_pop_delivery_address_provinces);
			np_pop_city = (MyNumberPicker) contentView.findViewById(R.id.np_pop_delivery_address_citys);
			np_pop_area = (MyNumberPicker) contentView.findViewById(R.id.np_pop_delivery_address_areas);
			deliveryAddressPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			deliveryAddressPop.setAnimationStyle(R.style.popwin_anim_style);

			contentView.findViewById(R.id.tv_pop_delivery_address_closes).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_delivery_address_completes).setOnClickListener(this);
			np_pop_province.setNumberPickerDividerColor(resources.getColor(R.color.gray_line));
			np_pop_city.setNumberPickerDividerColor(resources.getColor(R.color.gray_line));
			np_pop_area.setNumberPickerDividerColor(resources.getColor(R.color.gray_line));

			np_pop_province.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_pop_city.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_pop_area.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_pop_province.setOnValueChangedListener(this);
			np_pop_city.setOnValueChangedListener(this);
			np_pop_area.setOnValueChangedListener(this);
			showProvincePicker();
			showCityPicker();
			showAreaPicker();
		}

		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		deliveryAddressPop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		deliveryAddressPop.setOutsideTouchable(true);
		deliveryAddressPop.setFocusable(true);
		// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_about_shop_set, null);
		deliveryAddressPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		// 更新popupWindow的状态
		deliveryAddressPop.update();

		deliveryAddressPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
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
	 * Setting the maximum to 0 also clamps the picker's value to 0, so every refill restarts the
	 * selection at the first entry. This is what lets onValueChange assume index 0 for the lower
	 * levels.
	 */
	private void showProvincePicker(){

		np_pop_province.setMinValue(0);  
		np_pop_province.setMaxValue(0);  
		String provinceList[] = new String[mProvinceList.size()]; 
		for(int i=0 ;i<provinceList.length; i++){  
			provinceList[i] = mProvinceList.get(i).getName();  
		}
		np_pop_province.setDisplayedValues(provinceList);  
		np_pop_province.setMaxValue(provinceList.length - 1);
	}
	
	/**
	 * Labels come from mCityList, so this must run after mCityList is switched to the newly chosen
	 * province.
	 */
	private void showCityPicker(){

		np_pop_city.setMinValue(0);  
		np_pop_city.setMaxValue(0);  
		String cityList[] = new String[mCityList.size()]; 

		for(int i=0 ;i<cityList.length; i++){  
			cityList[i] = mCityList.get(i).getName();  
		}
		np_pop_city.setDisplayedValues(cityList);  
		np_pop_city.setMaxValue(cityList.length - 1);
	}
	
	/**
	 * Labels come from mAreaList, so this must run after mAreaList is switched to the newly chosen
	 * city.
	 */
	private void showAreaPicker(){

		np_pop_area.setMinValue(0);  
		np_pop_area.setMaxValue(0);  
		String areaList[] = new String[mAreaList.size()]; 

		for(int i=0 ;i<areaList.length; i++){  
			areaList[i] = mAreaList.get(i).getName();  
		}
		np_pop_area.setDisplayedValues(areaList);  
		np_pop_area.setMaxValue(areaList.length - 1);
	}
	



	/**
	 * 隐藏软键盘
	 */
	private void hindKeyBoard() { 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account_info_shop_picture:
			// pics is set before the chooser opens so onActivityResult knows whether the photo is
			// the logo (1) or the banner (2).
			pics=1;
			hindKeyBoard();
			showUploadPicPop();
			break;
		case R.id.ll_account_info_shop_banner_picture:
			pics=2;
			hindKeyBoard();
			showUploadPicPop();
			break;
		case R.id.ll_shop_set_seat://店铺所在地
			// type 2 makes the shared address popup's confirm button write the shop location
			// rather than the delivery area.
			type=2;
			hindKeyBoard();
			showDeliveryAddressPop();
			break;
		case R.id.ll_account_info_shop_categoryid: {
		    Intent intent=new Intent(this,ShopClassifyActivity.class);
		    // Request code 3 is handled in onActivityResult, which rebuilds the three category
		    // rows and id fragments.
		    startActivityForResult(intent, 3);
			break;
		}
		case R.id.tv_about_shop_set_delivery_time://时间段
			showDeliveryTimePop();
			break;
		case R.id.ll_shop_set_area://送货地址
			// type 1 routes the shared popup's confirmation into the delivery-area fields.
			type=1;
			hindKeyBoard();
			showDeliveryAddressPop();
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.tv_layout_title_right:
		    Save();
			break;
		case R.id.tv_pop_delivery_address_closes:
			if (deliveryAddressPop != null)
				deliveryAddressPop.dismiss();
			break;
		// Picker values are indices into the current lists. For example, province 2, city 0 and
		// area 3 read mProvinceList[2], mCityList[0] and mAreaList[3], which stay consistent
		// because onValueChange swaps the lists whenever the upper pickers move.
		case R.id.tv_pop_delivery_address_completes:
			String mProvinceLists;
			String mCityLists;
			String mAreaLists;
			if(type==1){
				mProvinceLists = mProvinceList.get(
						np_pop_province.getValue()).getName();
				mCityLists = mCityList.get(np_pop_city.getValue())
						.getName();
				mAreaLists = mAreaList.get(np_pop_area.getValue())
						.getName();
				provinceid=mProvinceList.get(np_pop_province.getValue()).getId();
				cityid=mCityList.get(np_pop_city.getValue()).getId();
				areaid=mAreaList.get(np_pop_area.getValue()).getId();
				tv_delivery_area.setText(mProvinceLists + "-" + mCityLists + "-"
						+ mAreaLists);
			}else if(type==2){
				mProvinceLists = mProvinceList.get(
						np_pop_province.getValue()).getName();
				mCityLists = mCityList.get(np_pop_city.getValue())
						.getName();
				mAreaLists = mAreaList.get(np_pop_area.getValue())
						.getName();
				in_provinceid=mProvinceList.get(np_pop_province.getValue()).getId();
				in_cityid=mCityList.get(np_pop_city.getValue()).getId();
				in_areaid=mAreaList.get(np_pop_area.getValue()).getId();
				tv_about_shop_seat.setText(mProvinceLists + "-" + mCityLists + "-"
						+ mAreaLists);
			}
			if (deliveryAddressPop != null)
				deliveryAddressPop.dismiss();
			break;
		case R.id.tv_pop_delivery_time_close:
			if (deliveryTimePop != null)
				deliveryTimePop.dismiss();
			break;
		case R.id.tv_pop_delivery_time_complete:
			// Picker values index the label arrays directly, e.g. start 8 and end 5 give "9:00"
			// and "18:00".
			time = startTimes[np_pop_time.getValue()];  
			times = endTimes[np_pop_times.getValue()];
			delivery_time.setText(time);
			delivery_times.setText(times);
			if (deliveryTimePop != null)
				deliveryTimePop.dismiss();
			break;
		case R.id.tv_pop_upload_picture_photo:
			// The camera app writes the full-size photo to the file named in EXTRA_OUTPUT instead
			// of returning it in the intent; that path is kept in headCameraPath for request code
			// 1.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File mpath = new File(PathInfo.SDPATH + PathInfo.getImageSubPath());
			// The target directory must exist before the camera app can write the file into it.
			if (!mpath.exists()) {
				mpath.mkdirs();
			}
			// The current time in milliseconds makes each capture's file name unique within the
			// image directory.
			headCameraPath = PathInfo.SDPATH + PathInfo.getImageSubPath()
					+ System.currentTimeMillis() + ".png";
			File file = new File(headCameraPath);
			Uri mOutPutFileUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(intent, 1);
			if (uploadPicPop != null)
				uploadPicPop.dismiss();
			break;
		case R.id.tv_pop_upload_picture_album:
			// Request code 2 returns a content URI for the picked image, which onActivityResult
			// resolves to a file path.
			Intent intents = new Intent(Intent.ACTION_PICK, null);
			intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intents, 2);
			if (uploadPicPop != null)
				uploadPicPop.dismiss();
			break;
		// This button lives inside uploadPicPop, so the popup already exists whenever this case
		// runs.
		case R.id.tv_pop_upload_picture_cancel:
			uploadPicPop.dismiss();
			break;
		default:
			break;
		}
	}

    /**
     * Gathers the trimmed text fields plus the ids, times, category fragments and image paths held
     * in fields, then posts them all. A reply code of 0 closes the screen. The server message is
     * shown for any parseable reply, and the progress dialog is hidden on success, parse error and
     * failure alike.
     */
    private void Save(){
    	String shop_name = et_shop_name.getText().toString().trim();
    	String wechat = et_wechat.getText().toString().trim();
    	String business = et_business.getText().toString().trim();
    	// deliver_info is overwritten from the text field, so edits made after loading are what
    	// gets sent.
    	deliver_info = et_deliver_info.getText().toString().trim();
    	String delivery_price = et_delivery_price.getText().toString().trim();
    	MyProgressDialog.dialogShow(this);
    	//保存店铺信息
		String url = "http://www.shop.example//app/set_SellerInfo";
		RequestParams params = new RequestParams();
		params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
		params.put("true_name", shop_name);
		params.put("weixin", wechat);
		params.put("deliver_min_price", deliver_info);
		// Concatenating the fragments yields e.g. "[4,7,9]" for three categories or "[4]" for one.
		params.put("seller_categoryids", "["+classIda+classIdb+classIdc+"]");
		params.put("business", business);
		params.put("postage_desc", delivery_price);
		params.put("province", provinceid);
		params.put("city", cityid);
		params.put("area",areaid);
		params.put("in_province", in_provinceid);
		params.put("in_city", in_cityid);
		params.put("in_area", in_areaid);
		params.put("deliver_begintime", time);
		params.put("deliver_endtime", times);
		params.put("logo_img", logo_img);
		params.put("head_img", head_img);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(string);
							int result = jsonObject.optInt("code", -1);
							
							if (result == 0) {
								// finish only schedules the close, so the toast below still shows
								// using this activity as context.
								SetAboutShopActivity.this.finish();
							} 
							Toast.makeText(SetAboutShopActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}finally {
							// The finally block hides the dialog even when the reply is not valid
							// JSON.
							MyProgressDialog.dialogHide();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(SetAboutShopActivity.this,"保存失败", Toast.LENGTH_SHORT)
						.show();
						MyProgressDialog.dialogHide();
					}
				});
    }
	/**
	 * Crops the centre square using the shorter side, scales it to 320x320, and writes it as a PNG
	 * temp file in the image directory. For a 1200x800 source, cutSize is 800, x is 200 and y is
	 * 0. Returns null if writing fails.
	 */
	private File formatHeadBitmap(Bitmap headBitmap) {
		try {
			int h = headBitmap.getHeight();
			int w = headBitmap.getWidth();

			int cutSize = h < w ? h : w;
			int x = (w - cutSize) / 2;
			int y = (h - cutSize) / 2;
			Bitmap cutBitmap = Bitmap.createBitmap(headBitmap, x, y, cutSize, cutSize);
			// The true flag asks for filtered scaling, which smooths the downsized image.
			Bitmap compressBitmap = Bitmap.createScaledBitmap(cutBitmap, 320,320, true);

			File file = null;
		    File des = new File(PathInfo.SDPATH + "/" + PathInfo.getImageSubPath());
					    // createTempFile adds a random middle part to "image" and ".png", so
					    // repeated uploads do not overwrite each other.
					    file = File.createTempFile("image", ".png", des);

			OutputStream outputStream = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			compressBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

			// The caller's input bitmap is recycled here too, so it must not be drawn or reused
			// after this call.
			headBitmap.recycle();
			cutBitmap.recycle();
			compressBitmap.recycle();

			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps the lower pickers consistent. A new province loads its city list and its first city's
	 * areas, and both pickers are refilled, which resets them to 0. A new city only reloads the
	 * areas. Area and time pickers also call this but fall through to default.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.np_pop_delivery_address_provinces:
			
			mCityList = mProvinceList.get(np_pop_province.getValue()).getCityList();
			// Index 0 matches the city picker's value after showCityPicker refills it.
			mAreaList = mCityList.get(0).getAreaList();
			//获取城市
			showCityPicker();
			//获取地区
			showAreaPicker();
			break;
		case R.id.np_pop_delivery_address_citys:
			
			mAreaList = mCityList.get(np_pop_city.getValue()).getAreaList();
			//获取地区
			showAreaPicker();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {  
			switch (requestCode) {
			case 1:
				// headCameraPath may have been restored from instance state; if the camera app
				// wrote nothing, the file is missing and a failure toast is shown.
				File file = new File(headCameraPath);
				if (file.exists()) {
					Bitmap sourceBitmap = PictureDispose
							.decodeSampledBitmapFromFile(headCameraPath);
					// The source bitmap is recycled inside formatHeadBitmap, so only the returned
					// file is used from here on.
					File temp = formatHeadBitmap(sourceBitmap);
					if(pics==1){
						Glide.with(this).load(temp).transform(new GlideCircleTransform(this)).into(iv_head);
					}else if(pics==2){
						Glide.with(this).load(temp).transform(new GlideCircleTransform(this)).into(iv_heads);
					}
					uploadPic(temp);
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT)
					.show();
				}
				break;

			case 2:
				if (data != null) {
					Uri originalUri = data.getData();
					// Asks the media provider for the picked image's file path through its DATA
					// column.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					String img_url = "";
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						img_url = cursor.getString(column_index);
					} else {
						// When the query returns no row, the URI's own path is used, which works
						// for file URIs.
						img_url = originalUri.getPath();
					}
					Bitmap sourceBitmap = PictureDispose
							.decodeSampledBitmapFromFile(img_url);
					// 没有可读的文件路径时解不出图片
					if (sourceBitmap == null) {
						Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT)
						.show();
						break;
					}
					File temp = formatHeadBitmap(sourceBitmap);
					if(pics==1){
						Glide.with(this).load(temp).transform(new GlideCircleTransform(this)).into(iv_head);
					}else if(pics==2){
						Glide.with(this).load(temp).transform(new GlideCircleTransform(this)).into(iv_heads);
					}
					
					uploadPic(temp);
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case 3:
				if (data != null) {
					ArrayList<String> categoryid = data.getStringArrayListExtra("categoryid");
					ArrayList<String> categoryname = data.getStringArrayListExtra("categoryname");
					if(categoryid!=null&&categoryname!=null){
						// Every row and fragment is cleared first, so picking one category after
						// three leaves no stale second or third entry.
						set_category.setText("");
						set_categorys.setText("");
						set_categoryss.setText("");
						classIda="";
						classIdb="";
						classIdc="";
						// The same three-way split as in getSellerInfo; a list of five fills only
						// the first three rows.
						if(categoryid.size()>2&&categoryname.size()>2){
							set_category.setText(categoryname.get(0));
							set_categorys.setText(categoryname.get(1));
							set_categoryss.setText(categoryname.get(2));
							classIda=categoryid.get(0);
							classIdb=","+categoryid.get(1);
							classIdc=","+categoryid.get(2);
						}else if(categoryid.size()>1&&categoryname.size()>1){
							set_category.setText(categoryname.get(0));
							set_categorys.setText(categoryname.get(1));
							classIda=categoryid.get(0);
							classIdb=","+categoryid.get(1);
						}else if(categoryid.size()>0&&categoryname.size()>0){
							set_category.setText(categoryname.get(0));
							classIda=categoryid.get(0);
						}
						
					}
					
				} else {
					Toast.makeText(this, "未获取到类型", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			}
		}
		// The superclass call runs for every request and result code, including the cancelled ones
		// skipped above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built once with its three buttons routed to onClick. Each show dims the window to 40%, and
	 * dismissing restores it after 300 ms, the same as the other popups.
	 */
	private void showUploadPicPop() {
		if (uploadPicPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_upload_picture, null);
			contentView.findViewById(R.id.tv_pop_upload_picture_photo).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_upload_picture_album).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_upload_picture_cancel).setOnClickListener(this);

			uploadPicPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			uploadPicPop.setAnimationStyle(R.style.popwin_anim_style);
		}

		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		uploadPicPop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);

		uploadPicPop.setOutsideTouchable(true);
		uploadPicPop.setFocusable(true);

		// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_about_shop_set, null);
		uploadPicPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		// 更新popupWindow的状态
		uploadPicPop.update();

		uploadPicPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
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
	 * Posts the image file. On reply code 0, the returned path replaces logo_img or head_img
	 * according to the slot captured when the request started. If the upload fails, the previous
	 * path stays, and Save sends the old image.
	 */
	private void uploadPic(File file) {
		// 回复到达前用户可能已去选另一张，地址按发出时的图片记
		final int pic = pics;
		String url = "http://www.shop.example//app/upload_Img";
		RequestParams params = new RequestParams();
		try {
			// put throws when the file is absent; the exception is caught and the request still
			// goes out without the image.
			params.put("file_img_obj", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(string);
							int result = jsonObject.optInt("code", -1);
							if (result == 0) {
									// The returned value is the server-relative path that Save
									// posts and that getSellerInfo later prefixes with the host.
									String url = jsonObject.optString("result");
									switch (pic) {
									case 1:
										logo_img = url;
										break;
									case 2:
										head_img = url;
										break;	
									default:
										break;
									}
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
}
