package com.calraria.myigreens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for use inside scrolling parents. When not touchable, touches
 * go to the parent (the outer row's click for example).
 */
public class RigidListView extends ListView {

	private boolean mTouchable = true;

	public RigidListView(Context context) {
		super(context);
	}

	public RigidListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	public void setItemSelector(int resId) {
		setSelector(resId);
	}

	public void setTouchable(boolean touchable) {
		mTouchable = touchable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mTouchable && super.dispatchTouchEvent(ev);
	}
}
