package com.calraria.myigreens.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Side pages shrink toward 0.8 and fade toward 0.5; the page in the middle is full size and
 * opaque.
 */
public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.8f;
	private static final float MIN_ALPHA = 0.5f;

	private boolean mScale;
	private boolean mAlpha;

	public void setType(boolean scale, boolean alpha) {
		mScale = scale;
		mAlpha = alpha;
	}

	@Override
	public void transformPage(View page, float position) {
		float offset = Math.min(1f, Math.abs(position));
		if (mScale) {
			float scale = 1f - (1f - MIN_SCALE) * offset;
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
		if (mAlpha) {
			page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
		}
	}
}
