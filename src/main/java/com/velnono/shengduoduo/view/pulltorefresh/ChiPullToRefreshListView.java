/*
 * Plugs a ListView into the pull-to-refresh base. It supplies the list, tells the base when the
 * list is scrolled to its top or bottom, and forwards adapter, click and empty-view calls to the
 * list. Empty views go into the base's wrapper frame on top of the list, while the list itself
 * still decides when to show them.
 */
package com.velnono.shengduoduo.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView。内部列表带一个头部行，所以条目点击的position要减1。
 */
public class ChiPullToRefreshListView extends PullToRefreshBase<ListView> {

	public ChiPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		InternalListView listView = new InternalListView(context);
		// 头部行（不可点击），与列表内容一起滚动
		View header = new View(context);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The header has zero height and cannot be selected. Being a header row, it shifts adapter
		// positions by one, so the first data row is clicked as position 1.
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// With no rows laid out, as with an empty list, the list counts as being at both ends.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// Position 0 is the header row. Its top sitting at or below the top padding means nothing
		// is scrolled off above.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (listView.getChildCount() == 0) {
			return true;
		}
		View lastChild = listView.getChildAt(listView.getChildCount() - 1);
		// && binds before ||, so a missing adapter alone is enough. The adapter's count includes
		// the header: 10 data rows give 11, so the last visible position must reach 10.
		return adapter == null || listView.getLastVisiblePosition() >= adapter.getCount() - 1
				&& lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * 设置列表为空时显示的View，放在列表所在的位置
	 */
	public void setEmptyView(View newEmptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		View oldEmptyView = getRefreshableView().getEmptyView();
		if (oldEmptyView != null) {
			wrapper.removeView(oldEmptyView);
		}
		if (newEmptyView != null) {
			// A view can have only one parent, so it is detached from any old one before being
			// added to the wrapper.
			if (newEmptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) newEmptyView.getParent()).removeView(newEmptyView);
			}
			wrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
	}

	/**
	 * 内部列表：setEmptyView交给外层处理，外层再调用setEmptyViewInternal
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyView(View newEmptyView) {
			// Direct calls on the list are routed to the outer setEmptyView. That method calls
			// setEmptyViewInternal rather than setEmptyView, so the calls do not loop.
			ChiPullToRefreshListView.this.setEmptyView(newEmptyView);
		}

		@Override
		public void setEmptyViewInternal(View newEmptyView) {
			super.setEmptyView(newEmptyView);
		}
	}
}
