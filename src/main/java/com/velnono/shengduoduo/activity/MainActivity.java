/*
 * Hosts the four-tab main screen. A RadioGroup drives a FragmentTabAdapter that swaps four
 * fragments into one container, and the adapter's callback recolors the tab labels. On creation
 * the activity also sets the push alias from the stored login state. It checks the server for a
 * different app version, prompting at most every three days. It caches a server area list once in
 * shared preferences.
 */
package com.velnono.shengduoduo.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.adapter.FragmentTabAdapter;
import com.velnono.shengduoduo.fragment.ClassifyFragment;
import com.velnono.shengduoduo.fragment.HomepageFragment;
import com.velnono.shengduoduo.fragment.MineFragment;
import com.velnono.shengduoduo.fragment.ShoppingCartFragment;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.RexUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity{
	
	private RadioGroup radioGroup;
	private List<Fragment> fragmentList;
	private List<String> tabList;
	private FragmentTabAdapter tabAdapter;
	private View v_unread_homepage;
	private View v_unread_circle;
	
	/**
	 * Holds the time of the last back press that showed the exit hint. Starting at 0 means the
	 * first press always shows it.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initUI must run first, because the adapter built in initListener takes the fragment
		// list, tag list and radio group that initUI fills.
		initUI();
		initListener();
		
		updateVerSion();
		
		getAreaJsonData();
		
		// A logged-in user is aliased by the stored mobile number; otherwise an empty alias is
		// passed in its place.
		boolean isLogin = SharedPreUtils.getBoolean("share_is_login",false);
		if(isLogin){
			JPushInterface.setAlias(getApplicationContext(), SharedPreUtils.getString("share_mobile"), null);
		}else{
			JPushInterface.setAlias(getApplicationContext(), "", null);
		}

	}

	private void initUI() {
		radioGroup = (RadioGroup)findViewById(R.id.rg_main_button);
		v_unread_homepage = findViewById(R.id.v_main_unread_homepage);
		v_unread_circle = findViewById(R.id.v_main_unread_circle);
		
		// fragmentList and tabList are parallel by index: home, classify, shopping cart, mine.
		fragmentList = new ArrayList<Fragment>();
		
		HomepageFragment homePageFragment = new HomepageFragment();
		ClassifyFragment classifyFragment = new ClassifyFragment();
		ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
		MineFragment mineFragment = new MineFragment();
		
		fragmentList.add(homePageFragment);
		fragmentList.add(classifyFragment);
		fragmentList.add(shoppingCartFragment);
		fragmentList.add(mineFragment);
		
		tabList = new ArrayList<String>();
		tabList.add("HomePageFragment");
		tabList.add("ClassifyFragment");
		tabList.add("ShoppingCartFragment");
		tabList.add("MineFragment");
		
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		
		// Guards the fourth tab. A press while logged out returns true, consuming the event so it
		// is not handled as a tab click, and opens LoginActivity instead. When logged in, it
		// returns false and the tab behaves normally.
		radioGroup.getChildAt(3).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isTouch = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					boolean isLogin = SharedPreUtils.getBoolean("share_is_login",false);
					if(!isLogin){
						isTouch = true;
						Intent intent = new Intent(MainActivity.this,LoginActivity.class);
						startActivity(intent);
					}
					break;
				}
				return isTouch;
			}
		});
		
	}

	private void initListener() {
		tabAdapter = new FragmentTabAdapter(this,fragmentList,tabList,R.id.fl_main_content,radioGroup);
		
		tabAdapter.setOnRadGroupExtraCheckedChangedListener(new FragmentTabAdapter.OnRadGroupExtraCheckedChangedListener() {
			
			@Override
			public void OnRadGroupExtraCheckedChanged(RadioGroup group,
					int checkedId, int position) {
				// Every child is cast to RadioButton. The checked one turns theme blue and all
				// others gray; position is unused.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton raButton = (RadioButton) group.getChildAt(i);
					if (checkedId == raButton.getId()) {
						raButton.setTextColor(getResources().getColor(R.color.blue_theme));
					} else {
						raButton.setTextColor(getResources().getColor(R.color.gray_tab));
					}
				}
			}
			
		});
		
	}

	
	public void toHomepage() {
		// Simulates a click so the same check-change path runs as for a user tap.
		radioGroup.getChildAt(0).performClick();
	}

	
	/**设置首页未读消息*/
	public void setHomepageUnread(boolean isClear){
		if(isClear){
			v_unread_homepage.setVisibility(View.GONE);
		}else{
			v_unread_homepage.setVisibility(View.VISIBLE);
		}

	}
	
	/**设置圈子未读消息*/
	public void setCircleUnread(boolean isClear){
		if(isClear){
			v_unread_circle.setVisibility(View.GONE);
		}else{
			v_unread_circle.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Example: a press at t shows the hint and records t. A second press at t+1500 ms
		   // finishes the activity. A press at t+2500 ms instead shows the hint again and restarts
		   // the window. Returning true stops default back handling.
		   if(keyCode == KeyEvent.KEYCODE_BACK) {
			   if(System.currentTimeMillis() - exitTime > 2000) {
				   Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				   exitTime = System.currentTimeMillis();
			   }else {
	               finish();
	           }
	        	return true;
	        }
		 return super.onKeyDown(keyCode, event);
	};
	
	private void updateVerSion() {
		String url = "http://www.shop.example//app/get_AppVersion";
		RequestParams params = new RequestParams();
		// Asks for the version of phone type 1; a failed request is ignored, so no prompt appears.
		params.put("phone_type", 1);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					// A missing code reads as -1, so only an explicit 0 counts as success. A
					// missing result object throws JSONException, which is caught and logged.
					int code = info.optInt("code",-1);
					if(code == 0){
						JSONObject result = info.getJSONObject("result");
						if(result != null){
							String versionName = result.optString("version", "");
							String versionUrl = result.optString("download_url", "");
							String curVersion = getVersion();
							long lastUpdate = SharedPreUtils.getLong("last_update", 0);
							long nowTime = new Date().getTime();
							// When RexUtil.checkUrl rejects the value, it is treated as relative
							// and prefixed with the site base.
							if (!RexUtil.checkUrl(versionUrl)) {
								versionUrl = "http://www.shop.example/" + versionUrl;
							}
							// prompt at most once every three days
							if(!TextUtils.equals(versionName, curVersion) && (nowTime - lastUpdate > 259200000L)){
								// Any mismatch, not only a newer server version, triggers the
								// prompt; 259200000 ms is 3 × 24 × 3600 × 1000. The time is saved
								// before the dialog, so declining still defers the next prompt.
								SharedPreUtils.putLong("last_update", nowTime);
								update(versionName,versionUrl);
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
	
	public String getVersion() {
		// Stays empty when the package lookup fails, so any non-empty server version then differs
		// and triggers a prompt.
		String versionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	private void update(String versionName, final String versionUrl) {
		RemindDialogUtil.showRemindDialog(this, "发现新版本：" + versionName + "\n是否现在升级？", 3, new RemindDialogUtil.DialogCallBack(){

			@Override
			public void clickYes() {
				RemindDialogUtil.hideRemindDialog();
				// Hands the download address to whatever app handles an ACTION_VIEW of that URI.
				Uri uri = Uri.parse(versionUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}
	
	
	private void getAreaJsonData(){
		// The list is fetched only while no cached copy exists, so after one successful response
		// this method never refreshes it.
		String areaJson = SharedPreUtils.getString("area_json_data");
		if(TextUtils.isEmpty(areaJson)){
			String url = "http://www.shop.example//app/get_AreasList";
			RequestParams params = new RequestParams();
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					try {
						JSONObject info = new JSONObject(string);
						int code = info.optInt("code",-1);
						if(code == 0){
							System.out.println(string);
							// The whole response body, not just its result, is stored under
							// area_json_data.
							SharedPreUtils.putString("area_json_data", string);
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
	}
	

}
