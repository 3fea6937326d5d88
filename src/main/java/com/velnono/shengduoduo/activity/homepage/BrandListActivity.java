/*
 * Shows the brands of one brand category and opens the product list for a tapped brand. onCreate
 * reads the category id and title from the intent, binds BrandAdapter to the list and calls
 * getData once. getData requests every brand, keeps only those whose category_id matches, fills
 * brandList and refreshes the adapter. BrandAdapter reads brandList directly, so brandList is the
 * only shared state, and only the response callback changes it.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.velnono.shengduoduo.activity.classify.ProductListActivity;
import com.velnono.shengduoduo.bean.BrandBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌列表：一个品牌分类下的全部品牌，点击品牌进入该品牌的商品列表
 */
public class BrandListActivity extends BaseActivity implements View.OnClickListener {
	private String brandTypeId; // 品牌分类id
	private ArrayList<BrandBean> brandList = new ArrayList<BrandBean>();
	private BrandAdapter adapter = new BrandAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_list);
		// If the caller omitted this extra it is null; optString never returns null, so
		// TextUtils.equals then matches no brand and the list stays empty.
		brandTypeId = getIntent().getStringExtra("brandid");
		((TextView) findViewById(R.id.tv_layout_title)).setText(getIntent()
				.getStringExtra("brandname"));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		ListView lv_content = (ListView) findViewById(R.id.lv_brand_list_content);
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BrandListActivity.this,
						ProductListActivity.class);
				// position indexes brandList directly, which holds because the adapter shows
				// brandList's entries in order.
				intent.putExtra("brandId", brandList.get(position).getBrandId());
				startActivity(intent);
			}
		});
		getData();
	}

	/**
	 * 获取全部品牌，留下本分类的
	 */
	private void getData() {
		String url = "http://www.shop.example//app/get_BrandListByALL";
		HttpClientUtil.getInstance(this).post(this, url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							JSONObject json = new JSONObject(new String(arg2));
							// A missing or non-numeric code reads as -1, so only an explicit 0
							// counts as success; any other response leaves the list as it was.
							if (json.optInt("code", -1) == 0) {
								JSONArray array = json.getJSONArray("result");
								// The list is cleared only after a successful response, so
								// repeated loads never duplicate brands.
								brandList.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									// The server returns brands of every category, so this filter
									// selects one category; e.g. with brandTypeId "3", an entry
									// with category_id "5" is skipped and one with "3" is kept.
									if (!TextUtils.equals(brandTypeId,
											obj.optString("category_id"))) {
										continue;
									}
									BrandBean bean = new BrandBean();
									bean.setBrandId(obj.optString("id"));
									bean.setBrandName(obj.optString("name"));
									// The logo field holds a relative path, so the host prefix is
									// prepended to give Glide a full address.
									bean.setBrandLogo("http://www.shop.example/"
											+ obj.optString("logo"));
									brandList.add(bean);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Network and HTTP failures are ignored, so the screen just keeps whatever
					// list it already had.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		}
	}

	class BrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return brandList.size();
		}

		@Override
		public BrandBean getItem(int position) {
			return brandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated only when none is passed in, and the name and
			// logo are rebound on every call so a reused row never keeps the previous brand.
			if (convertView == null) {
				convertView = LayoutInflater.from(BrandListActivity.this)
						.inflate(R.layout.item_brand_all_list, null);
			}
			((TextView) convertView.findViewById(R.id.tv_item_brand_all_name))
					.setText(getItem(position).getBrandName());
			// Glide binds the load to this activity's lifecycle and replaces any pending load on
			// the reused ImageView.
			Glide.with(BrandListActivity.this)
					.load(getItem(position).getBrandLogo())
					.into((ImageView) convertView
							.findViewById(R.id.iv_item_brand_all_logo));
			return convertView;
		}
	}
}
