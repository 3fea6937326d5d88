/*
 * Lets a logged-in user change their password. initUI wires the title's back arrow and the confirm
 * button to onClick, and the confirm button calls save. save checks the three trimmed fields on
 * the device and only then posts the user id from SharedPreUtils together with the old password
 * and both copies of the new one. The async response handler reports the server's answer and, on
 * code 0, rewrites the locally stored password only if one was already saved.
 */
package com.velnono.shengduoduo.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 修改密码 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_old_pwd;
    private EditText et_new_pwd1;
    private EditText et_new_pwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initUI();
    }

    private void initUI() {
        TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
        tv_title.setText(R.string.change_pwd);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        et_old_pwd = (EditText) findViewById(R.id.et_change_pwd_old_pwd);
        et_new_pwd1 = (EditText) findViewById(R.id.et_change_pwd_new_pwd);
        et_new_pwd2 = (EditText) findViewById(R.id.et_change_pwd_confirm_pwd);
        findViewById(R.id.btn_change_pwd_confirm).setOnClickListener(this);
    }
    /**
     * The checks run in order, so only the first problem is toasted: an empty old password, then
     * either new field empty, then a mismatch. For example, "abc" and "abd" pass the first two
     * checks and stop at the third. The fields are trimmed, so a field holding only spaces counts
     * as empty.
     */
    private void save(){
    	// These values are final because the anonymous response handler reads newPwd1 after save
    	// has returned.
    	final String oldPwd = et_old_pwd.getText().toString().trim();
    	final String newPwd1 = et_new_pwd1.getText().toString().trim();
    	String newPwd2 = et_new_pwd2.getText().toString().trim();
    	if(TextUtils.isEmpty(oldPwd)){
    		Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
    	}else if(TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)){
    		Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
    	}else if(TextUtils.equals(newPwd1,newPwd2)==false){
    		Toast.makeText(this, "两次新密码不一致", Toast.LENGTH_SHORT).show();
    	}else{
    		String url = "http://www.shop.example//app/set_UserPass";
    		RequestParams params = new RequestParams();
    		params.put("user_id", SharedPreUtils.getString("share_user_id"));
    		params.put("oldpass", oldPwd);
    		params.put("pass", newPwd1);
    		params.put("repwd", newPwd2);
    		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String info = new String(responseBody);
					try {
						JSONObject resultObj = new JSONObject(info);
						// A missing or non-integer code falls back to -1, which is handled as a
						// failure.
						int code = resultObj.optInt("code", -1);
						if(code==0){
							// The new password is written only when a stored one already exists,
							// so a user who never had a password stored does not get one stored
							// here.
							String pwdData = SharedPreUtils.getString("share_pwd","");
							if(!TextUtils.isEmpty(pwdData)){
								SharedPreUtils.putString("share_pwd", newPwd1);
							}
							Toast.makeText(ChangePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ChangePwdActivity.this, resultObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
						// The screen closes after both a success and a server-reported error. A
						// missing message key throws into the catch, which skips finish.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// On a network or HTTP failure the screen stays open, so the fields remain
					// filled for another try.
					Toast.makeText(ChangePwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			});
    	}
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_layout_title_left:
            finish();
            break;
        case R.id.btn_change_pwd_confirm:// 确定保存
        	save();
            break;
        default:
            break;
        }
    }
}
