// Stand-in for the pull-to-refresh library's PullToRefreshListView (see PullToRefreshBase).
// The inner list is always a LeftScrollbarListView, because UserPublishHistoryActivity casts it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Unlike the library, this list is not given the id android.R.id.list.
		return new LeftScrollbarListView(context, attrs);
	}
}
