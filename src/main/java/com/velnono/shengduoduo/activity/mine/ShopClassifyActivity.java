/*
 * Turns the single-choice category picker into a multi-select of up to three categories. It reuses
 * the inherited list, adapter and chosen positions, and adds a complete button that returns
 * parallel id and name lists.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;

import java.util.ArrayList;

/**
 * 选择店铺分类（店铺设置）：最多选三个，点"完成"返回 categoryid 与 categoryname 两个列表
 */
public class ShopClassifyActivity extends CategoryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.shop_category);
		TextView tv_complete = (TextView) findViewById(R.id.tv_layout_title_right);
		tv_complete.setText(R.string.complete);
		tv_complete.setVisibility(View.VISIBLE);
		tv_complete.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a chosen row unselects it; a fourth pick is refused, e.g. with positions 0, 2
		// and 5 chosen, tapping 1 only shows a toast.
		if (chosen.contains(position)) {
			// Integer.valueOf forces remove(Object), which drops the matching value; remove(int)
			// would drop by index instead.
			chosen.remove(Integer.valueOf(position));
		} else if (chosen.size() >= 3) {
			Toast.makeText(this, "最多选择三个分类", Toast.LENGTH_SHORT).show();
		} else {
			chosen.add(position);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Other clicks, such as the back arrow, go to the parent handler.
		if (v.getId() != R.id.tv_layout_title_right) {
			super.onClick(v);
		} else if (chosen.isEmpty()) {
			Toast.makeText(this, "请选择店铺分类", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			// The results follow the order in which rows were picked, not list order, and ids and
			// names stay index-aligned.
			for (int position : chosen) {
				ids.add(classifyList.get(position).getId());
				names.add(classifyList.get(position).getName());
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("categoryid", ids);
			data.putStringArrayListExtra("categoryname", names);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
