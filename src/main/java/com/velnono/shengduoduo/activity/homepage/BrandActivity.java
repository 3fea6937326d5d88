/*
 * Lists brand categories page by page in a pull-to-refresh list, each row showing a category name
 * and up to four brand logos. onResume and a pull down reset page to 0 and call getData; a pull up
 * calls it with the current page. getData posts page + 1, and on a successful reply it increments
 * page, clears the list for page 1, appends the parsed BrandTypeBean objects and picks the list
 * mode from the server's total page count. BrandListAdapter reads brandTypeList directly, so the
 * adapter and the network code share that list. Tapping "more" opens BrandListActivity; tapping a
 * logo first asks the server for shop ids and then opens OthersShopActivity.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.BrandBean;
import com.velnono.shengduoduo.bean.BrandTypeBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandActivity extends BaseActivity implements View.OnClickListener {

	private ChiPullToRefreshListView lv_content;
	private BrandListAdapter adapter;
	/**
	 * Backing data for BrandListAdapter. It is replaced when page 1 arrives and appended to for
	 * later pages.
	 */
	private ArrayList<BrandTypeBean> brandTypeList = new ArrayList<BrandTypeBean>();

	/**
	 * Number of pages loaded so far. The next request asks for page + 1, so 0 means nothing is
	 * loaded yet.
	 */
	private int page = 0;
	/**
	 * Index of the tapped logo slot (0 to 3), written just before getshopid is called with it.
	 */
	private int i;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads from page 1, which replaces the list.
		page = 0;
		// onResume also runs right after onCreate, so this call performs the initial load as well.
		getData();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.brand);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_brand_content);
		lv_content
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The pull-to-refresh header shows when the list was last updated, as an
						// abbreviated date and time.
						String label = DateUtils.formatDateTime(
								BrandActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Resetting to 0 makes getData request page 1, and the reply to page 1
						// clears the old rows.
						page = 0;

						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								BrandActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// page is left as is, so this requests the page after the last loaded one.
						// Pulling up is only offered while the mode is BOTH, that is, while more
						// pages remain.
						getData();
					}
				});
	}

	/**
	 * 获取品牌列表
	 */
	private void getData() {
		// During a first-page load, pulling is switched off so that a second pull cannot start a
		// parallel reload. The finally block and onFailure turn pulling from the top back on if it
		// is still off.
		if (page == 0) {
			lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		lv_content.setRefreshing();
		String url = "http://www.shop.example//app/get_SellerBrandList";
		RequestParams params = new RequestParams();
		// The server counts pages from 1, while page counts finished loads; for example, page 2
		// requests page 3.
		params.put("page", page + 1);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responseText = new String(responseBody);
						JSONObject info;
						JSONObject result;
						try {
							info = new JSONObject(responseText);
							// A missing code reads as -1, so only an explicit 0 counts as success.
							// Other codes leave page and the list unchanged and skip showList.
							int code = info.optInt("code", -1);
							if (code == 0) {
								// page is incremented before parsing, so a JSONException further
								// on still counts this page as loaded and keeps any rows already
								// appended.
								page++;

								// only the first page replaces the list, later pages are appended
								if (page == 1) {
									brandTypeList.clear();
								}
								result = info.getJSONObject("result");
								if (result != null) {

									JSONArray data = result.getJSONArray("data");
									if (data != null) {
										for (int i = 0; i < data.length(); i++) {
											JSONObject brandTypeObj = data
													.getJSONObject(i);
											BrandTypeBean brandTypeBean = new BrandTypeBean();
											brandTypeBean.setId(brandTypeObj
													.optString("id"));
											brandTypeBean.setName(brandTypeObj
													.optString("name"));
											brandTypeBean
													.setGoodsCategoryId(brandTypeObj
															.optString("goods_category_id"));
											ArrayList<BrandBean> brandList = new ArrayList<BrandBean>();
											// getJSONArray throws when a category has no
											// "brand_list", which ends the parse at that category.
											JSONArray brandArray = brandTypeObj
													.getJSONArray("brand_list");
											for (int j = 0; j < brandArray
													.length(); j++) {
												JSONObject brandObj = brandArray
														.getJSONObject(j);
												BrandBean brandBean = new BrandBean();
												brandBean
														.setBrandId(brandObj
																.optString("brand_id"));
												brandBean.setBrandName(brandObj
														.optString("brand_name"));
												// The reply gives a relative logo path, which is
												// prefixed with the site root to form a loadable
												// URL.
												brandBean
														.setBrandLogo("http://www.shop.example/"
																+ brandObj
																		.optString("brand_logo"));
												brandList.add(brandBean);
											}
											brandTypeBean
													.setBrandList(brandList);
											brandTypeList.add(brandTypeBean);
										}
									}

									JSONObject pageObject = result
											.getJSONObject("page");
									if (pageObject != null) {
										int totalpage = pageObject
												.getInt("totalpage");

										// With totalpage 3, page is 1 after the first reply, so
										// the mode becomes BOTH and pulling up loads more. After
										// the third reply, page is 3 and only pulling from the
										// start remains.
										if (totalpage <= page) {
											lv_content.onRefreshComplete();
											lv_content
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											lv_content.setMode(PullToRefreshBase.Mode.BOTH);
										}
									}
								}
								// Runs after every successful reply; the first call creates and
								// attaches the adapter.
								showList();
							}
						} catch (JSONException e1) {

							e1.printStackTrace();
						} finally {
							// Runs for success, non-zero codes and parse errors alike, so the
							// refresh indicator always stops.
							MyProgressDialog.dialogHide();
							lv_content.onRefreshComplete();
							if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 第一页没加载成功时仍可下拉重试
								lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyProgressDialog.dialogHide();
						lv_content.onRefreshComplete();
						if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 第一页没加载成功时仍可下拉重试
							lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				});
	}

	/**
	 * Creates the adapter once. Later calls only notify it, because it reads brandTypeList
	 * directly.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new BrandListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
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

	class BrandListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return brandTypeList.size();
		}

		@Override
		public BrandTypeBean getItem(int position) {
			return brandTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(BrandActivity.this).inflate(
						R.layout.item_brand_list, null);
				holder = new ViewHolder();
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_item_brand_type);
				holder.tv_more = (TextView) convertView
						.findViewById(R.id.tv_item_brand_more);
				holder.iv_brand1 = (ImageView) convertView
						.findViewById(R.id.iv_item_brand_brand1);
				holder.iv_brand2 = (ImageView) convertView
						.findViewById(R.id.iv_item_brand_brand2);
				holder.iv_brand3 = (ImageView) convertView
						.findViewById(R.id.iv_item_brand_brand3);
				holder.iv_brand4 = (ImageView) convertView
						.findViewById(R.id.iv_item_brand_brand4);
				holder.tv_brand1 = (TextView) convertView
						.findViewById(R.id.tv_item_brand_brand1);
				holder.tv_brand2 = (TextView) convertView
						.findViewById(R.id.tv_item_brand_brand2);
				holder.tv_brand3 = (TextView) convertView
						.findViewById(R.id.tv_item_brand_brand3);
				holder.tv_brand4 = (TextView) convertView
						.findViewById(R.id.tv_item_brand_brand4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BrandTypeBean brandTypeBean = getItem(position);

			holder.tv_type.setText(brandTypeBean.getName());

			// A recycled row may still show a previous category's brands, so all four slots are
			// cleared before the existing ones are filled in. Hidden slots are INVISIBLE rather
			// than GONE, so the row layout keeps its spacing.
			holder.iv_brand1.setVisibility(View.INVISIBLE);
			holder.iv_brand2.setVisibility(View.INVISIBLE);
			holder.iv_brand3.setVisibility(View.INVISIBLE);
			holder.iv_brand4.setVisibility(View.INVISIBLE);

			holder.tv_brand1.setText("");
			holder.tv_brand2.setText("");
			holder.tv_brand3.setText("");
			holder.tv_brand4.setText("");

			// Each check fills one slot only when the category has that many brands. For example,
			// two brands fill slots 1 and 2 and leave 3 and 4 hidden, and brands beyond the fourth
			// are not shown.
			if (brandTypeBean.getBrandList().size() > 0) {
				holder.iv_brand1.setVisibility(View.VISIBLE);
				holder.tv_brand1.setText(brandTypeBean.getBrandList().get(0)
						.getBrandName());
				Glide.with(BrandActivity.this)
						.load(brandTypeBean.getBrandList().get(0)
								.getBrandLogo()).into(holder.iv_brand1);
			}
			if (brandTypeBean.getBrandList().size() > 1) {
				holder.iv_brand2.setVisibility(View.VISIBLE);
				holder.tv_brand2.setText(brandTypeBean.getBrandList().get(1)
						.getBrandName());
				Glide.with(BrandActivity.this)
						.load(brandTypeBean.getBrandList().get(1)
								.getBrandLogo()).into(holder.iv_brand2);
			}
			if (brandTypeBean.getBrandList().size() > 2) {
				holder.iv_brand3.setVisibility(View.VISIBLE);
				holder.tv_brand3.setText(brandTypeBean.getBrandList().get(2)
						.getBrandName());
				Glide.with(BrandActivity.this)
						.load(brandTypeBean.getBrandList().get(2)
								.getBrandLogo()).into(holder.iv_brand3);
			}
			if (brandTypeBean.getBrandList().size() > 3) {
				holder.iv_brand4.setVisibility(View.VISIBLE);
				holder.tv_brand4.setText(brandTypeBean.getBrandList().get(3)
						.getBrandName());
				Glide.with(BrandActivity.this)
						.load(brandTypeBean.getBrandList().get(3)
								.getBrandLogo()).into(holder.iv_brand4);
			}

			// A new listener is made on each bind and captures this row's brandTypeBean, so a
			// recycled view acts on the category it currently shows.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					switch (v.getId()) {
					case R.id.tv_item_brand_more:
						intent = new Intent(BrandActivity.this,
								BrandListActivity.class);
						intent.putExtra("brandid", brandTypeBean.getId());
						intent.putExtra("brandname", brandTypeBean.getName());
						startActivity(intent);
						break;
					case R.id.iv_item_brand_brand1:
						i = 0;
						getshopid(i, brandTypeBean);
						break;
					case R.id.iv_item_brand_brand2:
						i = 1;
						getshopid(i, brandTypeBean);
						break;
					case R.id.iv_item_brand_brand3:
						i = 2;
						getshopid(i, brandTypeBean);
						break;
					case R.id.iv_item_brand_brand4:
						i = 3;
						getshopid(i, brandTypeBean);
						break;
					}
				}
			};
			holder.tv_more.setOnClickListener(clickListener);
			holder.iv_brand1.setOnClickListener(clickListener);
			holder.iv_brand2.setOnClickListener(clickListener);
			holder.iv_brand3.setOnClickListener(clickListener);
			holder.iv_brand4.setOnClickListener(clickListener);
			return convertView;
		}

		/**
		 * Looks up the shops of brand i in the given category and opens OthersShopActivity with
		 * them. i is a slot index that the adapter only makes visible when the category has that
		 * many brands.
		 */
		protected void getshopid(final int i ,final BrandTypeBean brandTypeBean) {
			
			String url = "http://www.shop.example//app/get_SellerIDByBrandID";
			RequestParams params = new RequestParams();
			params.put("brand_id",  brandTypeBean.getBrandList().get(i).getBrandId());
			
			HttpClientUtil.getInstance(BrandActivity.this).post(BrandActivity.this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String responseText = new String(responseBody);
							JSONObject info;
							
							try {
								info = new JSONObject(responseText);
								int code = info.optInt("code", -1);
								if (code == 0) {
									// optString returns the result as text whatever its JSON type.
									// It is passed on unparsed as the "shopids" extra, together
									// with the brand id and isBrand set to 1.
									String result = info.optString("result");
									Intent intent = new Intent(BrandActivity.this, OthersShopActivity.class);
									intent.putExtra("shopids", result);
									intent.putExtra("brand_id", brandTypeBean.getBrandList().get(i).getBrandId());
									intent.putExtra("isBrand", 1);
									startActivity(intent);
								}else{
									// Any non-zero code, including a missing one read as -1, only
									// shows a toast and stays on this page.
									Toast.makeText(BrandActivity.this, "未获取品牌数据", Toast.LENGTH_SHORT).show();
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
		 * Caches the ten child views of a row, so findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder {
			TextView tv_type, tv_more;
			TextView tv_brand1, tv_brand2, tv_brand3, tv_brand4;
			ImageView iv_brand1, iv_brand2, iv_brand3, iv_brand4;
		}
	}
}
