/*
 * Shows the delivery tracking history for one order. onCreate reads the orderId extra, binds the
 * views and posts the id to the server. On code 0, the handler reads the carrier name and tracking
 * number. It turns each key/value pair of distribution_trace into an EMSBean, with the key as the
 * time and the value as the station text, and appends it to list. It then calls showList, which
 * attaches EMSAdapter on first use and afterwards only notifies it of changes. The adapter draws
 * each entry with a dot and a connector, and marks the last entry differently.
 */
package com.velnono.shengduoduo.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.EMSBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EMSActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv;
	/**
	 * Shared between the response handler, which only appends to it, and the adapter, which reads
	 * it by position.
	 */
	private ArrayList<EMSBean> list = new ArrayList<EMSBean>();
	private TextView activity_ems_tv_emsno;
	private TextView activity_ems_tv_title;
	private EMSAdapter adapter;
	private String orderId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		
		orderId = getIntent().getStringExtra("orderId");
		
		initView();
		
		loadData();
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText("物流");
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_express_content);
		activity_ems_tv_title = (TextView) findViewById(R.id.tv_express_name);
		activity_ems_tv_emsno = (TextView) findViewById(R.id.tv_express_no);
	}


	/**
	 * setAdapter is called only the first time. Later loads only ask the existing adapter to
	 * redraw from list.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new EMSAdapter();
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	

	

	class EMSAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public EMSBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so the ViewHolder only
			// groups the view lookups for this one row.
			ViewHolder vh = new ViewHolder();
			View view = LayoutInflater.from(EMSActivity.this).inflate(R.layout.item_express_list, null);
			vh.img = (ImageView) view.findViewById(R.id.iv_item_express_dot);
			vh.tv_title = (TextView) view.findViewById(R.id.activity_ems_listview_tv_title);
			vh.tv_time = (TextView) view.findViewById(R.id.activity_ems_listview_tv_time);
			vh.view = view.findViewById(R.id.activity_ems_listview_v);
			
			EMSBean bean = getItem(position);
			vh.tv_title.setText(bean.getAcceptStation());
			vh.tv_time.setText(bean.getAcceptTime());

			// Only the last row gets the red dot and a hidden connector. For example, with 4
			// entries, position 3 is red with no connector, and positions 0 to 2 are normal with
			// the connector shown.
			if (position == list.size() - 1) {
				vh.img.setImageResource(R.drawable.dot_red_ems);
				vh.view.setVisibility(View.GONE);
			} else {
				vh.img.setImageResource(R.drawable.dot_normal_ems);
				vh.view.setVisibility(View.VISIBLE);

			}
			return view;
		}

		class ViewHolder {
			ImageView img;
			TextView tv_title, tv_time;
			View view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		}
	}
	
	public void loadData() {
		String url =	"http://www.shop.example//app/get_OrderDistributionTrack";
		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(string);
					int optInt = jsonObject.optInt("code", -1);
					if (optInt==0) {
						JSONObject orJsonObj = jsonObject.getJSONObject("result");
						if (orJsonObj!=null) {
						String LogNm = orJsonObj.optString("distribution_name");
						String LogisticCode = orJsonObj.optString("distribution_no");
						
						JSONObject optJSONObject = orJsonObj.getJSONObject("distribution_trace");
						if (optJSONObject!=null) {
							 // Rows appear in the order that keys() returns them. Each key becomes
							 // the time text and its value becomes the station text.
							 Iterator<String> keys = optJSONObject.keys();
							 while (keys.hasNext()) {
								String key = keys.next();
								EMSBean bean = new EMSBean();
								bean.setAcceptStation(optJSONObject.optString(key));
								bean.setAcceptTime(key);
								bean.setRemark("");
								list.add(bean );
							}
						}
						
						activity_ems_tv_title.setText(LogNm);
						// Only the tracking number gets a label prefix. The carrier name is shown
						// as received.
						activity_ems_tv_emsno.setText("物流单号："+LogisticCode);
						showList();
						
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
