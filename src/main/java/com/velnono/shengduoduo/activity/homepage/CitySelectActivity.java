/*
 * Lets the user choose a city, either from a fixed list of two entries or as the locally stored
 * city. The chosen id and name are saved under "select_city_id" and "select_city_name", and the
 * screen finishes with RESULT_OK. The local city name comes from shared preferences, with a
 * default, and is sent to the server to look up its area id. Until that lookup succeeds, tapping
 * the local city does nothing. Back finishes with no result set.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.AreaBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择
 *
 */
public class CitySelectActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_local_city;
	private ListView lv_content;
	private CityListAdapter adapter;
	/**
	 * localCityId stays null until the lookup returns code 0; onClick uses that null to ignore
	 * taps on the local city.
	 */
	private String localCityId, localCityName;
	/**
	 * The adapter reads this list directly, so list positions equal indexes here.
	 */
	private ArrayList<AreaBean> cityList = new ArrayList<AreaBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		initUI();
		// The city list is built locally with no request, before the local-city lookup is started.
		getOpenCityList();
		getLocalCity();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.city);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		tv_local_city = (TextView) findViewById(R.id.tv_city_select_local);
		lv_content = (ListView) findViewById(R.id.lv_city_select_content);
		
		tv_local_city.setOnClickListener(this);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes cityList directly because the adapter reads the same list.
				AreaBean areaBean = cityList.get(position);
				SharedPreUtils.putString("select_city_id", areaBean.getId());
				SharedPreUtils.putString("select_city_name", areaBean.getName());
				// RESULT_OK tells the caller that new selection values were written to
				// preferences.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void getLocalCity() {
		// The default name is used when no local city has been stored.
		localCityName = SharedPreUtils.getString("local_city_name", "\u53a6\u95e8\u5e02");
		tv_local_city.setText(localCityName);
		
		String url = "http://www.appserver.example//app/get_AreaID";
		RequestParams params = new RequestParams();
		// Both built-in names end with the same suffix character, so a stored name without it gets
		// it appended before the query. A name that already ends with it is sent unchanged.
		if (!localCityName.endsWith("\u5e02")) {
			localCityName = new StringBuilder(localCityName)
					.append("\u5e02").toString();
		}
		params.put("area_name", localCityName);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String info = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(info);
							int code = jsonObject.optInt("code", -1);
							if (code == 0) {
								JSONObject result = jsonObject.getJSONObject("result");
								if (result != null) {
									// On code 0 both id and name are replaced by the server's
									// values. A result without "area_id" yields an empty id rather
									// than null, which onClick treats as selectable.
									localCityId = result.optString("area_id");
									// The label keeps the stored name; this server name is only
									// what gets saved when the local city is tapped.
									localCityName = result.optString("area_name");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// On failure localCityId remains null, so the local city cannot be chosen.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
	}
	
	private void getOpenCityList() {
		// Clearing first means repeated calls rebuild the list instead of adding duplicates.
		cityList.clear();
		AreaBean areaBean = new AreaBean();
		areaBean.setId("350200");
		areaBean.setName("\u53a6\u95e8\u5e02");
		cityList.add(areaBean);
		
		areaBean = new AreaBean();
		areaBean.setId("350600");
		areaBean.setName("\u6f33\u5dde\u5e02");
		cityList.add(areaBean);
		
		showCityList();
	}
	
	private void showCityList() {
		// The adapter is created once; later calls only redraw it.
		if (adapter == null) {
			adapter = new CityListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city_select_local:
			if (localCityId == null) {// 定位城市未查到（未开通）时不能选
				break;
			}
			// Saves the server-returned id and name, not the stored name shown in the label.
			SharedPreUtils.putString("select_city_id", localCityId);
			SharedPreUtils.putString("select_city_name", localCityName);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Has no list of its own; it reads the activity's cityList on every call.
	 */
	class CityListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public AreaBean getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only inflates when there is no recycled row; the text view is looked up again on
			// each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(CitySelectActivity.this).inflate(R.layout.item_city_list, null);
			}
			TextView tv_city = (TextView) convertView.findViewById(R.id.tv_item_city_list);
			tv_city.setText(getItem(position).getName());
			return convertView;
		}
	}
}
