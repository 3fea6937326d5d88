/*
 * Shows the user's saved withdrawal bank cards in a list, plus one extra row at the end for adding
 * another card, and returns the tapped card to the caller. onResume calls getData, which posts the
 * stored user id, rebuilds cardList from the JSON result and then calls showList. Tapping a card
 * row marks only that card selected, posts it as the default, puts its fields in the result intent
 * and finishes. Tapping the extra row asks UserbankNum for the bound-card count before opening
 * BindCardActivity. cardList is shared by the click handler, the adapter and the network
 * callbacks.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.CardBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherCardActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lv_content;
	/**
	 * Backing data for the adapter. getData refills this list in place rather than replacing it,
	 * so the adapter always reads the current contents.
	 */
	private ArrayList<CardBean> cardList = new ArrayList<CardBean>();
	/**
	 * Created by showList the first time it runs, so the list has no adapter until the first
	 * successful load or click.
	 */
	private CardListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_card);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title))
				.setText(R.string.other_card);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		lv_content = (ListView) findViewById(R.id.lv_other_card_content);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below cardList.size() are cards. The position equal to the size is the
				// extra row the adapter appends, and it leads to the add-card flow instead.
				if (position < cardList.size()) {
					// Clearing every flag first keeps at most one card selected, so the green
					// marker moves to the tapped row rather than piling up.
					for (CardBean bean : cardList) {
						bean.setSelect(false);
					}
					CardBean cardBean = cardList.get(position);
					cardBean.setSelect(true);
					showList();
					setBankDefault(position);
					Intent intent = new Intent();
					intent.putExtra("id", cardBean.getId());
					intent.putExtra("holderName", cardBean.getHolderName());
					intent.putExtra("cardNumber", cardBean.getCardNumber());
					intent.putExtra("bankName", cardBean.getBankName());
					// The caller gets the card's id, holder name, number and bank name under these
					// keys, with RESULT_OK.
					setResult(RESULT_OK, intent);
					OtherCardActivity.this.finish();
				} else {
					UserbankNum();
				}
			}
		});
	}

	/*提现账号绑定数判断*/
	protected void UserbankNum() {

		// Asks the server how many cards the stored user has bound. The handler reads that count
		// from the string in the result field.
		String url = "http://api.example//app/get_UserBankNum";
		RequestParams params = new RequestParams();
		params.put("user_id",
				SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);

						try {
							JSONObject jo = new JSONObject(str);

							if (jo != null) {
								String result = jo.getString("result");
								int num = 0;
								try {
									// If result is not a number, the count stays 0 and the bind
									// screen opens anyway.
									num = Integer.parseInt(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Three or more bound cards shows the limit toast. For example, a
								// result of "2" opens BindCardActivity, and coming back later runs
								// onResume again, so the new card gets loaded.
								if (num >= 3) {
									Toast.makeText(OtherCardActivity.this, "超出绑定上限",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent(
											OtherCardActivity.this,
											BindCardActivity.class);
									OtherCardActivity.this
											.startActivity(intent);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A failed request shows nothing and leaves the screen unchanged.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	/*
	 * 设为默认账号：user_id（用户ID），id(银行账号id),default(是否为默认账号)
	 * */
	protected void setBankDefault(int position) {
		String url = "http://api.example//app/set_UserBankDefault";
		RequestParams params = new RequestParams();
		// position must index a real card; the click handler only calls this for positions below
		// cardList.size().
		params.put("id", cardList.get(position).getId());
		params.put("user_id",
				SharedPreUtils.getString("share_user_id"));
		// default is always sent as 1 here. The response is parsed, but nothing in it is used.
		params.put("default", 1);

		HttpClientUtil.getInstance(getApplicationContext()).post(
				getApplicationContext(), url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(str);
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
	

	/*提现账号银行列表信息*/
	private void getData() {

		String url = "http://api.example//app/get_UserBankList";
		RequestParams params = new RequestParams();
		params.put("user_id",
				SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params,

		new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				try {

					JSONObject obj = new JSONObject(str);
					// A missing or non-numeric code becomes -1, so only an explicit 0 replaces the
					// list. Any other code leaves the previously shown cards in place.
					int code = obj.optInt("code", -1);
					if (code == 0) {
						// The list is cleared before parsing. If a JSONException happens partway
						// through the array, only the cards parsed so far remain, and showList is
						// skipped.
						cardList.clear();
						JSONArray resultArray = obj.getJSONArray("result");
						if (resultArray != null) {
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject recordObj = resultArray
										.getJSONObject(i);
								CardBean cardBean = new CardBean();
								cardBean.setHolderName(recordObj.optString(
										"user_name", ""));
								cardBean.setCardNumber(recordObj.optString(
										"bank_no", ""));
								cardBean.setBankName(recordObj.optString(
										"bank_name", ""));
								// id has no explicit fallback; optString returns an empty string
								// when the key is missing.
								cardBean.setId(recordObj.optString("id"));
								String defaultStr = recordObj
										.optString("default");
								// Only the exact string "1" marks the server-side default, and
								// that card is the one shown as selected.
								cardBean.setSelect("1".equals(defaultStr));

								cardList.add(cardBean);
							}
						}
						showList();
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

	private void showList() {
		if (adapter == null) {
			adapter = new CardListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @描述：listview条目视图适配器
	 */
	class CardListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more than the number of cards, to make room for the add-card row at the end.
			return cardList.size() + 1;
		}

		@Override
		public CardBean getItem(int position) {
			if (position < cardList.size()) {
				return cardList.get(position);
			} else {
				// The extra row has no bean, so callers must check the position before using the
				// item.
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A fresh row is inflated only when there is no recycled view. Recycled rows reuse the
			// ViewHolder stored in their tag, which skips the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(OtherCardActivity.this)
						.inflate(R.layout.item_other_card_list, null);
				holder = new ViewHolder();

				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_item_other_card_name);
				holder.iv_select = (ImageView) convertView
						.findViewById(R.id.iv_item_other_card_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position < cardList.size()) {
				CardBean cardBean = getItem(position);
				String num = "";
				String str = cardBean.getCardNumber();
				// Only the last four digits are shown: "6222001234" gives "(1234)". A null number,
				// or one shorter than four characters, gives "()".
				if (str != null && str.length() >= 4) {
					num = str.substring(str.length() - 4);
				}
				holder.tv_name.setText(cardBean.getBankName() + " (" + num
						+ ")");

				if (cardBean.isSelect()) {
					holder.iv_select.setImageResource(R.drawable.select_green_s);
				} else {
					holder.iv_select.setImageResource(R.drawable.select_gray_s);
				}
			} else {
				// The extra row reuses the screen-title string and always shows the gray marker.
				holder.tv_name.setText(R.string.other_card);
				holder.iv_select.setImageResource(R.drawable.select_gray_s);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			ImageView iv_select;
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after coming back from BindCardActivity.
		getData();
	}
}
