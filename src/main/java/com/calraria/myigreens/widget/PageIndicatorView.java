package com.calraria.myigreens.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the selected one drawn with its own drawable. Nothing is drawn for
 * one page or fewer.
 */
public class PageIndicatorView extends View {

	private int mDotSpace;
	private Drawable mNormal;
	private Drawable mSelected;
	private int mPageCount;
	private int mSelect;

	public PageIndicatorView(Context context) {
		super(context);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndicatorInfo(int dotSpace, Drawable normal, Drawable selected) {
		mDotSpace = dotSpace;
		mNormal = normal;
		mSelected = selected;
		requestLayout();
		invalidate();
	}

	public void setPageCount(int count) {
		mPageCount = count;
		if (mSelect >= count) {
			mSelect = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setSelect(int index) {
		mSelect = index;
		invalidate();
	}

	private boolean hasDots() {
		return mPageCount > 1 && mNormal != null && mSelected != null;
	}

	private int dotWidth() {
		return Math.max(mNormal.getIntrinsicWidth(), mSelected.getIntrinsicWidth());
	}

	private int dotHeight() {
		return Math.max(mNormal.getIntrinsicHeight(), mSelected.getIntrinsicHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getPaddingLeft() + getPaddingRight();
		int h = getPaddingTop() + getPaddingBottom();
		if (hasDots()) {
			w += mPageCount * dotWidth() + (mPageCount - 1) * mDotSpace;
			h += dotHeight();
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasDots()) {
			return;
		}
		int dotW = dotWidth();
		int dotH = dotHeight();
		int total = mPageCount * dotW + (mPageCount - 1) * mDotSpace;
		int left = (getWidth() - total) / 2;
		int top = (getHeight() - dotH) / 2;
		for (int i = 0; i < mPageCount; i++) {
			Drawable d = i == mSelect ? mSelected : mNormal;
			int x = left + i * (dotW + mDotSpace) + (dotW - d.getIntrinsicWidth()) / 2;
			int y = top + (dotH - d.getIntrinsicHeight()) / 2;
			d.setBounds(x, y, x + d.getIntrinsicWidth(), y + d.getIntrinsicHeight());
			d.draw(canvas);
		}
	}
}
