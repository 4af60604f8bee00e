// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library, a fork of
// Android-PullToRefresh), which no registry serves. Written from the app's callers: a vertical
// LinearLayout holding a header, the refreshable view and a footer. Pulling at the top (or bottom)
// edge and releasing past the threshold starts a refresh and calls the listener; setRefreshing()
// only shows the header. No resources.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeaderLayout;
	private final TextView mFooterLayout;
	private final int mTouchSlop;
	private final int mReleaseDistance;

	// The layouts set no ptrMode attribute; the callers that want only pull-down say so with
	// setMode(PULL_FROM_START), so a plain list pulls both ways (down refreshes, up loads more).
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mScrollingWhileRefreshingEnabled;
	private boolean mRefreshing;

	private float mDownY;
	private float mPullDistance;
	// 0: no pull, 1: pulling from the start (down), -1: pulling from the end (up)
	private int mPullDirection;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Padding and list attributes from XML go to the refreshable view, which gets the attrs.
		setPadding(0, 0, 0, 0);
		float density = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mReleaseDistance = (int) (64 * density);

		mHeaderLayout = createLoadingLayout(context, density);
		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view read android:id from the same attrs; only the outer view keeps it.
		if (mRefreshableView.getId() == getId()) {
			mRefreshableView.setId(View.NO_ID);
		}
		mFooterLayout = createLoadingLayout(context, density);

		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds the inner view; attrs are the ones given to this view in XML.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView createLoadingLayout(Context context, float density) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (16 * density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextColor(0xFF888888);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/**
	 * Views declared inside this view in XML go into the refreshable view (a ScrollView takes its
	 * content this way).
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			if (!mRefreshing) {
				resetLayouts();
			}
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Shows the refreshing header. Calls no listener; does nothing while a refresh is showing.
	 */
	public final void setRefreshing() {
		if (!mRefreshing) {
			mRefreshing = true;
			mPullDirection = 0;
			if (mMode.permitsPullFromStart()) {
				showLoading(mHeaderLayout, "正在刷新...");
			} else if (mMode.permitsPullFromEnd()) {
				showLoading(mFooterLayout, "正在加载...");
			}
		}
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			resetLayouts();
		}
	}

	public void setHeaderLayoutBackground(Drawable drawable) {
		mHeaderLayout.setBackground(drawable);
	}

	public void setFooterLayoutBackground(Drawable drawable) {
		mFooterLayout.setBackground(drawable);
	}

	/**
	 * Test hook (not in the original library): the same as a pull down released past the
	 * threshold.
	 */
	public final void simulatePullFromStart() {
		if (!mRefreshing && mMode.permitsPullFromStart()) {
			startRefresh(1);
		}
	}

	/**
	 * Test hook (not in the original library): the same as a pull up released past the threshold.
	 */
	public final void simulatePullFromEnd() {
		if (!mRefreshing && mMode.permitsPullFromEnd()) {
			startRefresh(-1);
		}
	}

	private void startRefresh(int direction) {
		mRefreshing = true;
		if (direction > 0) {
			showLoading(mHeaderLayout, "正在刷新...");
			mFooterLayout.setVisibility(View.GONE);
		} else {
			showLoading(mFooterLayout, "正在加载...");
			mHeaderLayout.setVisibility(View.GONE);
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (direction > 0) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void showLoading(TextView layout, String text) {
		layout.setText(text);
		layout.setVisibility(View.VISIBLE);
	}

	private void resetLayouts() {
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
	}

	private boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	private boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		if (mRefreshing) {
			// Touches go to the refreshable view only when scrolling while refreshing is enabled.
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0) {
				beginPullIfAtEdge(event.getY() - mDownY);
			}
			break;
		default:
			break;
		}
		return mPullDirection != 0;
	}

	private void beginPullIfAtEdge(float dy) {
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mPullDirection = 1;
		} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mPullDirection = -1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			if (mPullDirection == 0) {
				beginPullIfAtEdge(dy);
			}
			if (mPullDirection != 0) {
				mPullDistance = Math.max(0, dy * mPullDirection);
				boolean release = mPullDistance >= mReleaseDistance;
				if (mPullDirection > 0) {
					showLoading(mHeaderLayout, release ? "松开刷新" : "下拉刷新");
				} else {
					showLoading(mFooterLayout, release ? "松开加载更多" : "上拉加载更多");
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int direction = mPullDirection;
			mPullDirection = 0;
			if (direction != 0) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mReleaseDistance) {
					startRefresh(direction);
				} else {
					resetLayouts();
				}
			}
			mPullDistance = 0;
			return true;
		default:
			return true;
		}
	}
}
