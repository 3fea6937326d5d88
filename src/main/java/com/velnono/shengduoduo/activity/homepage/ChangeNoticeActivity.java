/*
 * Shows two paged lists of goods price changes, both fetched from the same endpoint: "ASC" fills
 * the increase tab and "DESC" fills the drop tab. Each tab has its own list and page counter.
 * Pull-down resets the current tab's counter so page 1 is fetched again, and pull-up asks for the
 * next page. Each success handler parses rows into its tab's list (clearing it on page 1) and sets
 * the pull mode from totalpage. It binds that list to the shared adapter only while `type` still
 * selects that tab. onStart always switches back to the increase tab and reloads its first page.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.ChangeNoticeBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNoticeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_tab_increase, tv_tab_drop, tv_gindex;
	private LinearLayout ll_title;
	/**
	 * One adapter serves both tabs; showList swaps which list it reads instead of creating a
	 * second adapter.
	 */
	private NoticeListAdapter adapter;
	private ChiPullToRefreshListView lv_content;
	/**
	 * Rows from "ASC" requests, each tagged type "1". They are kept across tab switches, so
	 * clicking back to this tab rebinds them without a request unless the list is empty.
	 */
	private ArrayList<ChangeNoticeBean> increaseNoticeList = new ArrayList<ChangeNoticeBean>();
	/**
	 * Rows from "DESC" requests, each tagged type "2", cached the same way as the increase list.
	 */
	private ArrayList<ChangeNoticeBean> dropNoticeList = new ArrayList<ChangeNoticeBean>();
	/**
	 * Counts successful page loads, one counter per tab: page for the increase list, dropPage for
	 * the drop list. Each success handler advances its own.
	 */
	private int page, dropPage;
	// false: increase tab, true: drop tab
	private boolean type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_notice);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.change_notice);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_tab_increase = (TextView) findViewById(R.id.tv_change_notice_tab_increase);
		tv_tab_drop = (TextView) findViewById(R.id.tv_change_notice_tab_drop);
		ll_title = (LinearLayout) findViewById(R.id.ll_change_notice_title);
		tv_gindex= (TextView) findViewById(R.id.tv_change_notice_gindex);
		lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_change_notice_content);

		tv_tab_increase.setOnClickListener(this);
		tv_tab_drop.setOnClickListener(this);

		// The list view shows this layout whenever the bound adapter reports zero rows.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_message_empty_view, null);
		lv_content.setEmptyView(emptyView);
		// This first call creates the adapter around the still-empty increase list; every later
		// showList call only hands it a list.
		showList(increaseNoticeList);
		
		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Label with the current date and time in abbreviated form, shown as the
				// last-update text of the refresh header.
				String label = DateUtils.formatDateTime(ChangeNoticeActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting the selected tab's counter to 0 makes the request ask for page 1, and
				// makes the success handler clear the list before appending.
				if (type) {
					dropPage = 0;
					getDropData();
				} else {
					page = 0;
					getData();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ChangeNoticeActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The counter is left as is, so the request asks for counter + 1; after two loaded
				// pages it asks for page 3 and the rows are appended.
				if (type) {
					getDropData();
				} else {
					getData();
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
			// Runs on first show and again each time the screen returns to the foreground. It
			// resets only the increase side and selects that tab; dropPage and dropNoticeList keep
			// their values.
			page = 0;
			type = false;
			getData();
			tv_tab_increase.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_tab_drop.setBackgroundResource(R.color.white);
			tv_tab_increase.setTextColor(Color.parseColor("#FFFFFF"));
			tv_tab_drop.setTextColor(Color.parseColor("#888888"));
			// Column header text for the increase tab; the drop tab sets a different string at the
			// matching step of its click branch.
			tv_gindex.setText("\u6da8\u5e45");
	}

	// loads the increase list (ascending)
	private void getData() {
		// The request asks for the page after the ones already loaded.
		String url = "http://www.appserver.example//app/get_GIndex";
		RequestParams params = new RequestParams();
		params.put("type", "ASC");
		// With page at 0 this sends 1; with page at 2 it sends 3.
		params.put("page", page + 1);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing or non-numeric code becomes -1. Then nothing is parsed or
							// bound, and only the finally block runs.
							int code = jsonObject.optInt("code", -1);
							if (code == 0) {
								// The counter advances before the clear test, so a page-1 response
								// sees page == 1 and clears the old rows. A page-2 response sees 2
								// and appends.
								page++;
								if (page <= 1) {
									increaseNoticeList.clear();
								}
								JSONObject jobg = jsonObject
										.getJSONObject("result");
								if (jobg != null) {
									JSONArray jsoArr = jobg
											.getJSONArray("data");
									if (jsoArr != null) {
										for (int i = 0; i < jsoArr.length(); i++) {
											JSONObject jsob = jsoArr
													.getJSONObject(i);
											ChangeNoticeBean changeNoticeBean = new ChangeNoticeBean();
											changeNoticeBean.setGoodsName(jsob
													.optString("name"));
											changeNoticeBean.setPrice(jsob
													.optString("new_price"));
											// The adapter shows extent in the change column and
											// price as the current price, so "price" feeds the
											// change and "new_price" the current value.
											changeNoticeBean.setExtent(jsob
													.optString("price"));
											changeNoticeBean.setId(jsob
													.optString("gid"));
											// Type "1" makes the adapter prefix the change with
											// "+" and draw it in red.
											changeNoticeBean.setType("1");

											increaseNoticeList
													.add(changeNoticeBean);
										}
									}
									JSONObject jsop = jobg
											.getJSONObject("page");
									if (jsop != null) {
										int totalpage = jsop
												.getInt("totalpage");
										// After the last page (e.g. totalpage 3 and page now 3)
										// only pull-down stays enabled. Otherwise BOTH lets the
										// user pull up for the next page.
										if (totalpage <= page) {
											lv_content.onRefreshComplete();
											lv_content
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											lv_content
													.setMode(PullToRefreshBase.Mode.BOTH);
										}
									}
								}
								if (!type) {// 已切到跌幅栏时不显示迟到的涨幅列表
									showList(increaseNoticeList);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block runs after success, a non-zero code, or a parse
							// error, so the progress dialog and refresh indicator are dismissed on
							// every success callback.
							MyProgressDialog.dialogHide();
							lv_content.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Lists and counters are untouched on failure, so the next pull asks for
						// the same page again.
						MyProgressDialog.dialogHide();
						lv_content.onRefreshComplete();
					}
				});
	}

	private void showList(ArrayList<ChangeNoticeBean> noticeList) {
		// The header row with the column titles is hidden when the list is null or has no rows.
		if (noticeList != null && noticeList.size() > 0) {
			ll_title.setVisibility(View.VISIBLE);
		} else {
			ll_title.setVisibility(View.GONE);
		}

		if (adapter == null) {
			adapter = new NoticeListAdapter(noticeList);
			lv_content.setAdapter(adapter);
		} else {
			// Calls the adapter's own overload, which swaps in this list before redrawing.
			adapter.notifyDataSetChanged(noticeList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_notice_tab_increase:
			// Fetches only when this tab has no rows yet; otherwise the cached rows are rebound
			// and no request is made.
			if (increaseNoticeList.size() == 0) {
				getData();
			} else {
				showList(increaseNoticeList);
			}
			tv_tab_increase
					.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_tab_drop.setBackgroundResource(R.color.white);
			tv_tab_increase.setTextColor(Color.parseColor("#FFFFFF"));
			tv_tab_drop.setTextColor(Color.parseColor("#888888"));
			tv_gindex.setText("\u6da8\u5e45");
			// A response binds its own list only while its tab is still the one shown.
			type=false;

			break;

		case R.id.tv_change_notice_tab_drop:
			// Same rule as the increase tab: request only if the drop list is empty, else rebind
			// the cached rows.
			if (dropNoticeList.size() == 0) {
				getDropData();
			} else {
				showList(dropNoticeList);
			}
			tv_tab_increase.setBackgroundResource(R.color.white);
			tv_tab_drop.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_tab_increase.setTextColor(Color.parseColor("#888888"));
			tv_tab_drop.setTextColor(Color.parseColor("#FFFFFF"));
			tv_gindex.setText("\u8dcc\u5e45");
			// Setting type to true makes any late increase response skip binding, and lets drop
			// responses bind.
			type=true;

			break;

		case R.id.iv_layout_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	// loads the drop list (descending)
	private void getDropData() {
		// Same endpoint as getData; only the sort value and the counter differ.
		String url = "http://www.appserver.example//app/get_GIndex";
		RequestParams params = new RequestParams();
		params.put("type", "DESC");
		// Uses dropPage, so paging of this tab is independent of the increase tab.
		params.put("page", dropPage + 1);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code", -1);
							if (code == 0) {
								// Same order as the increase handler: advance first, so the page-1
								// response clears the drop list before appending.
								dropPage++;
								if (dropPage <= 1) {
									dropNoticeList.clear();
								}
								JSONObject jobg = jsonObject
										.getJSONObject("result");
								if (jobg != null) {
									JSONArray jsoArr = jobg
											.getJSONArray("data");
									if (jsoArr != null) {
										for (int i = 0; i < jsoArr.length(); i++) {
											JSONObject jsob = jsoArr
													.getJSONObject(i);
											ChangeNoticeBean changeNoticeBean = new ChangeNoticeBean();
											changeNoticeBean.setGoodsName(jsob
													.optString("name"));
											changeNoticeBean.setPrice(jsob
													.optString("new_price"));
											changeNoticeBean.setExtent(jsob
													.optString("price"));
											changeNoticeBean
													.setId(jsob
															.optString("gid"));
											// Type "2" makes the adapter show the change without a
											// "+" prefix and in green.
											changeNoticeBean.setType("2");

											dropNoticeList
													.add(changeNoticeBean);
										}
									}
									JSONObject jsop = jobg
											.getJSONObject("page");
									if (jsop != null) {
										int totalpage = jsop
												.getInt("totalpage");
										// Same end-of-pages rule as the increase tab, compared
										// against dropPage.
										if (totalpage <= dropPage) {
											lv_content.onRefreshComplete();
											lv_content
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											lv_content
													.setMode(PullToRefreshBase.Mode.BOTH);
										}
									}
								}
								// Binds only while the drop tab is selected, so a response
								// arriving after switching back does not replace the increase rows
								// on screen.
								if (type) {
									showList(dropNoticeList);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
							lv_content.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Failure leaves dropPage unchanged, so the same page is requested on the
						// next pull.
						MyProgressDialog.dialogHide();
						lv_content.onRefreshComplete();
					}
				});
	}

	/**
	 * Reads whatever list it was last given. It keeps the reference, not a copy, so rows appended
	 * by a success handler appear once notifyDataSetChanged runs.
	 */
	class NoticeListAdapter extends BaseAdapter {

		private ArrayList<ChangeNoticeBean> mNoticeList;

		public NoticeListAdapter(ArrayList<ChangeNoticeBean> noticeList) {
			mNoticeList = noticeList;
		}

		@Override
		public int getCount() {
			return mNoticeList.size();
		}

		@Override
		public ChangeNoticeBean getItem(int position) {
			return mNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; nothing relies on stable ids.
			return position;
		}

		/**
		 * Replaces the backing list, then calls the base notify so the list view re-queries count
		 * and rows.
		 */
		public void notifyDataSetChanged(ArrayList<ChangeNoticeBean> noticeList) {
			mNoticeList = noticeList;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their three text views in a ViewHolder stored as the tag, so the
			// lookups run only once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeNoticeActivity.this)
						.inflate(R.layout.item_change_notice_list, null);
				holder = new ViewHolder();
				holder.tv_goods_name = (TextView) convertView
						.findViewById(R.id.tv_item_change_notice_goods_name);
				holder.tv_current_price = (TextView) convertView
						.findViewById(R.id.tv_item_change_notice_current_price);
				holder.tv_increase_amount = (TextView) convertView
						.findViewById(R.id.tv_item_change_notice_increase_amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ChangeNoticeBean noticeBean = getItem(position);
			holder.tv_goods_name.setText(noticeBean.getGoodsName());
			// The current price is shown with a fixed unit suffix appended.
			holder.tv_current_price.setText(new StringBuilder(String.valueOf(noticeBean
					.getPrice())).append("\u5143").toString());
			// Type "1" rows (increase list) get a "+" prefix and red text. Every other type shows
			// the value as received in green.
			if ("1".equals(noticeBean.getType())) {
				holder.tv_increase_amount.setText("+" + noticeBean.getExtent()
						+ "\u5143");
				holder.tv_increase_amount.setTextColor(Color
						.parseColor("#F15846"));
			} else {
				holder.tv_increase_amount.setText(new StringBuilder(String.valueOf(noticeBean
						.getExtent())).append("\u5143").toString());
				holder.tv_increase_amount.setTextColor(Color
						.parseColor("#25B547"));
			}

			// The listener is reattached on each bind so a recycled row opens the goods for its
			// current position. It reads mNoticeList at click time and passes that row's id as the
			// "id" extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChangeNoticeActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("id",
							mNoticeList.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the name, current price and change views of one row.
		 */
		class ViewHolder {
			TextView tv_goods_name, tv_current_price, tv_increase_amount;
		}

	}
}
