/*
 * Picks one top-level product category and returns its name and id to the caller. onCreate binds
 * ClassifyAdapter to the list and fills classifyList through the static getData, which takes the
 * list and the adapter as arguments so it can serve another screen too. A tap returns RESULT_OK
 * with the tapped entry. Nothing in this class adds to chosen, so every row is drawn dark grey;
 * ShopClassifyActivity reuses the same list, adapter and colouring for multi-select.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.velnono.shengduoduo.bean.ClassifyBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择商品分类（编辑商品）：列出顶级分类，点一项返回 classify（名称）与 categoryid
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Protected so ShopClassifyActivity can map selected positions back to categories; indexes
	 * match list row positions.
	 */
	protected ArrayList<ClassifyBean> classifyList = new ArrayList<ClassifyBean>();
	/** 已选的位置（店铺分类多选时用） */
	protected ArrayList<Integer> chosen = new ArrayList<Integer>();
	protected ClassifyAdapter adapter = new ClassifyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.select_category);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		ListView lv_content = (ListView) findViewById(R.id.lv_category_content);
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(this);
		// classifyList is empty until the response arrives, so the list shows no rows to tap
		// before then.
		getData(this, classifyList, adapter);
	}

	/**
	 * 获取顶级分类，放进 classifyList 并刷新列表（分类页 ClassifyFragment 也用）
	 */
	public static void getData(Context context, final ArrayList<ClassifyBean> classifyList, final BaseAdapter adapter) {
		String url = "http://www.shop.example//app/get_TopCategoryList";
		HttpClientUtil.getInstance(context).post(context, url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject json = new JSONObject(new String(arg2));
					// Only code 0 replaces the contents; other codes and network failures leave
					// the caller's list untouched.
					if (json.optInt("code", -1) == 0) {
						JSONArray array = json.getJSONArray("result");
						// Clearing before refilling keeps a repeated call from duplicating
						// categories.
						classifyList.clear();
						for (int i = 0; i < array.length(); i++) {
							ClassifyBean bean = new ClassifyBean();
							// A missing id or name becomes an empty string through optString.
							bean.setId(array.getJSONObject(i).optString("id"));
							bean.setName(array.getJSONObject(i).optString("name"));
							classifyList.add(bean);
						}
						// Only the list passed in is changed, so the caller's adapter must be
						// bound to that same list instance for this refresh to show it.
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// position maps straight into classifyList because the adapter shows it in order.
		data.putExtra("classify", classifyList.get(position).getName());
		data.putExtra("categoryid", classifyList.get(position).getId());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		}
	}

	class ClassifyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classifyList.size();
		}

		@Override
		public Object getItem(int position) {
			return classifyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CategoryActivity.this).inflate(R.layout.item_classify_list, null);
			}
			// The colour is set on every bind, not only for chosen rows, so a recycled row that
			// was highlighted goes back to dark grey.
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_item_classify_name);
			tv_name.setText(classifyList.get(position).getName());
			// 已选的分类用主题色标出
			tv_name.setTextColor(chosen.contains(position) ? getResources().getColor(R.color.blue_theme) : Color.DKGRAY);
			return convertView;
		}
	}
}
