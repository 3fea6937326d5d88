/*
 * Collects a merchant application (five text fields, three document photos and a terms checkbox)
 * and posts it to the server. Tapping one of the three image slots sets picType and opens a shared
 * popup that offers the camera or the gallery. The chosen image comes back in onActivityResult,
 * where it is decoded, rewritten as a PNG, shown in its slot with Glide and uploaded. A successful
 * upload stores the server's image address in licenceImg, identityImg1 or identityImg2, and ensuer
 * only submits once all three are set. headCameraPath and picType go through the saved instance
 * state so a camera result can still be matched to its file and slot.
 */
package com.velnono.shengduoduo.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.PathInfo;
import com.velnono.shengduoduo.util.PictureDispose;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMerchantActivity extends BaseActivity implements OnClickListener {

	/* 摄像头请求的标识 */
	protected static final int REQUESTCODE_TAKE = 1;
	/* 相册选择请求的标识 */
	protected static final int REQUESTCODE_PICK = 2;
	/**
	 * MIME type passed with the gallery pick intent so any image format can be chosen.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * 提交营业执照图片的地址
	 */
	private String licenceImg;
	/**
	 * 提交身份证正面图片的地址
	 */
	private String identityImg1;
	/**
	 * 提交身份证反面图片的地址
	 */
	private String identityImg2;

	/**
	 * Created on the first showUploadPicPop call and reused afterwards; its three buttons send
	 * their clicks back to onClick.
	 */
	private PopupWindow uploadPicPop;

	/**
	 * 拍照图片路径
	 */
	private String headCameraPath;

	/**
	 * Each view is both the tap target for its slot and the preview that Glide fills once an image
	 * is chosen.
	 */
	private ImageView iv_licence_add, iv_identity_card1, iv_identity_card2;

	private EditText et_company_name, et_legal_representative, et_business_licence, et_identity_card, et_business_scope;
	private CheckBox cb_agree;

	/** 0表示营业执照，1表示身份证正面，2表示身份证反面 */
	private int picType = 0;

	/**
	 * Local PNGs written by formatHeadBitmap for each slot; submission sends the server addresses,
	 * not these files.
	 */
	private File licenceFile, identityFile1, identityFile2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_merchant);
		initUI();
		// 拍照期间界面可能被系统回收，恢复照片路径和图片类型
		if (savedInstanceState != null) {
			headCameraPath = savedInstanceState.getString("headCameraPath");
			picType = savedInstanceState.getInt("picType");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match the ones read back in onCreate, or a recreated activity loses the
		// camera path and the target slot.
		outState.putString("headCameraPath", headCameraPath);
		outState.putInt("picType", picType);
	}

	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout.
	 */
	private void initUI() {
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.apply_merchant);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		et_company_name = (EditText) findViewById(R.id.et_apply_merchant_company_name);
		et_legal_representative = (EditText) findViewById(R.id.et_apply_merchant_legal_representative);
		et_business_licence = (EditText) findViewById(R.id.et_apply_merchant_business_licence);
		et_identity_card = (EditText) findViewById(R.id.et_apply_merchant_identity_card);

		iv_licence_add = (ImageView) findViewById(R.id.iv_apply_merchant_licence_add);
		iv_identity_card1 = (ImageView) findViewById(R.id.iv_apply_merchant_idcard_pic1);
		iv_identity_card2 = (ImageView) findViewById(R.id.iv_apply_merchant_idcard_pic2);

		cb_agree = (CheckBox) findViewById(R.id.cb_apply_merchant_agree);

		et_business_scope = (EditText) findViewById(R.id.et_apply_merchant_business_scope);

		iv_licence_add.setOnClickListener(this);
		iv_identity_card1.setOnClickListener(this);
		iv_identity_card2.setOnClickListener(this);

		findViewById(R.id.tv_apply_merchant_terms).setOnClickListener(this);
		findViewById(R.id.btn_apply_merchant_ensure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles both the activity's own views and the popup's buttons, because showUploadPicPop
		// registers this activity as their listener.
		switch (v.getId()) {
		// 营业执照上传图片
		case R.id.iv_apply_merchant_licence_add:
			// The slot is recorded before the popup opens so that onActivityResult and uploadPic
			// know which field the returned image belongs to.
			picType = 0;
			showUploadPicPop();
			break;
		// 身份证正面
		case R.id.iv_apply_merchant_idcard_pic1:
			picType = 1;
			showUploadPicPop();
			break;
		// 身份证反面
		case R.id.iv_apply_merchant_idcard_pic2:
			picType = 2;
			showUploadPicPop();
			break;
		case R.id.btn_apply_merchant_ensure:
			ensuer();
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
		// 拍照上传
		case R.id.tv_pop_upload_picture_photo:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The directory is created first so the camera app has somewhere to write the file
			// named below.
			File mpath = new File(PathInfo.SDPATH + PathInfo.getImageSubPath());
			if (!mpath.exists()) {
				mpath.mkdirs();
			}
			// The millisecond timestamp gives each capture a new name, e.g. a time of
			// 1700000000000 gives a file ending in 1700000000000.png. The path is kept in a field
			// because EXTRA_OUTPUT makes the camera write there, and onActivityResult reads the
			// file from this path rather than from the returned intent.
			headCameraPath = PathInfo.SDPATH + PathInfo.getImageSubPath() + System.currentTimeMillis() + ".png";
			File file = new File(headCameraPath);
			Uri mOutPutFileUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(intent, REQUESTCODE_TAKE);

			// Dismissing fires the popup's dismiss listener, which undoes the window dimming.
			uploadPicPop.dismiss();
			break;
		// 从相册上传
		case R.id.tv_pop_upload_picture_album:

			Intent intent_pick = new Intent(Intent.ACTION_PICK);
			intent_pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(intent_pick, REQUESTCODE_PICK);

			uploadPicPop.dismiss();
			break;
		case R.id.tv_pop_upload_picture_cancel:
			// 关闭popwindow
			if (uploadPicPop != null) {
				uploadPicPop.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the camera/album/cancel popup at the bottom of the screen and dims the activity while
	 * it is open.
	 */
	private void showUploadPicPop() {
		if (uploadPicPop == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.pop_upload_picture, null);
			view.findViewById(R.id.tv_pop_upload_picture_photo).setOnClickListener(this);
			view.findViewById(R.id.tv_pop_upload_picture_album).setOnClickListener(this);
			view.findViewById(R.id.tv_pop_upload_picture_cancel).setOnClickListener(this);

			uploadPicPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			uploadPicPop.setAnimationStyle(R.style.popwin_anim_style);
		}

		// A background drawable is set so that touches outside the popup can dismiss it.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		uploadPicPop.setBackgroundDrawable(cd);

		LayoutParams lp = getWindow().getAttributes();
		// The activity window is dimmed to 40% opacity; the dismiss listener sets it back to fully
		// opaque.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);

		uploadPicPop.setOutsideTouchable(true);
		uploadPicPop.setFocusable(true);

		View parent = LayoutInflater.from(this).inflate(R.layout.activity_account_info, null);
		uploadPicPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		uploadPicPop.update();

		// Each call replaces the listener, so only one restore runs per dismissal.
		uploadPicPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 延迟恢复窗口透明度
				Handler handler = new Handler();
				// Opacity returns to 1 only after a 300 ms delay.
				handler.postDelayed(new Runnable() {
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
	 * 确定提交
	 */
	private void ensuer() {
		// Checks run in a fixed order and each one returns after its toast, so the user sees only
		// the first missing item. The image checks pass only once an upload has succeeded, so an
		// image that is picked but not yet uploaded, or whose upload failed, still blocks
		// submission.
		String company_name = et_company_name.getText().toString().trim();
		String legal_representative = et_legal_representative.getText().toString().trim();
		String business_licence = et_business_licence.getText().toString().trim();
		String identity_card = et_identity_card.getText().toString().trim();
		String business_scope = et_business_scope.getText().toString().trim();

		if (TextUtils.isEmpty(company_name)) {
			Toast.makeText(this, "请填写公司名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(legal_representative)) {
			Toast.makeText(this, "请填写法人代表", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(business_licence)) {
			Toast.makeText(this, "请填写营业执照号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(identity_card)) {
			Toast.makeText(this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(licenceImg)) {
			Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(identityImg1) || TextUtils.isEmpty(identityImg2)) {
			Toast.makeText(this, "请上传身份证正反面", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(business_scope)) {
			Toast.makeText(this, "请填写主营业务", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!cb_agree.isChecked()) {
			Toast.makeText(this, "请阅读并同意《用户条款及协议》与隐私政策", Toast.LENGTH_SHORT).show();
			return;
		}

		String url = "http://www.merchant-app.example//app/add_Seller";
		RequestParams params = new RequestParams();
		// The user id comes from shared preferences, under the same key it was presumably stored
		// with at login.
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("comp_name",	company_name);
		params.put("fr_name", legal_representative);
		params.put("comp_num", business_licence);
		params.put("id_num", identity_card);
		params.put("paper_img", licenceImg);
		params.put("id_img", identityImg1);
		params.put("id_img2", identityImg2);

		params.put("business", business_scope);
		// The category list is always sent as the fixed string "[0]".
		params.put("categoryArr", "[0]");

		// The request is asynchronous. Its callbacks are delivered to the thread that created the
		// handler (here the UI thread), which is why they can show toasts and finish the activity
		// directly.
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(res);
					// A missing code defaults to -1, so only an explicit 0 counts as success.
					int code = jsonObject.optInt("code", -1);
					if (code == 0) {
						Toast.makeText(ApplyMerchantActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the calling screen that the application went through
						// before this one closes.
						setResult(RESULT_OK);
						ApplyMerchantActivity.this.finish();
					} else {
						String errorStr = jsonObject.optString("message");
						// optString gives an empty string when there is no message, so the toast
						// can be blank.
						Toast.makeText(ApplyMerchantActivity.this, errorStr + "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling, so the slot keeps whatever image and
		// address it already had.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_TAKE:
				// A successful camera result is not enough on its own; the file at the saved path
				// must actually exist before it is decoded.
				if (new File(headCameraPath).exists()) {
					// Decoding goes through the sampling helper, so large photos are read at a
					// smaller size before being written back out.
					Bitmap bitmap = PictureDispose.decodeSampledBitmapFromFile(headCameraPath);
					switch (picType) {
					case 0:
						// Each slot keeps its own file, preview and upload, chosen by the picType
						// saved when the slot was tapped.
						licenceFile = formatHeadBitmap(bitmap);
						Glide.with(this).load(licenceFile).into(iv_licence_add);
						uploadPic(licenceFile);
						break;
					case 1:
						identityFile1 = formatHeadBitmap(bitmap);
						Glide.with(this).load(identityFile1).into(iv_identity_card1);
						uploadPic(identityFile1);
						break;
					case 2:
						identityFile2 = formatHeadBitmap(bitmap);
						Glide.with(this).load(identityFile2).into(iv_identity_card2);
						uploadPic(identityFile2);
						break;
					}
					
				} else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUESTCODE_PICK:
				// Without a returned intent there is no image URI to resolve.
				if (data == null) {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				} else {
					Uri mImageCaptureUri = data.getData();
					String img_url = null;
					Cursor cursor = managedQuery(mImageCaptureUri, new String[] { MediaStore.Images.Media.DATA }, null, null,
							null);
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						img_url = cursor.getString(column_index);
					} else {
						img_url = mImageCaptureUri.getPath();
					}
					Bitmap bitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
					// 没有可读的文件路径时解不出图片
					if (bitmap == null) {
						Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
						break;
					}
					// Same three-way dispatch as the camera branch, so both sources end up in the
					// same slot fields.
					switch (picType) {
					case 0:
						licenceFile = formatHeadBitmap(bitmap);
						Glide.with(this).load(licenceFile).into(iv_licence_add);
						uploadPic(licenceFile);
						break;
					case 1:
						identityFile1 = formatHeadBitmap(bitmap);
						Glide.with(this).load(identityFile1).into(iv_identity_card1);
						uploadPic(identityFile1);
						break;
					case 2:
						identityFile2 = formatHeadBitmap(bitmap);
						Glide.with(this).load(identityFile2).into(iv_identity_card2);
						uploadPic(identityFile2);
						break;
					}
				}
				break;
			}
		}
		// The superclass still receives every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将图片保存为PNG文件
	 */
	private File formatHeadBitmap(Bitmap headBitmap) {
		try {
			File file = new File(
					PathInfo.SDPATH + "/" + PathInfo.getImageSubPath() + "image" + System.currentTimeMillis() + ".png");
			OutputStream stream = new FileOutputStream(file);
			headBitmap.compress(CompressFormat.PNG, 100, stream);
			headBitmap.recycle();
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 异步上传图片到服务器
	 */
	private void uploadPic(File file) {
		// 回复到达前用户可能已去选下一张，地址按发出时的图片类型记
		final int type = picType;
		// The server answers with the stored image's address, which ensuer later submits.
		String url = "http://www.merchant-app.example//app/upload_Img";
		RequestParams params = new RequestParams();
		try {
			// RequestParams throws FileNotFoundException here if the file is missing.
			params.put("file_img_obj", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String res = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int code = jsonObject.optInt("code", -1);
					// Only code 0 updates a slot's address. A failure or a non-zero code leaves
					// the previous value (null or an earlier upload) unchanged.
					if (code == 0) {
						String url = jsonObject.optString("result");
						switch (type) {
						case 0:
							licenceImg = url;
							break;
						case 1:
							identityImg1 = url;
							break;
						case 2:
							identityImg2 = url;
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
