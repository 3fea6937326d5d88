/*
 * Lets the user enter a contact name, phone and detailed address, and pick a province, city and
 * area from three linked number pickers, then posts the address to the server. Region data is
 * parsed from a JSON string cached in SharedPreUtils into nested province, city and area bean
 * lists. The pickers show names from mProvinceList, mCityList and mAreaList, and onValueChange
 * swaps the lower lists when a higher level changes. Pressing complete copies the chosen names and
 * ids into the fields that saveAddress sends. When an "id" extra is present, onStart loads that
 * address and fills the form.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.AreaBean;
import com.velnono.shengduoduo.bean.CityBean;
import com.velnono.shengduoduo.bean.ProvinceBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.MyNumberPicker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 编辑收货地址界面的activity，继承自BaseActivity
 *
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener {
	private TextView tv_address, tv_title;//地址，地址的布局layout_title的标题
	private LinearLayout ll_set_address;  //显示地址选择器的布局
	private MyNumberPicker np_province,np_city,np_area;// 省市区的地址选择器
	private EditText et_name,et_phone,et_address,et_detail_address;// 联系人,联系电话,详细地址
	private Button btn_save;//确认保存按钮
	/**
	 * id is read from the launching intent in onStart and sent back unchanged by saveAddress; the
	 * three names only build the text shown in tv_address.
	 */
	private String id,mProvinceName ,mCityName ,mAreaName;//地址的id、省， 市，县
	/**
	 * Filled either by the complete button from the picker positions or by onStart from the loaded
	 * address; saveAddress checks only areaid before submitting.
	 */
	private String provinceid, cityid, areaid;//省市县每级地址各自的id
	private int type = 0;
	/**
	 * The lists are linked: mCityList is one province's city list and mAreaList is one city's area
	 * list, so a picker's value is a direct index into its list.
	 */
	private ArrayList<ProvinceBean> mProvinceList = new ArrayList<ProvinceBean>();//省份的列表对象
	private ArrayList<CityBean> mCityList = new ArrayList<CityBean>();//市级的列表对象
	private ArrayList<AreaBean> mAreaList = new ArrayList<AreaBean>();//区县级的列表对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		initUI();
		initData();
	}
	
	/**
	 * initUI方法初始化UI，显示标题、地址、地址编辑等
	 */
	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.my_address);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		/***************************布局****************************/
		tv_address = (TextView) findViewById(R.id.tv_edit_address_address);
		et_detail_address = (EditText) findViewById(R.id.et_edit_address_detail);
		btn_save = (Button) findViewById(R.id.btn_edit_address_save);
		ll_set_address = (LinearLayout) findViewById(R.id.ll_edit_address_set_address);
		/***************************布局****************************/
		/******************************控件******************************/
		np_province = (MyNumberPicker) findViewById(R.id.np_edit_address_province);
		np_city = (MyNumberPicker) findViewById(R.id.np_edit_address_city);
		np_area = (MyNumberPicker) findViewById(R.id.np_edit_address_area);
		/******************************控件******************************/
		/******************************监听******************************/
		tv_address.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		findViewById(R.id.tv_edit_address_close).setOnClickListener(this);
		findViewById(R.id.tv_edit_address_complete).setOnClickListener(this);
		/******************************监听******************************/
		//初始化时的一些默认操作
		tv_title.setText(R.string.my_address);
		btn_save.setText(R.string.confirm);
		// The picker panel starts hidden and is shown only by tapping tv_address.
		ll_set_address.setVisibility(View.GONE);
		// 设置控件的一些属性,属性来自MyNumberPicker.java
		Resources res = getResources();
		np_province.setNumberPickerDividerColor(res.getColor(R.color.gray_line));
		np_city.setNumberPickerDividerColor(res.getColor(R.color.gray_line));
		np_area.setNumberPickerDividerColor(res.getColor(R.color.gray_line));
		// Blocking descendant focus stops the inner text field of each picker from taking focus,
		// so the values can only be scrolled, not typed.
		np_province.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np_city.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np_area.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// 设置监听
		np_province.setOnValueChangedListener(this);
		np_city.setOnValueChangedListener(this);
		np_area.setOnValueChangedListener(this);
		
		et_name = (EditText) findViewById(R.id.et_edit_address_contact);
		et_phone = (EditText) findViewById(R.id.etv_edit_address_phone);
		// et_address is looked up with the same id as et_detail_address, so both fields refer to
		// one EditText.
		et_address = (EditText) findViewById(R.id.et_edit_address_detail);
	}
	
	/**
	 * 初始化数据：初始化省市选择器
	 */
	private void initData() {
		/**1,解析json数据**/
		// 先清空，再解析
		mProvinceList.clear();
		// The cached JSON nests result[] provinces, each with cityList[], and each city with
		// areaList[]; every entry carries area_id, area_name and parent_id.
		String area_json_data = SharedPreUtils.getString("area_json_data");

		try {
			JSONObject jsonObject = new JSONObject(area_json_data);
			JSONArray jsonProvinceArray = jsonObject.getJSONArray("result");

			if (jsonProvinceArray != null) {
				for (int i = 0; i < jsonProvinceArray.length(); i++) {
					JSONObject jsonProvinceObject = jsonProvinceArray.getJSONObject(i);
					ProvinceBean provinceBean = new ProvinceBean();
					provinceBean.setId(jsonProvinceObject.optString("area_id"));
					provinceBean.setName(jsonProvinceObject.optString("area_name"));
					provinceBean.setParentId(jsonProvinceObject.optString("parent_id"));
					// 市级列表对象
					ArrayList<CityBean> CityList = new ArrayList<CityBean>();
					// getJSONArray throws if a province has no cityList key, which jumps to the
					// catch below and keeps only the provinces added before it.
					JSONArray jsonCityArray = jsonProvinceObject.getJSONArray("cityList");
					if (jsonCityArray != null) {
						for (int j = 0; j < jsonCityArray.length(); j++) {
							JSONObject jsonCityObject = jsonCityArray.getJSONObject(j);
							CityBean cityBean = new CityBean();
							cityBean.setId(jsonCityObject.optString("area_id"));
							cityBean.setName(jsonCityObject.optString("area_name"));
							cityBean.setParentId(jsonCityObject.optString("parent_id"));
							// 县级列表对象
							ArrayList<AreaBean> areaList = new ArrayList<AreaBean>();
							JSONArray jsonAreaArray = jsonCityObject.getJSONArray("areaList");
							if (jsonAreaArray != null) {
								for (int k = 0; k < jsonAreaArray.length(); k++) {
									JSONObject jsonAreaObject = jsonAreaArray.getJSONObject(k);
									AreaBean areaBean = new AreaBean();
									areaBean.setId(jsonAreaObject.optString("area_id"));
									areaBean.setName(jsonAreaObject.optString("area_name"));
									areaBean.setParentId(jsonAreaObject.optString("parent_id"));
									areaList.add(areaBean);
								}
							}
							cityBean.setAreaList(areaList);
							CityList.add(cityBean);
						}
					}
					provinceBean.setCityList(CityList);
					mProvinceList.add(provinceBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 需要把数据放到list上面
		mCityList = mProvinceList.get(0).getCityList();
		mAreaList = mCityList.get(0).getAreaList();

		// 显示数据
		showProvincePicker();
		showCityPicker();
		showAreaPicker();
	}

	/**
	 * 显示省份地址选择器
	 */
	private void showProvincePicker() {
		// 先设置为0，再初始化为provinceList的长度
		np_province.setMinValue(0);
		// The range is dropped to 0..0 before new labels are set because NumberPicker rejects a
		// displayed-values array shorter than max - min + 1. For example, replacing 12 names with
		// 3 while max is still 11 would throw; with 0..0 any non-empty array is accepted, and max
		// is then raised to 2. Lowering max also clamps the current value to 0.
		np_province.setMaxValue(0);
		String provinceList[] = new String[mProvinceList.size()];
		for (int i = 0; i < provinceList.length; i++) {
			provinceList[i] = mProvinceList.get(i).getName();
		}
		np_province.setDisplayedValues(provinceList);
		np_province.setMaxValue(provinceList.length - 1);

	}

	/**
	 * 显示市级地址选择器
	 */
	private void showCityPicker() {
		// 先设置为0，再初始化为cityList的长度
		np_city.setMinValue(0);
		// Same 0..0 reset as the province picker; it also moves the city picker back to index 0,
		// which matches the first-city area list chosen in onValueChange.
		np_city.setMaxValue(0);
		String cityList[] = new String[mCityList.size()];
		for (int i = 0; i < cityList.length; i++) {
			cityList[i] = mCityList.get(i).getName();
		}
		np_city.setDisplayedValues(cityList);
		np_city.setMaxValue(cityList.length - 1);
	}
	
	/**
	 * 显示县级地址选择器
	 */
	private void showAreaPicker() {
		// 先设置为0，再初始化为areaList的长度
		np_area.setMinValue(0);
		// Same reset; after redrawing, the area picker always points at the first area of the
		// current city.
		np_area.setMaxValue(0);
		String areaList[] = new String[mAreaList.size()];
		for (int i = 0; i < areaList.length; i++) {
			areaList[i] = mAreaList.get(i).getName();
		}
		np_area.setDisplayedValues(areaList);
		np_area.setMaxValue(areaList.length - 1);
	}

	/**
	 * 隐藏键盘
	 */
	private void hindKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_address_address: 
			hindKeyBoard();
			// Opening the panel leaves the stored selection unchanged; only the complete button
			// copies the picker positions into the fields.
			ll_set_address.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_edit_address_save:  //保存地址信息按钮
			saveAddress();
			break;
		case R.id.tv_edit_address_close:  //编辑地址信息之关闭
			ll_set_address.setVisibility(View.GONE);
			break;
		case R.id.tv_edit_address_complete://编辑地址信息之完成
			
			ll_set_address.setVisibility(View.GONE);
			
			// Each getValue is an index into the current lists, which onValueChange keeps in step.
			// For example, province 2, city 0 and area 5 read mProvinceList[2], mCityList[0] and
			// mAreaList[5].
			mProvinceName = mProvinceList.get(np_province.getValue()).getName();
			mCityName = mCityList.get(np_city.getValue()).getName();
			mAreaName = mAreaList.get(np_area.getValue()).getName();
			
			provinceid = mProvinceList.get(np_province.getValue()).getId();
			cityid = mCityList.get(np_city.getValue()).getId();
			areaid = mAreaList.get(np_area.getValue()).getId();
			
			// Uses the same hyphen-joined format that onStart writes for a loaded address.
			tv_address.setText(mProvinceName + "-" + mCityName + "-" + mAreaName);// 设置文本
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;

		default:
			break;
		}
	}
    /**
	 * 保存地址信息
	 */
	private void saveAddress() {
		//获取输入框中的文本内容
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		
		//检查联系人姓名
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phone)){//联系人电话
			Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(address)){//联系人详细地址
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(areaid)){//省市区
			Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
		}else{
			
			String url = "http://www.shop.example//app/set_UserAddress";//添加地址接口
			RequestParams params = new RequestParams();
			// id is null for a new address, because onStart sets it only from the intent extra.
			params.put("id", id);  //地址信息的id
			params.put("user_id", SharedPreUtils.getString("share_user_id"));
			params.put("accept_name", name);
			params.put("province", provinceid);
			params.put("city", cityid);
			params.put("area", areaid);
			params.put("address", address);
			params.put("zip", "");
			params.put("telphone", "");
			params.put("mobile", phone);
			params.put("default", 0);
			//向服务器提交更改后的地址信息
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
	
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					String response = new String(bytes);
					try {
						JSONObject jsonObject = new JSONObject(response);
						String message = jsonObject.optString("message");
						Toast.makeText(EditAddressActivity.this, message, Toast.LENGTH_SHORT).show();//提示用户
						// The server message is shown whether or not the save worked; a missing
						// code defaults to -1, so only an explicit 0 closes the screen.
						if (jsonObject.optInt("code", -1) == 0) {
							finish(); //保存成功后返回上一界面
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
	
				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					
				}
			});
		}
	}
	/**
	 * 选择地址，并显示
	 * 
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.np_edit_address_province:
			// A province change replaces both lower lists and takes its first city's areas, since
			// redrawing resets the city picker to index 0.
			mCityList = mProvinceList.get(np_province.getValue()).getCityList();
			mAreaList = mCityList.get(0).getAreaList();
			// 展示数据
			showCityPicker();
			showAreaPicker();
			break;

		case R.id.np_edit_address_city:
			// A city change rebuilds only the area picker; the province stays selected.
			mAreaList = mCityList.get(np_city.getValue()).getAreaList();
			// 展示数据
			showAreaPicker();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so with an id extra the address is
		// fetched again and the form is refilled every time.
		id = getIntent().getStringExtra("id");
		if(id!=null){
			
			String url = "http://www.shop.example//app/get_AddressInfoByAID";
			RequestParams params  = new RequestParams();
			params.put("aid", id);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String response = new String (arg2);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.optInt("code", -1);
						if (code == 0) {
							JSONObject result = jsonObject.getJSONObject("result");
							String accept_name = result.optString("accept_name");
							String mobile = result.optString("mobile");
							String province_name = result.optString("province_name");
							String city_name = result.optString("city_name");
							String area_name = result.optString("area_name");
							String address = result.optString("address");
							
							// The null default leaves an id null when its key is absent, and
							// saveAddress then treats the region as not chosen.
							provinceid = result.optString("province", null);
							cityid = result.optString("city", null);
							areaid = result.optString("area", null);
							et_name.setText(accept_name);
							et_phone.setText(mobile);
							// Only the label is set from the loaded names; the pickers keep
							// showing their default first entries.
							tv_address.setText(province_name+"-"+city_name+ "-" + area_name);
							et_address.setText(address);
							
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
		
	}
}
