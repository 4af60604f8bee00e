/*
 * Base for list adapters that keeps its items in mData and routes row clicks to one listener.
 * bindClick stores a row's position and action under a keyed tag and sets a shared click listener.
 * A click, or a direct performClick, reads that tag back and passes it to OnItemClickListener
 * together with this adapter.
 */
package com.calraria.myigreens.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.calraria.myigreens.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list kept by reference. Row views report clicks through bindClick, which
 * keeps the position and action under a keyed tag, so the plain tag stays free for the holder.
 */
public abstract class InnerBaseAdapter<T> extends BaseAdapter {

	protected List<T> mData;

	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		/**
		 * @param action the action given to bindClick, -1 for a row without one
		 */
		void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action);
	}

	public InnerBaseAdapter() {
		this(null);
	}

	public InnerBaseAdapter(List<T> data) {
		// Null becomes an empty list, so getCount and getData never meet null.
		mData = data == null ? new ArrayList<T>() : data;
	}

	/**
	 * The list is kept, not copied; notify tells whether to redraw at once.
	 */
	public void setData(List<T> data, boolean notify) {
		mData = data == null ? new ArrayList<T>() : data;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public List<T> getData() {
		return mData;
	}

	/**
	 * Null outside the list.
	 */
	public T getData(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an item that moves.
		return position;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public void bindClick(View v, int position) {
		bindClick(v, position, -1);
	}

	public void bindClick(View v, int position, int action) {
		justBindClickData(v, position, action);
		// One shared listener serves every row; the position and action come from the view's tag,
		// not from the listener.
		v.setOnClickListener(mInnerClickListener);
	}

	/**
	 * Only stores the position and action; the caller raises the click with performClick.
	 */
	public void justBindClickData(View v, int position, int action) {
		// Rebinding a recycled view overwrites this tag, so a click always reports the row last
		// bound to that view.
		v.setTag(R.id.tag_adapter_click_data, new int[]{position, action});
	}

	/**
	 * Returns false when the view has no bound data.
	 */
	public boolean performClick(View v) {
		Object tag = v.getTag(R.id.tag_adapter_click_data);
		// Views never passed to bindClick or justBindClickData have no such tag.
		if (tag instanceof int[]) {
			int[] d = (int[]) tag;
			performItemClick(v, d[0], d[1]);
			return true;
		}
		return false;
	}

	protected void performItemClick(View v, int position, int action) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, v, position, action);
		}
	}

	private final View.OnClickListener mInnerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			performClick(v);
		}
	};
}
