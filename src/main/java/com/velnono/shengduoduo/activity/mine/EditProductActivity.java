/*
 * Lets a seller edit an existing product. On creation it fires four independent asynchronous
 * posts: the product details, a fresh goods number, the brand list and the unit list. Each reply
 * fills only its own fields, lists or views, whatever order they arrive in. The banner grid and
 * the picture grid use the same adapter type, over bannerList and picList. Tapping the trailing
 * add cell opens an upload popup; the camera or album result comes back through onActivityResult,
 * is cropped, scaled, written to a temp PNG and uploaded, and the returned path is appended to the
 * list that picType named when the upload started. Save validates the form, joins the image lists
 * and posts the update, closing the screen when the reply code is 0.
 */
package com.velnono.shengduoduo.activity.mine;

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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.BrandTypeBean;
import com.velnono.shengduoduo.util.GlideRoundTransform;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.PathInfo;
import com.velnono.shengduoduo.util.PictureDispose;
import com.velnono.shengduoduo.util.ScreenUtils;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.MyNumberPicker;
import com.velnono.shengduoduo.view.ScrollDisabledGridView;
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
 * 编辑商品信息
 */
public class EditProductActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 商品名称 */
	private EditText et_product_name, et_brand;
	/** 商品分类 ,库存单位 */
	private TextView tv_product_classify, tv_stock_number_unit,tv_product_brand;
	/** 品牌选择 */
	private PopupWindow brandPop;
	/**
	 * Picker inside brandPop, created once in showBrandPop; its value is an index into
	 * brandTypeList, because the labels were copied from that list in the same order.
	 */
	private MyNumberPicker np_pop_brand;
	/** 单位选择 */
	private PopupWindow unitPop;
	/**
	 * List inside unitPop, backed by UnitListAdapter, which reads unitList directly.
	 */
	private ListView lv_pop_unit;
	/** 更换图片 */
	private PopupWindow uploadPicPop;
	/** 删除图片 */
	private PopupWindow delPicPop;
	/**
	 * Which list the shared delete button acts on: 1 for bannerList, 2 for picList; set in
	 * onItemClick just before DelPicPop is shown.
	 */
	private int delType;
	/** 待删除图片的位置 */
	private int delPosition;
	/** 售价，市场价，邮费说明,库存数量,商品描述 */
	private EditText et_sale_price, et_market_price, et_postage_instruction, et_stock_number, et_product_describe;
	/** 上架，下架 */
	private TextView tv_on_shelf_yes, tv_on_shelf_no;
	/** 商品banner，商品展示图片 */
	private ScrollDisabledGridView gv_product_banner, gv_product_picture;

	/**
	 * Filled by iniBrand and cleared only when a reply has code 0; positions line up one to one
	 * with the brand picker's values.
	 */
	private ArrayList<BrandTypeBean> brandTypeList = new ArrayList<BrandTypeBean>();
	/**
	 * Filled by getUnitList; a tapped row's position indexes this list directly.
	 */
	private ArrayList<String> unitList = new ArrayList<String>();
	/**
	 * Relative image paths for the banner grid. Save joins them with commas; getGoodsInfo replaces
	 * them from the comma string "ad_img".
	 */
	private ArrayList<String> bannerList = new ArrayList<String>();
	/**
	 * Relative paths for the product pictures; the first entry is sent as the main "img", so Save
	 * refuses to run while this is empty.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	/**
	 * categoryid comes from the goods info or from the category screen, goodsid from the launching
	 * intent, goodsno from iniGoodsNo, and brandId from the brand picker's complete button.
	 */
	private String categoryid,goodsid,goodsno,brandId;

	/**
	 * MIME filter for the album pick intent, which matches any image type.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/** 上传banner-1，商品图片-2 */
	private int picType;
	// 拍照摄像图片
	private String headCameraPath;
	/**
	 * Both adapters hold the same list objects that the network callbacks clear and refill, so
	 * changing a list in place and notifying is enough to redraw.
	 */
	private ImgGridApater bannerAdapter, picAdapter;
	/**
	 * On-shelf state; Save maps true to isDel 0 and false to isDel 2. It starts true and is only
	 * flipped through the two shelf buttons' click handling.
	 */
	private boolean isShelves = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI must run before any request is sent, because every reply writes into views and
		// adapters it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_product);

		initUI();
		// goodsid has to be read before getGoodsInfo, which sends it as "goods_id".
		goodsid = getIntent().getStringExtra("goodsid");
		// These four requests do not wait for each other; their replies can arrive in any order.
		getGoodsInfo();
		iniGoodsNo();
		iniBrand();
		getUnitList();
		// 拍照期间界面可能被系统回收，恢复照片路径和图片类型
		if (savedInstanceState != null) {
			headCameraPath = savedInstanceState.getString("headCameraPath");
			picType = savedInstanceState.getInt("picType");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("headCameraPath", headCameraPath);
		outState.putInt("picType", picType);
	}

	private void initUI() {
		// Binds the title bar, the form fields and the two grids, then routes clicks and grid taps
		// to this activity.
		TextView tv_layout_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_layout_title.setText(R.string.product_management);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_product_classify = (TextView) findViewById(R.id.tv_edit_product_product_classify);
		et_product_name = (EditText) findViewById(R.id.et_edit_product_product_name);
		et_sale_price = (EditText) findViewById(R.id.et_edit_product_sale_price);
		et_market_price = (EditText) findViewById(R.id.et_edit_product_market_price);
		et_postage_instruction = (EditText) findViewById(R.id.et_edit_product_postage_instruction);
		et_stock_number = (EditText) findViewById(R.id.et_edit_product_stock_number);
		tv_stock_number_unit = (TextView) findViewById(R.id.tv_edit_product_stock_number_unit);
		tv_on_shelf_yes = (TextView) findViewById(R.id.tv_edit_product_on_shelf_yes);
		tv_on_shelf_no = (TextView) findViewById(R.id.tv_edit_product_on_shelf_no);
		gv_product_banner = (ScrollDisabledGridView) findViewById(R.id.gv_edit_product_product_banner);
		gv_product_picture = (ScrollDisabledGridView) findViewById(R.id.gv_edit_product_product_picture);
		et_product_describe = (EditText) findViewById(R.id.et_edit_product_product_describe);
		et_brand = (EditText) findViewById(R.id.et_edit_product_product_brand);
		
		// The save button, category row, shelf toggles and unit label all go through the single
		// onClick switch below.
		findViewById(R.id.btn_edit_product_save).setOnClickListener(this);
		findViewById(R.id.tv_edit_product_product_classify).setOnClickListener(this);
		tv_on_shelf_yes.setOnClickListener(this);
		tv_on_shelf_no.setOnClickListener(this);
		tv_stock_number_unit.setOnClickListener(this);

		// The adapters wrap bannerList and picList by reference, so these grids always show the
		// current list contents.
		bannerAdapter = new ImgGridApater(bannerList);
		gv_product_banner.setAdapter(bannerAdapter);

		picAdapter = new ImgGridApater(picList);
		gv_product_picture.setAdapter(picAdapter);

		// Both grids share onItemClick, which tells them apart by the parent's id.
		gv_product_banner.setOnItemClickListener(this);
		gv_product_picture.setOnItemClickListener(this);
	}

	private void getGoodsInfo() {
		// Posts the seller id and goods id. On code 0 it copies the "result" object into the form,
		// then rebuilds the banner and picture lists and refreshes both grids.
		String url = "http://www.shop.example//app/get_GoodsInfo";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_seller_id"));
		params.put("goods_id", goodsid);

		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					// A missing or non-numeric code defaults to -1, so only an explicit 0 fills
					// the form.
					int code = info.optInt("code", -1);
					if (0 == code) {
						JSONObject jsonObject = info.getJSONObject("result");
						if(jsonObject != null){
							// getJSONArray throws when "category" is absent; that jumps to the
							// catch and skips every field below, so the reply must carry this
							// array.
							JSONArray categoryArray = jsonObject.getJSONArray("category");
							if(categoryArray != null && categoryArray.length() > 0){
								// Only the first category entry is used, for both the id sent on
								// save and the label shown.
								JSONObject categoryObject = categoryArray.getJSONObject(0);
								
								categoryid = categoryObject.optString("id");
								String categoryName = categoryObject.optString("name");
								tv_product_classify.setText(categoryName);
							}
							
							// optString returns an empty string for a missing key, so absent
							// values clear the matching field instead of failing.
							String name = jsonObject.optString("name");
							String sell_price = jsonObject.optString("sell_price");
							String market_price = jsonObject.optString("market_price");
							String weight = jsonObject.optString("weight");
							String store_nums = jsonObject.optString("store_nums");
							String unit = jsonObject.optString("unit");
							String content_app = jsonObject.optString("content_app");
							String brand_name = jsonObject.optString("brand_name");
							
							et_product_name.setText(name);
							et_sale_price.setText(sell_price);
							et_market_price.setText(market_price);
							et_stock_number.setText(store_nums);
							et_postage_instruction.setText(weight);
							tv_stock_number_unit.setText(unit);
							et_product_describe.setText(content_app);
							et_brand.setText(brand_name);
							// is_del 2 replays the off-shelf click, so the button styles and
							// isShelves change together; any other value keeps the default
							// on-shelf state.
							if (jsonObject.optInt("is_del") == 2) {
								onClick(tv_on_shelf_no);
							}
							
							/** 商品banner */
							String bannerImg;
							// With isNull checked first, a JSON null gives an empty string here
							// instead of whatever text optString would produce.
							if(jsonObject.isNull("ad_img")){
								bannerImg = "";
							} else {
								bannerImg = jsonObject.optString("ad_img");
							}
							if(!TextUtils.isEmpty(bannerImg)){
								// Splits the comma string, for example "a.png,b.png" into two
								// entries. The list is cleared first, so the reply replaces the
								// banners instead of adding to them.
								String[] bannerImgList = bannerImg.split(",");
								bannerList.clear();
								for(String bannerItem : bannerImgList){
									bannerList.add(bannerItem);
								}
								bannerAdapter.notifyDataSetChanged(bannerList);
							} 
							
							/** 商品图片 */
							JSONArray photoArray = jsonObject.getJSONArray("photo");
							// Each photo object contributes its "img" field, in array order; the
							// list is cleared first, so the server's set replaces local entries.
							if(photoArray != null){
								picList.clear();
								for(int i=0;i<photoArray.length();i++){
									JSONObject photoObject = photoArray.getJSONObject(i);
									picList.add(photoObject.optString("img"));
								}
								picAdapter.notifyDataSetChanged(picList);
							}
							
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged; fields set before the error keep their new
					// values.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	// 显示品牌选择pop
		private void showBrandPop() {
			// The popup and the picker's labels are built only on first use, so brands that reach
			// brandTypeList after that first opening do not show up in the picker.
			if (brandPop == null) {
				Resources resource = getResources();
				View contentView = LayoutInflater.from(this).inflate(R.layout.pop_product_brand, null);
				np_pop_brand = (MyNumberPicker) contentView.findViewById(R.id.np_pop_product_brand);
				brandPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				brandPop.setAnimationStyle(R.style.popwin_anim_style);
				contentView.findViewById(R.id.tv_pop_product_brand_close).setOnClickListener(this);
				contentView.findViewById(R.id.tv_pop_product_brand_complete).setOnClickListener(this);

				// 设置 NumberPicker 分割线的颜色值
				np_pop_brand.setNumberPickerDividerColor(resource.getColor(R.color.gray_line));
				// Blocking descendant focus keeps the picker's child views from taking focus.
				np_pop_brand.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				showBrandPicker();
			}
			// A background drawable together with outside-touchable and focusable lets a touch
			// outside the popup dismiss it; these are set again on every show.
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
			brandPop.setBackgroundDrawable(cd);
			// Dims the whole activity window to 40 percent while the popup is open; the dismiss
			// listener below undoes it.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			brandPop.setOutsideTouchable(true);
			brandPop.setFocusable(true);
			View parent = LayoutInflater.from(this).inflate(R.layout.activity_about_shop_set, null);
			brandPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
			brandPop.update();
			// Restores full window alpha 300 ms after dismissal. The listener is set again on each
			// show and replaces the previous one.
			brandPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				// 在dismiss中恢复透明度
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

		/** 展示品牌数据 */
		private void showBrandPicker() {
			// setDisplayedValues needs an array at least as long as the current range, so the
			// range is first shrunk to the single value 0. Only then is it widened to the array,
			// for example four brands giving 0 to 3.
			np_pop_brand.setMinValue(0);
			np_pop_brand.setMaxValue(0);
			String[] brandList = new String[brandTypeList.size()];
			for (int i = 0; i < brandTypeList.size(); i++) {
				brandList[i] = brandTypeList.get(i).getName();
			}
			np_pop_brand.setDisplayedValues(brandList);
			np_pop_brand.setMaxValue(brandList.length - 1);
		}
	
	private void getUnitList() {
		// Posts with no parameters and reads "result" as an array of unit strings; the list is
		// cleared only when the reply code is 0.
		String url = "http://www.shop.example//app/get_UnitList";
		
		HttpClientUtil.getInstance(this).post(this, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					int code = info.optInt("code", -1);
					if (0 == code) {
						// Only unitList is changed here. The popup's adapter reads it directly, so
						// no view is touched.
						unitList.clear();
						JSONArray result = info.getJSONArray("result");
						if(result != null){
							for(int i = 0;i<result.length();i++){
								String unit = result.getString(i);
								
								unitList.add(unit);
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
	
	private void showUnitPop() {
		// Built once; later calls reuse the same popup and adapter. Unlike the other popups, this
		// one does not dim the window.
		if (unitPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_product_unit, null);
			lv_pop_unit = (ListView) contentView.findViewById(R.id.lv_pop_product_unit);
			unitPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			lv_pop_unit.setAdapter(new UnitListAdapter());
			lv_pop_unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter maps rows one to one onto unitList, so the row position is the
					// unit's index.
					String unit = unitList.get(position);
					tv_stock_number_unit.setText(unit);
					if(unitPop != null){
						unitPop.dismiss();
					}
				}
			});
		}
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		unitPop.setBackgroundDrawable(cd);
		unitPop.setOutsideTouchable(true);
		unitPop.setFocusable(true);
		// Anchored directly below the unit label, which is also the view that opened it.
		unitPop.showAsDropDown(tv_stock_number_unit);
		unitPop.update();
	}

	/** 隐藏键盘 */
	private void hindKeyBoard() {
		// Hides the soft keyboard from whichever view has focus; with no focused view nothing
		// happens. It is called before the unit and upload popups open.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		// One dispatch for the layout's views and for popup buttons that registered this activity
		// as their listener.
		switch (v.getId()) {
		// 商品分类
		case R.id.tv_edit_product_product_classify:
			Intent intent  = new Intent(this, CategoryActivity.class);
			// Request code 101 comes back in onActivityResult, which reads the "classify" and
			// "categoryid" extras.
			startActivityForResult(intent, 101);
			break;
			
		case R.id.tv_edit_product_stock_number_unit:
			hindKeyBoard();
			showUnitPop();
			break;
			
		// 上架，下架
		case R.id.tv_edit_product_on_shelf_yes:
			// Each shelf button restyles both buttons and sets isShelves, which is the only
			// on-shelf state Save reads.
			tv_on_shelf_yes.setBackgroundResource(R.drawable.shape_btn_blue_3);
			tv_on_shelf_no.setBackgroundResource(R.drawable.shape_et_white_frame_3);
			tv_on_shelf_yes.setTextColor(Color.WHITE);
			tv_on_shelf_no.setTextColor(Color.parseColor("#2A2525"));
			isShelves = true;
			break;
		case R.id.tv_edit_product_on_shelf_no:
			tv_on_shelf_yes.setBackgroundResource(R.drawable.shape_et_white_frame_3);
			tv_on_shelf_no.setBackgroundResource(R.drawable.shape_btn_blue_3);
			tv_on_shelf_yes.setTextColor(Color.parseColor("#2A2525"));
			tv_on_shelf_no.setTextColor(Color.WHITE);
			isShelves = false;
			break;
		// 保存
		case R.id.btn_edit_product_save:
			Save();
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
			
		case R.id.tv_pop_product_brand_close:
			if(brandPop != null){
				brandPop.dismiss();
			}
			break;
			
		case R.id.tv_pop_product_brand_complete:
			// Dismisses the popup first, then reads the picker's value as an index into
			// brandTypeList for both the name and the id.
			if(brandPop != null){
				brandPop.dismiss();
			}
			String brandName = brandTypeList.get(np_pop_brand.getValue()).getName();
			brandId = brandTypeList.get(np_pop_brand.getValue()).getId();
			tv_product_brand.setText(brandName);
			break;
		// 上传图片，从拍照获取
		case R.id.tv_pop_upload_picture_photo:
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
			// 创建目录
			File mpath = new File(PathInfo.SDPATH + PathInfo.getImageSubPath());
			if (!mpath.exists()) {
				mpath.mkdirs();
			}
			// A millisecond timestamp makes the name unique. The path is kept in a field and saved
			// in onSaveInstanceState, because the request code 1 result has to read it back.
			headCameraPath = PathInfo.SDPATH + PathInfo.getImageSubPath() + System.currentTimeMillis() + ".png";
			// 拍摄的照片保存到本地地址
			File file = new File(headCameraPath);
			Uri mOutPutFileUri = Uri.fromFile(file);
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(intent2, 1);
			// uploadPicPop cannot be null here: these buttons exist only inside it, and their
			// listener is registered when it is built.
			uploadPicPop.dismiss();
			break;
		// 上传图片，从相册获取
		case R.id.tv_pop_upload_picture_album:
			// Opens the image picker on external media; the chosen item comes back with request
			// code 2.
			Intent intent1 = new Intent(Intent.ACTION_PICK, null);
			intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intent1, 2);
			uploadPicPop.dismiss();
			break;
		case R.id.tv_pop_upload_picture_cancel:
			if (uploadPicPop != null) {
				uploadPicPop.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While a list holds fewer than 3 images, the adapter adds one extra cell after them, so
		// position == size is the add cell. With two banners, cells 0 and 1 are images and cell 2
		// adds; with three images, every tap deletes.
		switch (parent.getId()) {
		case R.id.gv_edit_product_product_banner:
			if (position == bannerList.size()) {
				// picType is set before the popup so that uploadPic, called later from
				// onActivityResult, knows which list gets the new image.
				picType = 1;
				hindKeyBoard();
				showUploadPicPop();
			} else {
				delType = 1;
				DelPicPop(position);
			}
			break;
		case R.id.gv_edit_product_product_picture:
			if (position == picList.size()) {
				picType = 2;
				hindKeyBoard();
				showUploadPicPop();
			} else {
				delType = 2;
				DelPicPop(position);
			}
			break;
		}
	}

	// 显示删除图片的pop
	private void DelPicPop(final int position) {
		// Stored in a field on every call, because the delete listener is created only once and
		// must not rely on the first call's position.
		delPosition = position;
		if (delPicPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_del_picture, null);
			TextView tv_del = (TextView) contentView.findViewById(R.id.tv_pop_del_picture_del);
			TextView tv_canle = (TextView) contentView.findViewById(R.id.tv_pop_del_picture_cancel);
			delPicPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			delPicPop.setAnimationStyle(R.style.popwin_anim_style);

			tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes from the list named by delType, then redraws with the plain notify
					// because the adapter already holds this list.
					if (delType == 1) {
						bannerList.remove(delPosition);
						bannerAdapter.notifyDataSetChanged();
						delPicPop.dismiss();
					} else if (delType == 2) {
						picList.remove(delPosition);
						picAdapter.notifyDataSetChanged();
						delPicPop.dismiss();
					}
				}
			});
			tv_canle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delPicPop != null) {
						delPicPop.dismiss();
					}
				}
			});
		}
		// Same dimming and dismiss handling as the brand popup: 40 percent alpha while shown,
		// restored 300 ms after dismissal.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		delPicPop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		delPicPop.setOutsideTouchable(true);
		delPicPop.setFocusable(true);
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_account_info, null);
		delPicPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		delPicPop.update();
		delPicPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// 在dismiss中恢复透明度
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

	// 显示上传图片的pop
	private void showUploadPicPop() {
		// The popup is built once, and its three buttons are routed to the photo, album and cancel
		// cases of onClick.
		if (uploadPicPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_upload_picture, null);
			contentView.findViewById(R.id.tv_pop_upload_picture_photo).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_upload_picture_album).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_upload_picture_cancel).setOnClickListener(this);
			uploadPicPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			uploadPicPop.setAnimationStyle(R.style.popwin_anim_style);
		}
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		uploadPicPop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		uploadPicPop.setOutsideTouchable(true);
		uploadPicPop.setFocusable(true);
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_account_info, null);
		uploadPicPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		uploadPicPop.update();
		uploadPicPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// 在dismiss中恢复透明度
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
	
	private void Save() {
		// Reads and trims every field, then checks them in a fixed order; the first empty required
		// field shows a toast and nothing is sent.
		String product_name = et_product_name.getText().toString().trim();
		String sale_price = et_sale_price.getText().toString().trim();
		String market_price = et_market_price.getText().toString().trim();
		String weight = et_postage_instruction.getText().toString().trim();
		String stock_number = et_stock_number.getText().toString().trim();
		String unit = tv_stock_number_unit.getText().toString().trim();
		String describe = et_product_describe.getText().toString().trim();
		String brand = et_brand.getText().toString().trim();

		if (TextUtils.isEmpty(categoryid)) {
			Toast.makeText(EditProductActivity.this, "请选择产品分类", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(product_name)) {
			Toast.makeText(EditProductActivity.this, "请输入产品名称", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sale_price)) {
			Toast.makeText(EditProductActivity.this, "请输入售价", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(stock_number)) {
			Toast.makeText(EditProductActivity.this, "请输入库存量", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(unit)){
			Toast.makeText(this, "请选择商品单位", Toast.LENGTH_SHORT).show();
		} else if (picList.size() == 0) {
			Toast.makeText(EditProductActivity.this, "请上传产品图片", Toast.LENGTH_SHORT).show();
		} else {
			// The progress dialog is hidden in both the success callback's finally block and the
			// failure callback.
			MyProgressDialog.dialogShow(this);
			String url = "http://www.shop.example//app/update_GoodsBySeller";
			RequestParams params = new RequestParams();
			params.put("goods_id", goodsid);
			params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
			
			String bannerImg = "";
			// Joins with a leading comma and then drops the first character: ["a","b"] becomes
			// ",a,b" and then "a,b". An empty list stays "".
			for(String bannerUrl : bannerList){
				bannerImg = bannerImg + "," + bannerUrl;
			}
			if(!TextUtils.isEmpty(bannerImg)){
				bannerImg = bannerImg.substring(1);
			}
				
			String imgList = "";
			for(String picUrl : picList){
				imgList = imgList + "," + picUrl;
			}
			if(!TextUtils.isEmpty(imgList)){
				imgList = imgList.substring(1);
			}
			params.put("ad_img", bannerImg);
			params.put("img_list", imgList);
			
			// The first product picture doubles as the main image.
			params.put("img", picList.get(0));
			params.put("name", product_name);
			params.put("unit", unit);
			// Several values are sent wrapped in brackets, for example category "12" as "[12]";
			// goods_no is also quoted, so "N" is sent as ["N"].
			params.put("category", "[" + categoryid + "]");
			params.put("goods_no", "[\"" + goodsno + "\"]");
			params.put("store_nums", "[" + stock_number + "]");
			params.put("market_price", "[" + market_price + "]");
			params.put("sell_price", "[" + sale_price + "]");
			// Cost price is sent as the sale price as well.
			params.put("cost_price", "[" + sale_price + "]");
			params.put("weight", "[" + weight + "]");
			// brand_id is always 0; the brand travels only as the free text in brand_name.
			params.put("brand_id", 0);
			params.put("content_app", describe);
			
			if(isShelves){
				params.put("isDel", 0);
			} else {
				params.put("isDel", 2);
			}
			params.put("brand_name", brand);

			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(string);
						int optInt = jsonObject.optInt("code", -1);
						// The screen closes only on code 0. The server's message is toasted in
						// both cases.
						if (0 == optInt) {
							EditProductActivity.this.finish();
						}
						Toast.makeText(EditProductActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs even when the reply cannot be parsed, so the dialog never stays up
						// after a success callback.
						MyProgressDialog.dialogHide();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					MyProgressDialog.dialogHide();
					Toast.makeText(EditProductActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
		
	private void iniBrand() {
		// Posts with no parameters and turns each object in "result" into a BrandTypeBean holding
		// its id and name; the list is cleared only when the reply code is 0.
		String url = "http://www.shop.example//app/get_BrandListByALL";
		
		HttpClientUtil.getInstance(this).post(this, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					int code = info.optInt("code", -1);
					if (0 == code) {
						brandTypeList.clear();
						JSONArray result = info.getJSONArray("result");
						if(result != null){
							for(int i = 0;i < result.length();i++){
								JSONObject brandTypeObj = result.getJSONObject(i);
								BrandTypeBean  brandTypeBean = new BrandTypeBean();
								brandTypeBean.setId(brandTypeObj.optString("id"));
								brandTypeBean.setName(brandTypeObj.optString("name"));
								
								brandTypeList.add(brandTypeBean);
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
	
	private void iniGoodsNo() {
		// Stores the "result" string as goodsno, which Save later sends bracketed and quoted;
		// goodsno is set only when the code is 0.
		String url = "http://www.shop.example//app/get_InitGoodsNo";
		HttpClientUtil.getInstance(this).post(this, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(string);
					int optInt = jsonObject.optInt("code", -1);
					if (0 == optInt) {
						goodsno = jsonObject.optString("result");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; super is called afterwards in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍摄图片上传
			case 1:
				// The camera leaves its photo at headCameraPath. A sampled decode, a square crop
				// and an upload follow, and a missing file shows a failure toast.
				File headCamera = new File(headCameraPath);
				if (headCamera.exists()) {
					Bitmap bitmap = PictureDispose.decodeSampledBitmapFromFile(headCameraPath);
					File file = formatHeadBitmap(bitmap);
					uploadPic(file);
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// 相册图片上传
			case 2:
				if (data != null) {
					Uri originalUri = data.getData();
					// Looks up the picked image's file path in the DATA column. If the query gives
					// no row, it falls back to the URI's own path.
					Cursor cursor = managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					String img_url = null;
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						img_url = cursor.getString(column_index);
					} else {
						img_url = originalUri.getPath();
					}
					Bitmap bitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
					// 没有可读的文件路径时解不出图片
					if (bitmap == null) {
						Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
						break;
					}
					File file = formatHeadBitmap(bitmap);
					uploadPic(file);
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 101:
				// Takes the category name and id set by the category screen; the id is what Save
				// checks first and sends.
				if(resultCode == RESULT_OK && data != null){
					String classify = data.getStringExtra("classify");
					categoryid = data.getStringExtra("categoryid");
					tv_product_classify.setText(classify);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 处理图片
	private File formatHeadBitmap(Bitmap headBitmap) {
		try {
			// Center-crops to a square whose side is the shorter dimension: a 4000x3000 image
			// gives side 3000, x 500 and y 0. The square is then scaled to 320x320 and written as
			// PNG.
			int height = headBitmap.getHeight();
			int width = headBitmap.getWidth();
			int cutSpec;
			if (height < width) {
				cutSpec = height;
			} else {
				cutSpec = width;
			}
			int x = (width - cutSpec) / 2;
			int y = (height - cutSpec) / 2;

			Bitmap cutBitmap = Bitmap.createBitmap(headBitmap, x, y, cutSpec, cutSpec);

			// 压缩Bitmap
			Bitmap compressBitmap = Bitmap.createScaledBitmap(cutBitmap, 320, 320, true);

			// The PNG goes into a uniquely named temp file under the image subdirectory; the
			// method returns null if the file cannot be created or opened.
			File file = new File(PathInfo.SDPATH + "/" + PathInfo.getImageSubPath());
			// 创建临时文件
			file = File.createTempFile("image", ".png", file);
			OutputStream outputStream = new FileOutputStream(file);
			compressBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			// 释放资源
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

	private void uploadPic(File file) {
		// 回复到达前用户可能已去选另一处的图片，地址按发出时的图片类型记
		final int type = picType;
		String url = "http://www.shop.example//app/upload_Img";
		// The file is sent as the multipart field "file_img_obj". If it cannot be opened, the
		// error is only logged and the request is still sent.
		RequestParams params = new RequestParams();
		try {
			params.put("file_img_obj", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(string);
					int optInt = jsonObject.optInt("code", -1);
					if (0 == optInt) {
						// On code 0, "result" holds the stored image's relative path. It is
						// appended to the list chosen by the captured type, and the grid is
						// refreshed.
						String url = jsonObject.optString("result");
						switch (type) {
						// banner
						case 1:
							bannerList.add(url);
							bannerAdapter.notifyDataSetChanged(bannerList);
							break;
						// 商品图片
						case 2:
							picList.add(url);
							picAdapter.notifyDataSetChanged(picList);
							break;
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
	 * Grid adapter over a list of relative image paths, showing at most 3 cells and an add cell
	 * while there is room.
	 */
	class ImgGridApater extends BaseAdapter{
		private ArrayList<String> imgList;
		
		
		public ImgGridApater(ArrayList<String> imgList) {
			this.imgList = imgList;
		}

		@Override
		public int getCount() {
			// Size 0 gives 1 cell (add only), 2 gives 3 (two images plus add), 3 gives 3 with no
			// add cell, and 5 gives 3, so only the first three images are shown.
			return imgList.size() < 3 ? imgList.size() + 1 : 3;
		}

		@Override
		public String getItem(int position) {
			// Returns null for the add cell, whose position equals the list size.
			return imgList.size() > position ? imgList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void notifyDataSetChanged(ArrayList<String> imgList) {
			// Rebinds the list reference before notifying; every caller passes the list the
			// adapter already holds.
			this.imgList = imgList;
			super.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made for every cell and convertView is not reused. Cell height is
			// screen width times 90 over 640: a 1080-pixel-wide screen gives 97200 / 640 = 151
			// pixels after integer division.
			ImageView iv_img = new ImageView(EditProductActivity.this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			params.height = ScreenUtils.getScreenWidth(EditProductActivity.this) * 90 / 640;
			iv_img.setLayoutParams(params);
			
			// Image cells load the site prefix plus the relative path through Glide with rounded
			// corners; the add cell shows the add_pic drawable.
			if(imgList.size() > position){
				iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(EditProductActivity.this).load("http://www.shop.example/" + getItem(position)).transform(new GlideRoundTransform(EditProductActivity.this)).into(iv_img);
			} else {
				iv_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iv_img.setImageResource(R.drawable.add_pic);
			}
			return iv_img;
		}
	}
	
	/**
	 * List adapter over the activity's unitList; it reads the field directly, so it always
	 * reflects the latest unit reply.
	 */
	class UnitListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return unitList.size();
		}

		@Override
		public String getItem(int position) {
			return unitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given, and inflates a row only the first time.
			if (convertView == null) {
				convertView = LayoutInflater.from(EditProductActivity.this).inflate(R.layout.item_product_unit_list, null);
			}
			
			TextView tv_item_unit = (TextView) convertView.findViewById(R.id.tv_item_product_unit);
			tv_item_unit.setText(getItem(position));
			
			return convertView;
		}
	}
}
