// Stand-in for android-wheel's WheelView (kankan.wheel.widget), which no registry serves. A simple
// wheel: a vertical column of five rows from the adapter with the current item in the middle;
// dragging moves it row by row and tapping a row selects it. Changing listeners are called
// whenever the current item changes.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private Drawable mCenterDrawable;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private float mLastY;
	private boolean mMoved;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// New data may be shorter than the old; the wheel then goes back to its first item.
			int count = getItemsCount();
			if (count > 0 && mCurrentItem >= count) {
				mCurrentItem = 0;
			}
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	/**
	 * The current item is kept; setCurrentItem afterwards moves it into the new adapter's range.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index out of the adapter's range is ignored, or wrapped round when the wheel is cyclic.
	 * Without an adapter the index is only stored. The wheel does not animate.
	 */
	public void setCurrentItem(int index, boolean animated) {
		// The library returns at once and stores nothing when there is no adapter or the adapter
		// has no items.
		int count = getItemsCount();
		if (count > 0 && (index < 0 || index >= count)) {
			if (!mCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			rebuildItems();
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		rebuildItems();
	}

	/**
	 * Drawn over the middle (current) row.
	 */
	public void setWheelForeground(int resource) {
		mCenterDrawable = resource == 0 ? null : getContext().getDrawable(resource);
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/**
	 * This wheel draws no shadows; the flag is accepted and has no effect.
	 */
	public void setDrawShadows(boolean drawShadows) {
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void rebuildItems() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
			int index = mCurrentItem + slot - VISIBLE_ITEMS / 2;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			}
			View convertView = slot < old.size() ? old.get(slot) : null;
			View v;
			if (index >= 0 && index < count) {
				v = mAdapter.getItem(index, convertView, this);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}
			} else {
				// An empty row keeps the current item in the middle.
				v = mAdapter.getItem(0, convertView, this);
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
				}
			}
			if (v != null) {
				addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View center = getChildAt(VISIBLE_ITEMS / 2);
		if (mCenterDrawable != null && center != null) {
			mCenterDrawable.setBounds(0, center.getTop(), getWidth(), center.getBottom());
			mCenterDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getChildCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mMoved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = getChildAt(0).getHeight();
			if (itemHeight > 0) {
				int steps = (int) ((mLastY - event.getY()) / itemHeight);
				if (steps != 0) {
					mMoved = true;
					mLastY -= steps * itemHeight;
					setCurrentItem(mCurrentItem + steps);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				// A tap on a row above or below the middle selects that row.
				for (int slot = 0; slot < getChildCount(); slot++) {
					View child = getChildAt(slot);
					if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
						if (child.getVisibility() == View.VISIBLE) {
							// The library only reports such a tap to its click listeners and
							// leaves the current item unchanged.
							setCurrentItem(mCurrentItem + slot - VISIBLE_ITEMS / 2);
						}
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
