/*
 * Switches fragments in one container in step with a RadioGroup: the radio child at position i
 * maps to fragments[i] and tags[i]. The constructor shows tab 0 at once and then listens for
 * checks. Each check finds the checked child's position, calls showTab, then the optional extra
 * listener. showTab detaches the current fragment and attaches or adds the new one in a single
 * transaction, then records currentTab.
 */
package com.velnono.shengduoduo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部导航切换：RadioGroup 选中哪个按钮，就在容器里显示对应位置的 Fragment。
 * 切走的 Fragment 只是 detach，切回时 attach，会重新走 onStart / onResume 刷新数据
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private List<String> tags;
	private int containerId;
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	/**
	 * -1 means no tab shown yet, so the first showTab has nothing to detach.
	 */
	private int currentTab = -1;

	private OnRadGroupExtraCheckedChangedListener extraListener;

	/** 切换后的额外回调（例如改变按钮文字颜色） */
	public interface OnRadGroupExtraCheckedChangedListener {
		void OnRadGroupExtraCheckedChanged(RadioGroup group, int checkedId, int position);
	}

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, List<String> tags,
			int containerId, RadioGroup radioGroup) {
		this.fragments = fragments;
		this.tags = tags;
		this.containerId = containerId;
		this.radioGroup = radioGroup;
		this.fragmentManager = activity.getSupportFragmentManager();
		// 默认显示第一个
		showTab(0);
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void setOnRadGroupExtraCheckedChangedListener(OnRadGroupExtraCheckedChangedListener listener) {
		this.extraListener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Positions past the end of either the radio children or the fragments are never matched,
		// so a radio button with no fragment does nothing; e.g. checking the third child calls
		// showTab(2).
		for (int i = 0; i < radioGroup.getChildCount() && i < fragments.size(); i++) {
			if (radioGroup.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (extraListener != null) {
					extraListener.OnRadGroupExtraCheckedChanged(group, checkedId, i);
				}
				break;
			}
		}
	}

	/** 显示指定位置的 Fragment */
	private void showTab(int index) {
		// Checking the tab already shown starts no transaction.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (currentTab >= 0) {
			ft.detach(fragments.get(currentTab));
		}
		Fragment fragment = fragments.get(index);
		// A fragment that was added once and later detached is re-attached instead of added again;
		// only a fragment never added is added, under its tag.
		if (fragment.isAdded() || fragment.isDetached()) {
			ft.attach(fragment);
		} else {
			ft.add(containerId, fragment, tags.get(index));
		}
		ft.commit();
		currentTab = index;
	}
}
