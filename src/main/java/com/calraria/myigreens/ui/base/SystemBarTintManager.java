/*
 * Keeps one tint view per activity, made on first enable and laid on the decor view at status-bar
 * height; later calls only show, hide or colour it.
 */
package com.calraria.myigreens.ui.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar with a view laid over the top of the window.
 */
public class SystemBarTintManager {

	private final Activity mActivity;
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		// Created once; disabling only hides it, so repeated enable calls never add a second view.
		if (enabled && mStatusBarTintView == null) {
			ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
			mStatusBarTintView = new View(mActivity);
			decor.addView(mStatusBarTintView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(), Gravity.TOP));
		}
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The navigation bar is never made translucent here, so it has nothing to tint.
	 */
	public void setNavigationBarTintEnabled(boolean enabled) {
	}

	public void setStatusBarTintResource(int resId) {
		// Before the first enable there is no view, so the colour is dropped and must be set again
		// after enabling.
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundResource(resId);
		}
	}

	private int getStatusBarHeight() {
		Resources res = mActivity.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// 0 when the platform has no such dimen, which leaves the tint view with no height.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
