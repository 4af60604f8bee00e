// Stand-in for ViewPagerIndicator's PageIndicator (com.viewpagerindicator), whose package needs its
// own resources; only the member the app calls.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {
	/**
	 * Binds the indicator to the pager; it follows and switches the pager's pages.
	 */
	void setViewPager(ViewPager view);
}
