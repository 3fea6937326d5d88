/*
 * Stacks a header label, a framed refreshable view and a footer label vertically, and turns a pull
 * at the content's edge into a refresh request. onInterceptTouchEvent watches the child's gestures
 * and takes over once a move passes the touch slop toward an allowed edge that the subclass
 * reports as reached. onTouchEvent then tracks the distance; on a release past the threshold it
 * calls startRefreshing, which notifies OnRefreshListener2. While mRefreshing is set, every touch
 * passes through until the caller calls onRefreshComplete. Label changes go through one proxy that
 * updates header and footer together.
 */
package com.velnono.shengduoduo.view.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载控件的基类：上面是头部提示，中间是可刷新的View，下面是底部提示。
 * 内容在顶部时向下拉超过阈值松手，回调onPullDownToRefresh；在底部时向上拉，回调onPullUpToRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 允许的拉动方向
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/**
	 * 下拉刷新、上拉加载的回调
	 */
	public static interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// 松手触发刷新的最小拉动距离（dp）
	private static final int PULL_THRESHOLD_DP = 60;

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * By default only pulling down from the top is allowed.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	/**
	 * Set by startRefreshing and cleared by onRefreshComplete; while it is true both touch
	 * handlers return false at once.
	 */
	private boolean mRefreshing;

	private int mTouchSlop;
	private int mPullThreshold;
	/**
	 * Y position of the last ACTION_DOWN, from which each move's offset is measured.
	 */
	private float mInitialY;
	/**
	 * Positive in the pull direction. If the finger moves back past the starting point, it goes
	 * negative and the pull label shows.
	 */
	private float mPullDistance;
	private boolean mBeingDragged;
	/**
	 * Fixed when a drag starts: true for a downward pull at the top, false for an upward pull at
	 * the bottom.
	 */
	private boolean mPullingDown;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels: at density 3.0 the threshold is 180px.
		mPullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		mHeaderLayout = new LoadingLayout(context, "下拉刷新");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多");
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// super.addView skips the override below; for a ScrollView, that override would put these
		// rows inside the scrolled content.
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the wrapper take all the space left between the header and
		// the footer.
		super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 子类创建可刷新的View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 内容是否已在顶部（可以下拉）
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 内容是否已在底部（可以上拉）
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * 布局文件里写在控件内部的子View放进可刷新的View里（ScrollView的情况）
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// An AdapterView gets its children from an adapter and refuses addView, so for lists the
		// child stays on this layout itself.
		if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	/**
	 * 包着可刷新View的容器，空数据提示放在这里
	 */
	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 代码里触发刷新：显示刷新状态并回调onPullDownToRefresh（已在刷新时或 DISABLED 时不触发）
	 */
	public void setRefreshing() {
		// Always signals a pull-down refresh, whatever the mode, unless the mode is DISABLED.
		if (!mRefreshing && mMode != Mode.DISABLED) {
			startRefreshing(true);
		}
	}

	/**
	 * 数据加载完成，恢复原状
	 */
	public void onRefreshComplete() {
		// Hides both labels and clears the flags, so the next edge pull is handled again. Mode and
		// listener are untouched.
		mRefreshing = false;
		mBeingDragged = false;
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
	}

	private void startRefreshing(boolean pullDown) {
		mRefreshing = true;
		// The label on the opposite side is hidden, so only one label shows the refreshing text.
		LoadingLayout layout = pullDown ? mHeaderLayout : mFooterLayout;
		(pullDown ? mFooterLayout : mHeaderLayout).setVisibility(View.GONE);
		layout.showState(LoadingLayout.STATE_REFRESHING);
		// With no listener set, the control stays in the refreshing state until onRefreshComplete
		// is called.
		if (mOnRefreshListener != null) {
			if (pullDown) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private boolean canPullStart() {
		return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
	}

	private boolean canPullEnd() {
		return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
	}

	/**
	 * 根据手指位置判断是否开始拉动，拉动中更新提示文字
	 */
	private void onPullMove(float y) {
		float dy = y - mInitialY;
		// The direction is chosen once, from the first move beyond the slop. A move toward an edge
		// that is not reached or not allowed starts no drag, and later moves are checked again.
		if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && canPullStart() && isReadyForPullStart()) {
				mBeingDragged = true;
				mPullingDown = true;
			} else if (dy < 0 && canPullEnd() && isReadyForPullEnd()) {
				mBeingDragged = true;
				mPullingDown = false;
			}
		}
		if (mBeingDragged) {
			// Example with a 180px threshold: a 200px downward drag shows the release label, and a
			// 150px drag shows the pull label.
			mPullDistance = mPullingDown ? dy : -dy;
			LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
			layout.showState(mPullDistance >= mPullThreshold ? LoadingLayout.STATE_RELEASE
					: LoadingLayout.STATE_PULL);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing, the child receives every touch.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts from a clean state.
				mInitialY = ev.getY();
				mPullDistance = 0;
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				onPullMove(ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		// Returning true takes the gesture away from the child, and its remaining events go to
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 子View没接住按下事件时由这里接，内容在顶部或底部才接
				mInitialY = ev.getY();
				mPullDistance = 0;
				mBeingDragged = false;
				// Claims the gesture only when the content is at an edge it may be pulled from.
				// Otherwise the touch passes on.
				return (canPullStart() && isReadyForPullStart()) || (canPullEnd() && isReadyForPullEnd());
			case MotionEvent.ACTION_MOVE:
				onPullMove(ev.getY());
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a drag that this view started ends in a refresh or a reset; any other up or
				// cancel is not consumed.
				if (mBeingDragged) {
					mBeingDragged = false;
					// A cancel never refreshes. An up short of the threshold hides the label
					// through onRefreshComplete.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mPullThreshold) {
						startRefreshing(mPullingDown);
					} else {
						onRefreshComplete();
					}
					return true;
				}
				return false;
		}
		return false;
	}

	/**
	 * 头部、底部都改的提示代理
	 */
	private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {

		// The header and footer are read when these methods are called, which is always after the
		// constructor has built them.
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mHeaderLayout.setLastUpdatedLabel(label);
			mFooterLayout.setLastUpdatedLabel(label);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mHeaderLayout.setLoadingDrawable(drawable);
			mFooterLayout.setLoadingDrawable(drawable);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mHeaderLayout.setPullLabel(pullLabel);
			mFooterLayout.setPullLabel(pullLabel);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mHeaderLayout.setRefreshingLabel(refreshingLabel);
			mFooterLayout.setRefreshingLabel(refreshingLabel);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mHeaderLayout.setReleaseLabel(releaseLabel);
			mFooterLayout.setReleaseLabel(releaseLabel);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mHeaderLayout.setTextTypeface(tf);
			mFooterLayout.setTextTypeface(tf);
		}
	};

	/**
	 * 头部/底部的提示文字：拉动中、松开刷新、正在刷新，下面一行是最后更新时间
	 */
	static class LoadingLayout extends TextView implements ILoadingLayout {

		/**
		 * Chooses which of the three labels showState uses; mState starts at STATE_PULL.
		 */
		static final int STATE_PULL = 0;
		static final int STATE_RELEASE = 1;
		static final int STATE_REFRESHING = 2;

		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel = "松开刷新";
		private CharSequence mRefreshingLabel = "正在加载...";
		private CharSequence mLastUpdatedLabel;
		private int mState;

		LoadingLayout(Context context, CharSequence pullLabel) {
			super(context);
			mPullLabel = pullLabel;
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			setGravity(Gravity.CENTER);
			// Starts hidden; only showState makes it visible.
			setVisibility(View.GONE);
		}

		void showState(int state) {
			mState = state;
			// Any state other than PULL or RELEASE shows the refreshing label.
			CharSequence label = state == STATE_PULL ? mPullLabel
					: state == STATE_RELEASE ? mReleaseLabel : mRefreshingLabel;
			if (mLastUpdatedLabel != null) {
				// The last-updated text goes on a second line below the state label.
				setText(label + "\n最后更新：" + mLastUpdatedLabel);
			} else {
				setText(label);
			}
			setVisibility(View.VISIBLE);
		}

		private void refresh() {
			// The setters only rewrite text that is already visible, so changing a label never
			// makes a hidden header appear.
			if (getVisibility() == View.VISIBLE) {
				showState(mState);
			}
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			refresh();
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			// The drawable goes to the left of the text, sized to its intrinsic bounds.
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
			refresh();
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
			refresh();
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
			refresh();
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			setTypeface(tf);
		}
	}
}
