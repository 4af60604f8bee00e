package com.calraria.myigreens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraria.myigreens.R;

import java.util.HashMap;

/**
 * 导航栏: items on the left and right, a title in between, and a top layer that can cover the
 * whole bar (a search bar for example). Items are keyed by NavItem, whose equals compares ids.
 */
public class NavigationBar extends FrameLayout {

	public interface NavItem {
		enum ResType {
			string, drawable, layout
		}

		String getTitle();

		int getResId();

		ResType getResType();

		int getId();
	}

	public interface NavgationListener {
		void onNavigationClick(View v, NavItem item, NavigationBar nav);
	}

	private LinearLayout mContent;
	private LinearLayout mLeft;
	private LinearLayout mRight;
	private FrameLayout mTitleLayout;
	private TextView mTitle;
	private FrameLayout mTopLayer;
	private final HashMap<NavItem, View> mItemViews = new HashMap<NavItem, View>();
	private NavgationListener mNavgationListener;

	public NavigationBar(Context context) {
		super(context);
		init();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Context context = getContext();
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		if (getBackground() == null) {
			setBackgroundResource(R.color.status_bar);
		}
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLeft = new LinearLayout(context);
		mLeft.setGravity(Gravity.CENTER_VERTICAL);
		mContent.addView(mLeft, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		mTitleLayout = new FrameLayout(context);
		mContent.addView(mTitleLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		mRight = new LinearLayout(context);
		mRight.setGravity(Gravity.CENTER_VERTICAL);
		mContent.addView(mRight, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		mTitle = new TextView(context);
		mTitle.setTextColor(0xFFFFFFFF);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setSingleLine(true);
		mTitle.setGravity(Gravity.CENTER);
		mTitleLayout.addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTopLayer = new FrameLayout(context);
		addView(mTopLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setNavgationListener(NavgationListener l) {
		mNavgationListener = l;
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void addFromLeft(NavItem item) {
		mLeft.addView(makeItemView(item, mLeft));
	}

	/**
	 * The first item sits at the right edge, later ones to its left.
	 */
	public void addFromRight(NavItem item) {
		mRight.addView(makeItemView(item, mRight), 0);
	}

	public boolean isHaveNavItem(NavItem item) {
		return mItemViews.containsKey(item);
	}

	/**
	 * The item's view; for a layout item, the root of the inflated layout.
	 */
	public View findViewByNavItem(NavItem item) {
		return mItemViews.get(item);
	}

	/**
	 * Puts the view in place of the title and returns it.
	 */
	public View replaceTitleView(View v) {
		mTitleLayout.removeAllViews();
		mTitleLayout.addView(v);
		return v;
	}

	public View replaceTitleView(int layoutResId) {
		return replaceTitleView(LayoutInflater.from(getContext()).inflate(layoutResId, mTitleLayout, false));
	}

	/**
	 * Covers the bar with the view; adding a view already there does nothing.
	 */
	public void addTopLayer(View v) {
		if (v.getParent() == mTopLayer) {
			return;
		}
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		mTopLayer.addView(v);
		mContent.setVisibility(INVISIBLE);
	}

	private View makeItemView(final NavItem item, ViewGroup container) {
		View v;
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		switch (item.getResType()) {
		case drawable: {
			ImageView img = new ImageView(getContext());
			img.setImageResource(item.getResId());
			img.setScaleType(ImageView.ScaleType.CENTER);
			img.setPadding(padding, 0, padding, 0);
			img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			v = img;
			break;
		}
		case layout:
			v = LayoutInflater.from(getContext()).inflate(item.getResId(), container, false);
			break;
		default: {
			// NavItems.text(int) leaves the title null and keeps the string in the resource id.
			TextView tv = new TextView(getContext());
			tv.setText(item.getTitle() != null ? item.getTitle() : getContext().getString(item.getResId()));
			tv.setTextColor(0xFFFFFFFF);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, 0, padding, 0);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			v = tv;
			break;
		}
		}
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mNavgationListener != null) {
					mNavgationListener.onNavigationClick(view, item, NavigationBar.this);
				}
			}
		});
		mItemViews.put(item, v);
		return v;
	}
}
