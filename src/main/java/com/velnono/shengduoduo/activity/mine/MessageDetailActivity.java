/*
 * Shows one message's title, time and HTML body, fetched from the server by the message id passed
 * in the launching intent. initData shows a progress dialog, posts the user id and message id,
 * fills the three text views when the reply has code 0, and shows the server's message otherwise.
 * Images in the HTML body go through URLImageParser: it hands Html an empty URLDrawable at once
 * and fills it later from Glide. Once a bitmap arrives, the text is set again so the view lays out
 * the image. The back arrow closes the screen.
 */
package com.velnono.shengduoduo.activity.mine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RexUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_title;//主題
	private TextView tv_time;//消息日期
	private TextView tv_content;//消息內容
	
	private String id;//消息ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages_detail);
		
		initUI();
		initData();
	}

	private void initUI() {
		((TextView)findViewById(R.id.tv_layout_title)).setText(R.string.message_detail);
		
		
		ImageView iv_back = (ImageView)findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_message_detail_title);
		tv_time = (TextView)findViewById(R.id.tv_message_detail_time);
		tv_content = (TextView)findViewById(R.id.tv_message_detail_content);
	}
	
	private void initData() {		
		// Read once here and sent below under the key node_id.
		id = getIntent().getStringExtra("id");
		
		// Every response path hides this dialog again: the finally block on success, which also
		// covers a JSONException, and onFailure on a network error.
		MyProgressDialog.dialogShow(this);
		
		String url = "http://www.app-server.example//app/get_NoteInfo";
		
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("node_id", id);
		
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				
				try {
		    		JSONObject object = new JSONObject(json);
		    		// A missing or non-numeric code becomes -1 and falls to the default branch.
		    		int code = object.optInt("code", -1);
		    		switch (code) {
					case 0:
						// A missing or non-object result throws JSONException, which the catch
						// below logs; the finally still hides the dialog.
						JSONObject result = object.getJSONObject("result");
						if (result != null) {
							String title = result.optString("title","");
							String time = result.optString("time", "");
							String content = result.optString("content", "");
							
							tv_title.setText(title);
							tv_time.setText("时间：" + time);
							// Html.fromHtml calls the parser's getDrawable once for each img tag;
							// no tag handler is passed.
							tv_content.setText(Html.fromHtml(content,
									new URLImageParser(tv_content),
									null));
						}
						break;

					default:
						// getString throws when the reply has no message, so no toast is shown and
						// the exception is only logged.
						Toast.makeText(MessageDetailActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {					
					MyProgressDialog.dialogHide();
				}
			}			
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MessageDetailActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				MyProgressDialog.dialogHide();
			}
		};
		
		HttpClientUtil.getInstance(this).post(this, url, params, responseHandler); 
	}
	
    public class URLImageParser implements Html.ImageGetter {
        TextView mTextView;

        public URLImageParser(TextView textView) {
            mTextView = textView;
        }

		@Override
		public Drawable getDrawable(String source) {
			// Returned at once with no bitmap and empty bounds, so the image takes no space and
			// draws nothing until Glide delivers it.
			final URLDrawable drawable = new URLDrawable();
			// relative image paths are resolved against the server root
			if (!RexUtil.checkImageUrl(source)) {
				// A path such as upload/a.png becomes the server root followed by upload/a.png.
				source = "http://www.app-server.example/" + source;
			}
			Glide.with(MessageDetailActivity.this).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> arg1) {
					drawable.bitmap = resource;
					// The bounds take the bitmap's pixel size, so a 640x480 image occupies 640x480
					// in the text layout.
					drawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
					mTextView.invalidate();
					// Setting the same text again makes the TextView re-measure its image spans
					// with the new bounds; invalidate alone would only redraw at the old size.
					mTextView.setText(mTextView.getText());
				}
			});
			return drawable;
					
		}
    }
    
    public class URLDrawable extends BitmapDrawable {
        /**
         * Null until the Glide callback in URLImageParser assigns it.
         */
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            // Until the bitmap is set, nothing is drawn.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			
			finish();
			
			break;

		default:
			break;
		}
		
	}
}
