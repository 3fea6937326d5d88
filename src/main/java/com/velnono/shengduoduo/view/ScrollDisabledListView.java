/*
 * A list view that drops all move events so it never scrolls. It remembers the item under
 * ACTION_DOWN in mPosition. An up or cancel that ends over another item only un-presses the view
 * instead of reaching the superclass.
 */
package com.velnono.shengduoduo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollDisabledListView extends MyListView {
	
	private int mPosition;

	public ScrollDisabledListView(Context context) {
		super(context);
	}
	
	public ScrollDisabledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchTouchEvent = true;
		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mPosition = pointToPosition((int) ev.getX(),(int) ev.getY());
				dispatchTouchEvent = super.dispatchTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// move events are swallowed so the view never scrolls
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				int pointToPosition = pointToPosition((int) ev.getX(),
						(int) ev.getY());
				// Ending on a different position, including none, cancels the tap.
				if (pointToPosition != mPosition) {
					setPressed(false);
					invalidate();
					return dispatchTouchEvent;
				}

				// Runs the superclass handling, but the method still returns true.
				super.dispatchTouchEvent(ev);
				break;
			default:
				dispatchTouchEvent = super.dispatchTouchEvent(ev);
				break;
		}
		return dispatchTouchEvent;
	}
}
