/*
 * Lets a user file a refund request for one order item. It shows the item total from the launching
 * intent and loads the service, goods-state and reason choices from the server. It also collects a
 * written explanation and uploaded photos, then posts the request. The option lists fill
 * asynchronously in iniData and are picked through one shared bottom popup, whose row click writes
 * the chosen key into serviceId, stateId or reasonId. Photos come from the camera or gallery
 * through onActivityResult, are cropped to a square PNG and uploaded one at a time, and the
 * returned paths collect in imgList. Commit posts only once all three keys and the text are set.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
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
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 */
public class ApplyrefundActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Labels showing the names picked for service, goods state and reason, in that order.
     */
    private TextView tv_applyrefund_one, tv_applyrefund_two,
            tv_applyrefund_three;

    /**
     * List inside optionPop, reused for all three option types; only its adapter and click
     * listener change per opening.
     */
    private ListView lv_pop_option;
    /**
     * Created lazily on the first showOptionPop call and kept for later openings.
     */
    private PopupWindow optionPop;

    /**
     * Server-supplied choices for the requested service; popup rows follow this list's order, so a
     * clicked position maps straight to an entry here.
     */
    private ArrayList<RefundOptionBean> serviceList = new ArrayList<ApplyrefundActivity.RefundOptionBean>();
    /**
     * Goods-state choices, filled the same way as serviceList.
     */
    private ArrayList<RefundOptionBean> stateList = new ArrayList<ApplyrefundActivity.RefundOptionBean>();
    /**
     * Refund-reason choices, filled the same way as serviceList.
     */
    private ArrayList<RefundOptionBean> reasonList = new ArrayList<ApplyrefundActivity.RefundOptionBean>();

    /**
     * goods_id and order_id come from the launching intent and are sent unchanged with the refund
     * request; they are null when the extras are absent.
     */
    private String goods_id;
    private String order_id;

    private TextView tv_price;

    /**
     * Price times quantity, set only when both intent extras are present; otherwise it stays 0 and
     * the price label keeps its layout text.
     */
    private double totalPrice;

    private EditText text;

    /**
     * Camera/album/cancel chooser, created lazily on the first showUploadPicPop and reused.
     */
    private PopupWindow uploadPicPop;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * File the camera app is told to write to; set before launching the capture and read back in
     * onActivityResult, which is why it is also saved with the instance state.
     */
    private String headCameraPath;

    private ImageView iv_add;

    /**
     * Server paths of uploaded photos in upload order; showImageList displays the first three and
     * Commit sends all of them.
     */
    private ArrayList<String> imgList = new ArrayList<String>();
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    /**
     * Keys of the chosen options, set only by the popup row click; Commit refuses to post while
     * any of the three is empty.
     */
    private String serviceId;
    private String stateId;
    private String reasonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyrefund);
        if (savedInstanceState != null) {// 去拍照时界面被回收重建，取回照片的路径
            headCameraPath = savedInstanceState.getString("headCameraPath");
        }
        // Views must be bound before iniData and the price display below, since both write into
        // them.
        iniUI();
        iniData();
        Intent intent = getIntent();
        goods_id = intent.getStringExtra("goods_id");
        order_id = intent.getStringExtra("order_id");

        String goods_price = intent.getStringExtra("goods_price");
        String goods_nums = intent.getStringExtra("goods_nums");

        // Example: goods_price "12.5" and goods_nums "3" give 37.5, shown as "37.50". A
        // non-numeric extra makes the parse throw.
        if (goods_price != null && goods_nums != null) {
            double price = Double.parseDouble(goods_price);
            int num = Integer.parseInt(goods_nums);
            totalPrice = num * price;
            String str = String.format("%.2f", totalPrice);
            tv_price.setText(str);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a camera result arriving after recreation still
        // finds its file.
        outState.putString("headCameraPath", headCameraPath);
    }

    private void iniUI() {

        ImageView back = (ImageView) findViewById(R.id.iv_layout_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.tv_layout_title);
        title.setText("申请退款");

        tv_price = (TextView) findViewById(R.id.tv_applyrefund_price);

        findViewById(R.id.ll_applyrefund_one).setOnClickListener(this);
        findViewById(R.id.ll_applyrefund_two).setOnClickListener(this);
        findViewById(R.id.ll_applyrefund_three).setOnClickListener(this);
        findViewById(R.id.activity_apply_refund_tv_commit).setOnClickListener(this);
        findViewById(R.id.activity_apply_refund_img_1).setOnClickListener(this);

        iv1 = (ImageView) findViewById(R.id.activity_apply_refund_img_1);
        iv2 = (ImageView) findViewById(R.id.activity_apply_refund_img_2);
        iv3 = (ImageView) findViewById(R.id.activity_apply_refund_img_3);

        iv_add = (ImageView) findViewById(R.id.activity_apply_refund_img_add);

        tv_applyrefund_one = (TextView) findViewById(R.id.tv_applyrefund_one);
        tv_applyrefund_two = (TextView) findViewById(R.id.tv_applyrefund_two);
        tv_applyrefund_three = (TextView) findViewById(R.id.tv_applyrefund_three);
        text = (EditText) findViewById(R.id.et_applyrefund_text);
        iv_add.setOnClickListener(this);

    }

    /**
     * Handles clicks from this screen's views and also from the photo chooser's rows, because
     * showUploadPicPop registers this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The argument picks which list the popup shows and which key the chosen row fills: 0
            // service, 1 goods state, 2 reason.
            case R.id.ll_applyrefund_one:
                showOptionPop(0);
                break;
            case R.id.ll_applyrefund_two:
                showOptionPop(1);
                break;
            case R.id.ll_applyrefund_three:
                showOptionPop(2);
                break;
            case R.id.activity_apply_refund_img_add:
                showUploadPicPop();
                break;
            case R.id.activity_apply_refund_tv_commit:
                Commit();
                break;

            case R.id.iv_layout_title_left:
                finish();
                break;
            case R.id.tv_pop_upload_picture_photo: {
                // 如果不存在 那就创建这个文件夹
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Makes sure the image folder exists before the camera app is told to write into
                // it.
                File mpath = new File(PathInfo.SDPATH
                        + PathInfo.getImageSubPath());
                if (!mpath.exists()) {
                    mpath.mkdirs();
                }
                // The current time in milliseconds gives each capture its own file name in the
                // image folder.
                headCameraPath = PathInfo.SDPATH
                        + PathInfo.getImageSubPath()
                        + System.currentTimeMillis() + ".png";
                File file = new File(headCameraPath);
                Uri mOutPutFileUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                // Request code 1 marks a camera result in onActivityResult; the image lands in
                // headCameraPath rather than in the returned intent.
                startActivityForResult(intent, 1);// 采用ForResult打开
                uploadPicPop.dismiss();
                break;
            }
            case R.id.tv_pop_upload_picture_album: {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                // Request code 2 marks a gallery pick, whose content Uri comes back in the result
                // intent.
                startActivityForResult(intent, 2);
                uploadPicPop.dismiss();
                break;
            }
            case R.id.tv_pop_upload_picture_cancel:
                // The chooser exists only after showUploadPicPop has run, hence the null check.
                if (uploadPicPop != null) {
                    uploadPicPop.dismiss();
                }
                break;
            default:
                break;
        }

    }

    //提交申请
    private void Commit() {
        // Trimmed, so an explanation of only whitespace counts as empty.
        String content = text.getText().toString().trim();

        // Builds a comma list by prefixing each path with a comma and then dropping the first
        // character: ["a.png","b.png"] becomes ",a.png,b.png", then "a.png,b.png". With no photos
        // imgs stays empty and is sent that way.
        String imgs = "";
        for (String img : imgList) {
            imgs = imgs+","+img;
        }
        if (!TextUtils.isEmpty(imgs)) {
            imgs = imgs.substring(1);
        }

        // Checks run in on-screen order and only the first missing field is reported; nothing is
        // sent until all four are filled.
        if (TextUtils.isEmpty(serviceId)) {
            Toast.makeText(this, "请选择申请服务", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(stateId)) {
            Toast.makeText(this, "请选择货物状态", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(reasonId)) {
            Toast.makeText(this, "请选择退款原因", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写退款说明", Toast.LENGTH_SHORT).show();
        } else {
            String url = "http://www.shop.example//app/set_OrderRefunds";
            RequestParams params = new RequestParams();
            params.put("goods_id", goods_id);
            params.put("order_id", order_id);
            // The user id is read from shared preferences stored elsewhere in the app.
            params.put("user_id", SharedPreUtils.getString("share_user_id"));
            // 申请服务
            params.put("request", serviceId);
            // 货物状态
            params.put("goods_status", stateId);
            // 退款原因
            params.put("cause", reasonId);
            //退款说明
            params.put("content", content);
            //退款图片 多张间用“,”逗号隔开
            params.put("imgs", imgs);
            HttpClientUtil.getInstance(this).post(this, url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String string = new String(responseBody);
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                // A missing or non-numeric code reads as -1 and counts as failure;
                                // only 0 closes the screen. In both cases the server's message is
                                // shown.
                                int optInt = jsonObject.optInt("code", -1);
                                if (optInt == 0) {//申请退款成功
                                    Toast.makeText(ApplyrefundActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {//申请退款失败
                                    Toast.makeText(ApplyrefundActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // An unparseable body is only logged; the user sees no message and
                                // the screen stays open.
                                e.printStackTrace();
                            }
                        }

                        // Network failures are ignored, so the screen stays as it was and commit
                        // can be pressed again.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {

                        }
                    });
        }


    }

    //初始化服务,货物状态，原因的数据
    private void iniData() {
        // Fetches the three option maps once at start; until the response arrives the lists are
        // empty and the popup opens with no rows.
        String url = "http://www.shop.example//app/get_OrderRefundsStatusText";
        HttpClientUtil.getInstance(this).post(this, url,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String string = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            int optInt = jsonObject.optInt("code", -1);
                            if (optInt == 0) {

                                // getJSONObject throws when a key is missing, which jumps to the
                                // catch and leaves every list not yet parsed untouched; the maps
                                // are read in the order request, goods_status, cause.
                                JSONObject result = jsonObject
                                        .getJSONObject("result");

                                if (result != null) {

                                    //请求
                                    JSONObject request = result.getJSONObject("request");

                                    if (request != null) {
                                        // Each key becomes an option id and its value the display
                                        // name, so {"1":"x"} yields id "1", name "x". Clearing
                                        // first keeps a repeated response from duplicating rows.
                                        // Row order follows the JSON object's key iteration.
                                        serviceList.clear();
                                        Iterator<String> keyList = request.keys();
                                        while (keyList.hasNext()) {
                                            RefundOptionBean optionBean = new RefundOptionBean();
                                            optionBean.id = keyList.next();
                                            optionBean.name = request.optString(optionBean.id);
                                            serviceList.add(optionBean);
                                        }
                                    }
                                    //货物状态
                                    JSONObject goods_status = result.getJSONObject("goods_status");
                                    if (goods_status != null) {
                                        stateList.clear();
                                        Iterator<String> keyList = goods_status.keys();
                                        while (keyList.hasNext()) {
                                            RefundOptionBean optionBean = new RefundOptionBean();
                                            optionBean.id = keyList.next();
                                            optionBean.name = goods_status.optString(optionBean.id);
                                            stateList.add(optionBean);
                                        }
                                    }
                                    //退款原因
                                    JSONObject cause = result.getJSONObject("cause");
                                    if (cause != null) {
                                        reasonList.clear();
                                        Iterator<String> keyList = cause.keys();
                                        while (keyList.hasNext()) {
                                            RefundOptionBean optionBean = new RefundOptionBean();
                                            optionBean.id = keyList.next();
                                            optionBean.name = cause.optString(optionBean.id);
                                            reasonList.add(optionBean);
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
     * 显示服务，状态，原因的弹框
     *
     * @param type 0是服务，1是状态，2是原因
     */
    private void showOptionPop(final int type) {
        // The view and window are built once; later calls only rebind the adapter and listener.
        if (optionPop == null) {
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.pop_edit_product_brank, null);
            lv_pop_option = (ListView) contentView
                    .findViewById(R.id.pop_edit_product_branklist);
            optionPop = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionPop.setAnimationStyle(R.style.popwin_anim_style);// 设置动画
        }

        // Replaced on every call because it captures type; without that, the shared list would
        // keep writing to the field chosen on the first opening.
        lv_pop_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (type) {
                    case 0:
                        // position indexes the same list the adapter below was built from, so the
                        // shown text and the stored id come from one entry.
                        tv_applyrefund_one.setText(serviceList.get(position).name);
                        serviceId = serviceList.get(position).id;
                        break;
                    case 1:
                        tv_applyrefund_two.setText(stateList.get(position).name);
                        stateId = stateList.get(position).id;
                        break;
                    case 2:
                        tv_applyrefund_three.setText(reasonList.get(position).name);
                        reasonId = reasonList.get(position).id;
                        break;
                }

                optionPop.dismiss();
            }
        });

        //根据点击设置对应的类
        switch (type) {
            // A new adapter wraps the chosen list itself, so it shows the list contents as they
            // stand at opening time.
            case 0:
                lv_pop_option.setAdapter(new popListAdapter(serviceList));
                break;
            case 1:
                lv_pop_option.setAdapter(new popListAdapter(stateList));
                break;
            case 2:
                lv_pop_option.setAdapter(new popListAdapter(reasonList));
                break;
        }

        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        optionPop.setBackgroundDrawable(cd);// 设置背景
        // Dims the activity window to 40% opacity while the popup is up; the dismiss listener
        // restores full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        optionPop.setOutsideTouchable(true);
        optionPop.setFocusable(true);
        // The anchor is a newly inflated copy of this screen's layout; the popup is placed at the
        // bottom, centred horizontally, with an x offset of 150.
        View parent = LayoutInflater.from(this).inflate(
                R.layout.activity_applyrefund, null);
        optionPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
        optionPop.update();
        optionPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restoring alpha 300 ms later lets the dismiss animation run first.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                }, 300);
            }

        });
    }

    /**
     * 服务，状态，原因Bean
     */
    class RefundOptionBean {
        /**
         * id is the JSON key sent to the server; name is the text shown in the popup and on the
         * label.
         */
        String id;
        String name;
    }

    /**
     * Row adapter over one option list; getItem returns the bean so getView can show its name.
     */
    class popListAdapter extends BaseAdapter {

        ArrayList<RefundOptionBean> optionList;

        public popListAdapter(ArrayList<RefundOptionBean> optionList) {
            super();
            this.optionList = optionList;
        }

        @Override
        public int getCount() {
            return optionList.size();
        }

        @Override
        public RefundOptionBean getItem(int position) {
            return optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; the click handler uses position directly.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call rather than reusing convertView.
            View inflate = getLayoutInflater().inflate(
                    R.layout.pop_edit_product_branktext, null);
            TextView tv1 = (TextView) inflate
                    .findViewById(R.id.pop_edit_product_branktext_tv);
            tv1.setText(getItem(position).name);
            return inflate;

        }
    }

    private void showUploadPicPop() {
        // Same lazy-build pattern as optionPop; the three rows send their clicks to onClick.
        if (uploadPicPop == null) {
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.pop_upload_picture, null);
            contentView.findViewById(R.id.tv_pop_upload_picture_photo)
                    .setOnClickListener(this);
            contentView.findViewById(R.id.tv_pop_upload_picture_album)
                    .setOnClickListener(this);
            contentView.findViewById(R.id.tv_pop_upload_picture_cancel)
                    .setOnClickListener(this);
            uploadPicPop = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            uploadPicPop.setAnimationStyle(R.style.popwin_anim_style);// 设置动画
        }
        // Dimming, outside-touch dismissal and the delayed alpha restore work as in showOptionPop.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        uploadPicPop.setBackgroundDrawable(cd);// 设置背景
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        uploadPicPop.setOutsideTouchable(true);
        uploadPicPop.setFocusable(true);
        // Anchored on a newly inflated account-info layout, not this screen's layout.
        View parent = LayoutInflater.from(this).inflate(
                R.layout.activity_account_info, null);
        uploadPicPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
        uploadPicPop.update();
        uploadPicPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                }, 300);
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码为成功时
        if (resultCode == RESULT_OK) {
            // Cancelled or failed results skip all handling; only RESULT_OK gets here.
            switch (requestCode) {
                case 1:
                    // Uses the path set when the camera was launched; if no file was written
                    // there, the upload is reported as failed.
                    File headImage = new File(headCameraPath);
                    if (headImage.exists()) {
                        // 特别注意：此处一定要压缩该图片，不然会内存溢出
                        Bitmap sourceBitmap = PictureDispose
                                .decodeSampledBitmapFromFile(headCameraPath);
                        File formatBitmap = formatHeadBitmap(sourceBitmap);
                        //上传图片处理
                        uploadPic(formatBitmap);
                    } else {
                        Toast.makeText(ApplyrefundActivity.this, "上传失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        // Resolves the gallery Uri to a file path through the media DATA column;
                        // if the query returns no cursor, the Uri's own path is used.
                        Cursor returnCursor = managedQuery(originalUri,
                                new String[] { MediaStore.Images.Media.DATA },
                                null, null, null);
                        String img_url;
                        if (returnCursor != null) {
                            returnCursor.moveToFirst();
                            int colum = returnCursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            img_url = returnCursor.getString(colum);
                        } else {
                            img_url = originalUri.getPath();
                        }

                        // 特别注意：此处一定要压缩该图片，不然会内存溢出
                        Bitmap sourceBitmap = PictureDispose
                                .decodeSampledBitmapFromFile(img_url);
                        // A null bitmap means no readable local file, so handling stops here
                        // before cropping.
                        if (sourceBitmap == null) {// 没有本地路径（如云端图片）或读不出的图片
                            Toast.makeText(ApplyrefundActivity.this, "上传失败",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        File formatBitmap = formatHeadBitmap(sourceBitmap);
                        //上传图片处理
                        uploadPic(formatBitmap);
                    } else {
                        Toast.makeText(ApplyrefundActivity.this, "上传失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 对图片进行居中裁剪成正方形并缩放，再将bitmap转成file
    private File formatHeadBitmap(Bitmap headBitmap) {
        // Centre-crops to a square the size of the shorter side, scales it to 320×320 and writes
        // it as a PNG temp file. Example: 400 wide and 300 high gives side 300, cropX 50, cropY 0.
        try {
            int height = headBitmap.getHeight();
            int width = headBitmap.getWidth();
            int cropWidth = height < width ? height : width;
            int cropX = (width - cropWidth) / 2;
            int cropY = (height - cropWidth) / 2;
            Bitmap cropped = Bitmap.createBitmap(headBitmap, cropX, cropY,
                    cropWidth, cropWidth);
            // The filter flag smooths the resize.
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, 320, 320, true);

            File mpath = new File(PathInfo.SDPATH + "/"
                    + PathInfo.getImageSubPath());
            // createTempFile inserts a unique part between "image" and ".png", so repeated uploads
            // do not overwrite each other.
            File headFile = File.createTempFile("image", ".png", mpath);
            OutputStream os = new FileOutputStream(headFile);
            scaled.compress(Bitmap.CompressFormat.PNG, 100, os);
            // 释放资源
            headBitmap.recycle();
            // The source, cropped and scaled bitmaps are all recycled after the PNG is written, so
            // callers must not use the passed bitmap afterwards.
            cropped.recycle();
            scaled.recycle();
            return headFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when the file cannot be created or opened; the caller then gets null.
        return null;
    }

    //上传图片到服务器中
    private void uploadPic(File formatBitmap) {

        String url = "http://www.shop.example//app/upload_Img";
        RequestParams params = new RequestParams();
        // Sends the file as a multipart field; a missing file is only logged and the post still
        // goes out.
        try {
            params.put("file_img_obj", formatBitmap);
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
                            int optInt = jsonObject.optInt("code", -1);
                            if (optInt == 0) {

                                // On code 0 the result string is the stored image path, relative
                                // to the site root that showImageList prepends.
                                String imgUrl = jsonObject.optString("result");
                                if (!TextUtils.isEmpty(imgUrl)) {
                                    //添加到图片组里
                                    imgList.add(imgUrl);
                                    // Refreshes the thumbnails after each successful upload.
                                    showImageList();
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
     * 根据数据显示图片
     */
    private void showImageList() {
        // Hides all three first so the display is rebuilt from imgList each time.
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        if (imgList.size() > 0) {
            iv1.setVisibility(View.VISIBLE);
            Glide.with(this).load("http://www.shop.example/" + imgList.get(0)).into(iv1);
        }
        if (imgList.size() > 1) {
            iv2.setVisibility(View.VISIBLE);
            Glide.with(this).load("http://www.shop.example/" + imgList.get(1)).into(iv2);
        }
        // With three or more photos the add button is hidden, so no more picks can start from this
        // screen; below three it is shown again.
        if (imgList.size() > 2) {
            iv3.setVisibility(View.VISIBLE);
            Glide.with(this).load("http://www.shop.example/" + imgList.get(2)).into(iv3);
            iv_add.setVisibility(View.GONE);
        } else {
            iv_add.setVisibility(View.VISIBLE);
        }
    }
}
