// Stand-in for LeftScrollbarListView of the pull-to-refresh fork (com.handmark.pulltorefresh.library):
// a ListView that can draw its vertical scrollbar on the left.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class LeftScrollbarListView extends ListView {

	public LeftScrollbarListView(Context context) {
		super(context);
	}

	public LeftScrollbarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * enabled puts the scrollbar on the left, sizePx is its width in pixels.
	 */
	public void setLeftScrollbar(boolean enabled, int sizePx) {
		setVerticalScrollbarPosition(enabled ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_DEFAULT);
		setScrollBarSize(sizePx);
	}
}
