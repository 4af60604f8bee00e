package com.calraria.myigreens.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that reports its size, and ignores the IllegalArgumentException a zoomable page can
 * raise while touches are dispatched.
 */
public class MultiPageView extends ViewPager {

	public interface OnFetchSizeListener {
		/**
		 * @return true when the listener changed the layout
		 */
		boolean onFetchSize(int w, int h);
	}

	private OnFetchSizeListener mOnFetchSizeListener;

	public MultiPageView(Context context) {
		super(context);
	}

	public MultiPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFecthSizeListener(OnFetchSizeListener l) {
		mOnFetchSizeListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnFetchSizeListener != null && mOnFetchSizeListener.onFetchSize(w, h)) {
			// Posted: a request made while this layout pass runs would be cleared by it.
			post(mRequestLayout);
		}
	}

	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
