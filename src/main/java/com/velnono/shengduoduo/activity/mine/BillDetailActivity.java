/*
 * Lists the current user's account changes, one row per bill. onCreate binds BillListAdapter to
 * the list and calls getData once. getData posts the stored user id, copies each entry of result
 * into billList unchanged, refreshes the adapter and shows the empty-state text only when nothing
 * came back. The adapter reads fields straight from those JSONObjects each time a row is drawn.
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
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单明细：充值、余额支付、提现等每一笔账户变动
 */
public class BillDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Raw server objects are kept instead of beans; the adapter reads type, amount, note, time and
	 * balance with optString, so a missing field shows as an empty string.
	 */
	private ArrayList<JSONObject> billList = new ArrayList<JSONObject>();
	private BillListAdapter adapter = new BillListAdapter();
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);

		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.bill_detail);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_empty = (TextView) findViewById(R.id.tv_bill_detail_empty);
		((ListView) findViewById(R.id.lv_bill_detail_content)).setAdapter(adapter);

		getData();
	}

	/** 账单列表，新的在前 */
	private void getData() {
		String url = "http://www.app-server.example//app/get_UserBillList";
		RequestParams params = new RequestParams();
		// The user id is the value saved under share_user_id; which bills are returned depends
		// only on that id.
		params.put("user_id", SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					// A missing code reads as -1, so any response other than an explicit 0 leaves
					// the list and the empty-state view unchanged.
					if (object.optInt("code", -1) == 0) {
						JSONArray result = object.getJSONArray("result");
						// The list is cleared before refilling, so a repeated load replaces the
						// bills instead of appending them.
						billList.clear();
						for (int i = 0; i < result.length(); i++) {
							billList.add(result.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
						// Visibility is set only here, after a successful response, so a failed
						// request leaves the empty text in whatever state the layout gave it.
						tv_empty.setVisibility(billList.isEmpty() ? View.VISIBLE : View.GONE);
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

	class BillListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return billList.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return billList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BillDetailActivity.this).inflate(R.layout.item_bill_list, null);
			}
			// All four views are rebound on every call so a recycled row never keeps the previous
			// bill; time and balance share one view, the balance following two spaces and a fixed
			// label.
			JSONObject bill = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_item_bill_type)).setText(bill.optString("type"));
			((TextView) convertView.findViewById(R.id.tv_item_bill_amount)).setText(bill.optString("amount"));
			((TextView) convertView.findViewById(R.id.tv_item_bill_note)).setText(bill.optString("note"));
			((TextView) convertView.findViewById(R.id.tv_item_bill_time)).setText(
					bill.optString("time") + "  余额" + bill.optString("balance"));
			return convertView;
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
}
