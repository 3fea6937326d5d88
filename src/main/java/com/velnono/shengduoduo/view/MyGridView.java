/*
 * A GridView that measures itself to the full height of all its cells, so it can sit inside a
 * ScrollView without scrolling on its own.
 */
package com.velnono.shengduoduo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全高度的GridView：嵌在ScrollView里时把所有格子一次量出来，自身不再滚动。
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The size is shifted right by two because a MeasureSpec keeps its mode in the top two bits.
	 * AT_MOST lets the grid report its whole content height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给到最大，让内容全部展开
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
