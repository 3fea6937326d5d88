package com.velnono.shengduoduo.view.pulltorefresh;

import android.view.View;

/**
 * Interface that allows PullToRefreshListView to 'borrow' the ListView's Empty
 * View functionality
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the ListView's setEmptyView() method to set the Empty View
	 */
	public void setEmptyView(View newEmptyView);

	/**
	 * Calls the ListView/GridView's internal setEmptyView() method to set the
	 * Empty View.
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
