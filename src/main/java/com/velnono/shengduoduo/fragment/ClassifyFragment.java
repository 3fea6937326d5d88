/*
 * Shows the top-level categories in a ListView and opens ProductListActivity for the one tapped.
 * classifyList is shared state: the adapter reads it for every row, the click listener indexes it
 * by position, and CategoryActivity.getData receives the same list and adapter in order to load
 * it. The view is built once and reused, so the load runs only on the first onCreateView.
 */
package com.velnono.shengduoduo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.classify.ProductListActivity;
import com.velnono.shengduoduo.activity.mine.CategoryActivity;
import com.velnono.shengduoduo.bean.ClassifyBean;

import java.util.ArrayList;

/**
 * 分类：列出顶级分类，点击进入该分类的商品列表
 */
public class ClassifyFragment extends Fragment {
	private Activity mActivity;
	private View rootView;
	private ListView lv_content; // 分类列表
	private ClassifyAdapter adapter;
	private ArrayList<ClassifyBean> classifyList = new ArrayList<ClassifyBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps rootView across calls, so inflation, listener setup and the data request happen
		// only once for each fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_classify, null);
			mActivity = getActivity();
			((TextView) rootView.findViewById(R.id.tv_layout_title))
					.setText(R.string.classify);
			lv_content = (ListView) rootView
					.findViewById(R.id.lv_fragment_classify_content);
			adapter = new ClassifyAdapter();
			lv_content.setAdapter(adapter);
			lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mActivity, ProductListActivity.class);
					// Passes the tapped category's id under the key "ParentID". position maps
					// straight into classifyList because the adapter shows that list in order,
					// with no header rows.
					intent.putExtra("ParentID", classifyList.get(position).getId());
					startActivity(intent);
				}
			});
			// The adapter reads classifyList directly, so rows appear only after that list is
			// filled and the adapter is notified.
			CategoryActivity.getData(mActivity, classifyList, adapter);
		}
		return rootView;
	}

	private class ClassifyAdapter extends BaseAdapter {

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
			// A recycled row is reused as it is, and only its name text is reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_classify_list, null);
			}
			((TextView) convertView.findViewById(R.id.tv_item_classify_name))
					.setText(classifyList.get(position).getName());
			return convertView;
		}
	}
}
