// Stand-in for PinnedHeaderListView (za.co.immedia.pinnedheaderlistview), which no registry serves:
// a ListView that draws the header of the section at the top of the list pinned over it, pushed
// up by the next section's header row.
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	public interface PinnedSectionedHeaderAdapter {
		boolean isSectionHeader(int position);

		/**
		 * The position that heads the section holding position, or -1.
		 */
		int getSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, android.view.ViewGroup parent);

		int getSectionHeaderViewType(int section);

		int getCount();
	}

	private PinnedSectionedHeaderAdapter mAdapter;
	private View mHeaderView;
	private int mHeaderType = -1;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
		mHeaderView = null;
		mHeaderType = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || mAdapter.getCount() == 0 || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= mAdapter.getCount()) {
			return;
		}
		int section = mAdapter.getSectionForPosition(first);
		if (section < 0) {
			return;
		}
		int type = mAdapter.getSectionHeaderViewType(section);
		mHeaderView = mAdapter.getSectionHeaderView(section, type == mHeaderType ? mHeaderView : null, this);
		mHeaderType = type;
		if (mHeaderView == null) {
			return;
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(widthSpec, heightSpec);
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());

		// The next section's header row pushes the pinned one up as it reaches the top.
		int offset = 0;
		if (getChildCount() > 1 && first + 1 < mAdapter.getCount() && mAdapter.isSectionHeader(first + 1)) {
			int nextTop = getChildAt(1).getTop();
			if (nextTop < mHeaderView.getMeasuredHeight()) {
				offset = nextTop - mHeaderView.getMeasuredHeight();
			}
		}
		int save = canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		mHeaderView.draw(canvas);
		canvas.restoreToCount(save);
	}
}
