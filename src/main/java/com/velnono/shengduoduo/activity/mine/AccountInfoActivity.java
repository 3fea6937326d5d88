/*
 * Shows and edits the signed-in user's account profile. onCreate looks up the views and then
 * requests the profile over HTTP; the reply fills the form and caches id, name, mobile, avatar
 * URL, true name and sex in SharedPreUtils. Tapping a row either opens a bottom popup (avatar
 * source, sex, delivery time) or starts MyAddressActivity, and each choice is stored in sexNum,
 * time1, time2 or file. A camera or album result is cropped to a centred square, scaled to 320 by
 * 320 and written as a PNG, which Save posts as "attach" together with the edited fields and the
 * stored region ids. headCameraPath is saved with the instance state so a camera result can still
 * be found after the activity is recreated.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 * 
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * MIME type for the album pick intent, so any image type can be chosen.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private ImageView iv_head;// 用户头像
	private EditText et_name;// 用户名字
	private TextView tv_sex;// 用户性别
	private EditText et_phone;// 用户电话
	private TextView tv_address;// 用户地址
	private EditText et_detail_address;// 用户详细地址
	private TextView tv_delivery_time1, tv_delivery_time2;// 配送时间
	/**
	 * Absolute path the camera app is told to write to. It is set just before the camera is
	 * launched and read back for request code 1 in onActivityResult.
	 */
	private String headCameraPath;
	/**
	 * Cropped avatar PNG returned by formatHeadBitmap. It stays null until a picture is chosen,
	 * and Save attaches whatever it holds at that moment.
	 */
	private File file;
	/**
	 * Sex code sent by Save: 1 for 男 and 2 for 女. A server value other than "1" is read as 2.
	 */
	private int sexNum = 1;
	/**
	 * Each popup is built on its first show and reused afterwards, so listeners and picker setup
	 * inside the null checks run only once.
	 */
	private PopupWindow uploadPicPop, sexPop, addressPop, deliveryTimePop;
	private MyNumberPicker np_pop_province, np_pop_city, np_pop_area, np_pop_time, np_pop_times;
	/**
	 * Region ids parsed from the server's "area" field and posted unchanged by Save. They stay
	 * null when that field is empty or does not split into exactly three parts.
	 */
	private String provinceid,cityid,areaid;
	/**
	 * Delivery window strings, taken from the server or from the picker. Save sends these fields,
	 * not the text of the TextViews.
	 */
	private String time1,time2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		if (savedInstanceState != null) {// 去拍照时界面被回收重建，取回照片的路径
			headCameraPath = savedInstanceState.getString("headCameraPath");
		}

		// initUI must run before getUserInfo, because the response handler writes straight into
		// the views that initUI looks up.
		initUI();
		getUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path if the activity is destroyed while the camera app is in
		// front. Without it, onActivityResult would have no path to open.
		outState.putString("headCameraPath", headCameraPath);
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.account_info);
		// The right-hand title text doubles as the save button; onClick routes its id to Save.
		TextView tv_save = (TextView) findViewById(R.id.tv_layout_title_right);
		tv_save.setText("保存");
		tv_save.setOnClickListener(this);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		iv_head = (ImageView) findViewById(R.id.iv_account_info_user_picture);
		et_name = (EditText) findViewById(R.id.et_account_info_user_name);
		tv_sex = (TextView) findViewById(R.id.tv_account_info_user_sex);
		et_phone = (EditText) findViewById(R.id.et_account_info_user_phone);
		tv_address = (TextView) findViewById(R.id.tv_account_info_user_address);
		et_detail_address = (EditText) findViewById(R.id.et_account_info_user_detail_address);
		tv_delivery_time1 = (TextView) findViewById(R.id.tv_account_info_user_delivery_time1);
		tv_delivery_time2 = (TextView) findViewById(R.id.tv_account_info_user_delivery_time2);

		// Whole rows take the clicks, not just their value views; onClick switches on these row
		// ids.
		findViewById(R.id.ll_account_info_user_picture).setOnClickListener(this);
		findViewById(R.id.ll_account_info_user_sex).setOnClickListener(this);
		findViewById(R.id.ll_account_info_user_address).setOnClickListener(this);
		findViewById(R.id.ll_account_info_user_delivery_time).setOnClickListener(this);
	}
	/**
	 * Posts the stored user id to the server. Only a reply with code 0 and a result object changes
	 * anything: it caches several values, fills every form field and parses the region ids. A
	 * failed request or a non-zero code leaves the form exactly as laid out and shows nothing.
	 */
	private void getUserInfo() {
		String url = "http://www.app-server.example//app/get_UserInfo";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String string = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(string);
					// The -1 default means a reply without a code counts as failure.
					int optInt = jsonObject.optInt("code", -1);
					if (optInt == 0) {
						JSONObject result = jsonObject.getJSONObject("result");
						if (result != null) {
							String userId = result.optString("id", "");
							// The isNull checks turn JSON null into empty text, since optString on
							// a JSON null gives the literal string "null".
							String username = result.isNull("username")?"":result.optString("username", "");
							String mhead = result.optString("head_ico", "");
							// head_ico holds a relative path. Joining it to the server base gives
							// the avatar URL, which is both cached and loaded by Glide.
							String mhead_ico="http://www.app-server.example/" + mhead;
							String mobile = result.isNull("mobile")?"":result.optString("mobile", "");
							// Unlike the other fields, a missing true_name becomes null rather
							// than empty text, and that null is both cached and put into et_name.
							String truename=result.isNull("true_name")?null:result.getString("true_name");
							String sex=result.isNull("sex")?"":result.optString("sex", "");
							String addr=result.isNull("contact_addr")?"":result.optString("contact_addr");
							String pname=result.isNull("province_name")?"":result.optString("province_name");
							String cname=result.isNull("city_name")?"":result.optString("city_name");
							String aname=result.isNull("area_name")?"":result.optString("area_name");
							String area=result.isNull("area")?"":result.optString("area");
							String fromTime=result.isNull("take_fromtime")?"":result.optString("take_fromtime");
							String toTime=result.isNull("take_totime")?"":result.optString("take_totime");
							SharedPreUtils.putString("share_user_id", userId);
							SharedPreUtils.putString("share_user_name", username);
							SharedPreUtils.putString("share_mobile", mobile);
							SharedPreUtils.putString("share_head_img", mhead_ico);
							SharedPreUtils.putString("share_true_name", truename);
							SharedPreUtils.putString("share_sex", sex);
							Glide.with(AccountInfoActivity.this).load(mhead_ico)
							.transform(new GlideCircleTransform(AccountInfoActivity.this)).into(iv_head);
							// Joins the three region names with "-". If all three are missing, the
							// field shows just "--".
							tv_address.setText(pname+"-"+cname+"-"+aname);
							et_detail_address.setText(addr);
							et_phone.setText(mobile);
							et_name.setText(truename);
							// Any value other than "1", including empty text, selects 2 and shows
							// 女.
							sexNum = "1".equals(sex) ? 1 : 2;
							if("1".equals(sex)) {
								tv_sex.setText("男");
							}else {
								tv_sex.setText("女");
							}
							tv_delivery_time1.setText(fromTime);
							tv_delivery_time2.setText(toTime);
							time1=fromTime;
							time2=toTime;
							// Removes one leading and one trailing comma before splitting. For
							// example, ",11,22,33," becomes "11,22,33," after substring(1), then
							// "11,22,33" after cutting at lastIndexOf 8, and splits into three
							// ids.
							if(!TextUtils.isEmpty(area)) {
								//处理地区的ID
								if(area.startsWith(",")) {
									int indexOf = area.indexOf(",");
									area = area.substring(indexOf+1);
								}
								if(area.endsWith(",")) {
									int lastIndexOf = area.lastIndexOf(",");
									area=area.substring(0, lastIndexOf);
								}
								String[] split = area.split(",");
								// Any other part count leaves the earlier ids as they were, and
								// Save then posts those.
								if(split.length==3) {
									provinceid=split[0];
									cityid=split[1];
									areaid=split[2];
								}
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

	// 显示上传图片的弹出框
	private void showUploadPicPop() {
		// The three buttons report to onClick. The camera and album cases dismiss the popup after
		// starting their activity, and cancel only dismisses it.
		if (uploadPicPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_upload_picture, null);
			contentView.findViewById(R.id.tv_pop_upload_picture_photo).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_upload_picture_album).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_upload_picture_cancel).setOnClickListener(this);

			uploadPicPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			uploadPicPop.setAnimationStyle(R.style.popwin_anim_style); // 设置动画
		}
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		uploadPicPop.setBackgroundDrawable(cd);// 设置背景颜色
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the whole activity window to 40% opacity while the popup is showing. The dismiss
		// listener below is what restores it.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);

		uploadPicPop.setOutsideTouchable(true);
		uploadPicPop.setFocusable(true);

		View parent = LayoutInflater.from(this).inflate(R.layout.activity_account_info, null);
		uploadPicPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		uploadPicPop.update();

		// Set again on every show. It restores full opacity 300 ms after any dismissal, whether
		// that comes from a button, a touch outside or the back key, because the popup is
		// focusable and outside-touchable.
		uploadPicPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
	}

	// 选择性别弹出框
	private void showSexPop() {
		// Same lazy build, dimming and restore pattern as the picture popup. The man and woman
		// buttons set sexNum in onClick.
		if (sexPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_user_sex, null);
			contentView.findViewById(R.id.tv_pop_sex_man).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_sex_women).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_sex_cancel).setOnClickListener(this);

			sexPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			sexPop.setAnimationStyle(R.style.popwin_anim_style); // 设置动画
		}
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		sexPop.setBackgroundDrawable(cd);// 设置背景颜色
		// 设置背景阴影
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);

		sexPop.setOutsideTouchable(true);
		sexPop.setFocusable(true);

		View parent = LayoutInflater.from(this).inflate(R.layout.activity_account_info, null);
		sexPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		sexPop.update();

		sexPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
	}

	// 显示配送时间弹出框
	private void showDeliveryTimePop() {
		// The pickers exist only after this first build. The completion case in onClick reads
		// them, so it depends on this popup having been shown once.
		if (deliveryTimePop == null) {
			Resources resources = getResources();
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_delivery_time, null);
			np_pop_time = (MyNumberPicker) contentView.findViewById(R.id.np_pop_delivery_time_time1);
			np_pop_times = (MyNumberPicker) contentView.findViewById(R.id.np_pop_delivery_time_time2);
			deliveryTimePop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			deliveryTimePop.setAnimationStyle(R.style.popwin_anim_style); // 设置动画

			contentView.findViewById(R.id.tv_pop_delivery_time_close).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_delivery_time_complete).setOnClickListener(this);

			// 分割线颜色
			np_pop_time.setNumberPickerDividerColor(resources.getColor(R.color.blue_theme));
			np_pop_times.setNumberPickerDividerColor(resources.getColor(R.color.blue_theme));
			np_pop_time.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 设置numberpicker不可以编辑
			np_pop_times.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 设置numberpicker不可以编辑

			// Fills both pickers once at build time. Their positions then persist between shows
			// because the popup is reused.
			showStartTime();
			showEndTime();
		}
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		deliveryTimePop.setBackgroundDrawable(cd);// 设置背景颜色
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);

		deliveryTimePop.setOutsideTouchable(true);
		deliveryTimePop.setFocusable(true);

		View parent = LayoutInflater.from(this).inflate(R.layout.activity_about_shop_set, null);
		deliveryTimePop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		deliveryTimePop.update();

		deliveryTimePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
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
	 * A picker's index maps directly into these arrays. For example, index 11 selects "12:00" as
	 * the start time and "00:00" as the end time.
	 */
	String[] startTimes = new String[]{ "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00", "12:00" };
	String[] endTimes = new String[]{ "13:00", "14:00", "15:00", "16:00","17:00","18:00","19:00","20:00","21:00","22:00","23:00","00:00" };
	/**
	 * 初始化配送的起始时间
	 */
	private void showStartTime() {
		// NumberPicker rejects a displayed-values array shorter than its current range. Shrinking
		// the range to a single slot first lets the array be set safely, and only then is the
		// range widened to its length.
		np_pop_time.setMinValue(0);
		np_pop_time.setMaxValue(0);

		
		String[] startTimeList = new String[startTimes.length];
		for (int i = 0; i < startTimeList.length; i++) {
			startTimeList[i] = startTimes[i];
		}
		np_pop_time.setDisplayedValues(startTimeList);
		np_pop_time.setMaxValue(startTimeList.length - 1);
	}

	/**
	 * 初始化配送的截止时间
	 */
	private void showEndTime() {
		// Same order as showStartTime: shrink the range, set the labels, then widen the range to
		// twelve entries.
		np_pop_times.setMinValue(0);
		np_pop_times.setMaxValue(0);

		
		String[] endTimeList = new String[endTimes.length];
		for (int i = 0; i < endTimeList.length; i++) {
			endTimeList[i] = endTimes[i];
		}
		np_pop_times.setDisplayedValues(endTimeList);
		np_pop_times.setMaxValue(endTimeList.length - 1);
	}
/*
 *调用接口保存
 */
	private void Save() {
		String addr = et_detail_address.getText().toString().trim();
		String mobile = et_phone.getText().toString().trim();
		String nickname= et_name.getText().toString().trim();
		MyProgressDialog.dialogShow(this);
		String uploadPhotoUrl = "http://www.app-server.example//app/set_UserInfo";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("true_name", nickname);
		// sexNum is sent as a number, 1 or 2.
		params.put("sex", sexNum);
		params.put("mobile", mobile);
		params.put("province", provinceid);
		params.put("city", cityid);
		params.put("area", areaid);
		params.put("contact_addr", addr);
		params.put("take_fromtime", time1);
		params.put("take_totime", time2);
		try {
			// Putting a File declares FileNotFoundException. If it is thrown, the request still
			// goes out, just without the attachment.
			params.put("attach", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpClientUtil.getInstance(this).post(this, uploadPhotoUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String string = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(string);
					int optInt = jsonObject.optInt("code", -1);
					if (optInt == 0) {
						
						Toast.makeText(AccountInfoActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(AccountInfoActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The finally block hides the dialog even when the reply is not valid JSON and
					// no toast is shown.
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(AccountInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				MyProgressDialog.dialogHide();
			}
		});
	}
	

	/**
	 * Hides the soft keyboard from whichever view has focus before a bottom popup opens. It does
	 * nothing when no view is focused.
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
		// One listener serves the title bar, the form rows and the buttons inside every popup, all
		// told apart by view id.
		switch (v.getId()) {
		case R.id.iv_layout_title_left:// 返回标志
			finish();
			break;
		case R.id.ll_account_info_user_picture:// 头像
			hindKeyBoard();
			showUploadPicPop();
			break;
		case R.id.ll_account_info_user_sex:// 选择性别
			hindKeyBoard();
			showSexPop();
			break;
		case R.id.ll_account_info_user_address:// 选择地址
			// Address editing is handed off without asking for a result, so the region ids here
			// keep their loaded values.
			Intent intent= new Intent(this,MyAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_account_info_user_delivery_time:// 配送时间
			hindKeyBoard();
			showDeliveryTimePop();
			break;
		case R.id.tv_layout_title_right:// 保存
			Save();
			break;
		case R.id.tv_pop_delivery_address_closes:// 关闭地址选择
			if (addressPop != null) {
				addressPop.dismiss();
			}
			break;
		case R.id.tv_pop_delivery_time_close:// 关闭配送时间选择
			if (deliveryTimePop != null) {
				deliveryTimePop.dismiss();
			}
			break;
		case R.id.tv_pop_delivery_time_complete:// 完成配送时间的选择
			// The picker values index the arrays directly. Updating the fields and the labels
			// together keeps what Save sends equal to what is shown.
			time1 = startTimes[np_pop_time.getValue()];
			time2=endTimes[np_pop_times.getValue()];
			tv_delivery_time1.setText(time1);
			tv_delivery_time2.setText(time2);
			if (deliveryTimePop != null) {
				deliveryTimePop.dismiss();
			}
			break;
		case R.id.tv_pop_upload_picture_photo:// 拍照
			// 创建拍照照片存储file
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The directory is created before the camera runs because the camera writes to a file
			// inside it. A millisecond timestamp gives each capture a new name.
			File mpath = new File(PathInfo.SDPATH + PathInfo.getImageSubPath());
			if (!mpath.exists()) {
				mpath.mkdirs();
			}
			headCameraPath = PathInfo.SDPATH + PathInfo.getImageSubPath() + System.currentTimeMillis() + ".png";
			// This local variable shadows the field file. It is used only to build the output URI,
			// and the field changes only once the result is processed.
			File file = new File(headCameraPath);
			Uri mOutPutFileUri = Uri.fromFile(file);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			// Request code 1 means camera and 2 means album; onActivityResult switches on the same
			// values.
			startActivityForResult(cameraIntent, 1);

			uploadPicPop.dismiss();
			break;
		case R.id.tv_pop_upload_picture_album:// 从相册获取
			Intent albumIntent = new Intent(Intent.ACTION_PICK);
			albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(albumIntent, 2);

			uploadPicPop.dismiss();
			break;
		case R.id.tv_pop_upload_picture_cancel:
			if (uploadPicPop != null) {
				uploadPicPop.dismiss();
			}
			break;
		case R.id.tv_pop_sex_man:// 性别 男
			tv_sex.setText("男");
			sexNum = 1;
			sexPop.dismiss();
			break;
		case R.id.tv_pop_sex_women:// 性别 女
			tv_sex.setText("女");
			sexNum = 2;
			sexPop.dismiss();
			break;
		case R.id.tv_pop_sex_cancel:// 关闭选择性别弹出框
			sexPop.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed picks are ignored, so any avatar file chosen earlier is kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 相机返回的数据
				// The camera writes to the EXTRA_OUTPUT path, so the returned intent is not read.
				// The existence check covers a camera that saved nothing.
				if (new File(headCameraPath).exists()) {// 判断文件是否存在
					Bitmap sourceBitmap = PictureDispose.decodeSampledBitmapFromFile(headCameraPath);
					file = formatHeadBitmap(sourceBitmap);
					Glide.with(this).load(file)
							.transform(new GlideCircleTransform(this)).into(iv_head);
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 相册返回的数据
				if (data != null) {
					Uri originalUri = data.getData();
					String img_url;
					// Resolves a content URI to a file path through the DATA column. When the
					// query returns no cursor, the raw URI path is used instead.
					Cursor cursor = managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						img_url = cursor.getString(idx);
					} else {
						img_url = originalUri.getPath();
					}
					Bitmap sourceBitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
					if (sourceBitmap == null) {// 没有本地路径（如云端图片）或读不出的图片
						Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
						break;
					}
					file = formatHeadBitmap(sourceBitmap);
					Glide.with(this).load(file)
							.transform(new GlideCircleTransform(this)).into(iv_head);
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
		// super runs after the request codes are handled, whatever the result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 格式化头像
	 * 
	 * @param bm
	 * @return
	 */
	private File formatHeadBitmap(Bitmap bm) {
		// Crops the largest centred square, scales it to 320 by 320 and writes it as a PNG to a
		// new temporary file. It returns null when the file cannot be created or written. For
		// example, a 1200×800 bitmap gives cutWidth 800, x 200 and y 0.
		try {
			// 截取一部分
			Bitmap compressBitmap = null;
			int bitmapHeight = bm.getHeight();
			int bitmapWidth = bm.getWidth();
			int cutWidth = bitmapHeight < bitmapWidth ? bitmapHeight : bitmapWidth;
			int x = (bitmapWidth - cutWidth) / 2;// 起始点
			int y = (bitmapHeight - cutWidth) / 2;
			// 截取最大的正方形
			Bitmap matrixBitmap = Bitmap.createBitmap(bm, x, y, cutWidth, cutWidth);
			compressBitmap = Bitmap.createScaledBitmap(matrixBitmap, 320, 320, true);
			// 保存到SD卡
			File file = new File(PathInfo.SDPATH + "/" + PathInfo.getImageSubPath());
			// createTempFile picks a unique name starting with "image" and ending in ".png" inside
			// the image directory. An IOException here makes the method return null.
			File headFile = File.createTempFile("image", ".png", file);
			OutputStream outputStream = new FileOutputStream(headFile);
			compressBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			// Recycles the caller's bitmap along with both intermediates, so the passed bitmap
			// cannot be used after this call.
			bm.recycle();
			matrixBitmap.recycle();
			compressBitmap.recycle();
			return headFile;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
