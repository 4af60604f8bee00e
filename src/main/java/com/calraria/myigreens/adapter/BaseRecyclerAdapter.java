/*
 * Base for RecyclerView adapters that hold their items in mData; subclasses create and bind the
 * view holders and call performItemClick from their click handlers.
 */
package com.calraria.myigreens.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list kept by reference, with an item click listener that rows raise
 * through performItemClick.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	protected List<T> mData = new ArrayList<T>();

	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setData(List<T> data, boolean notify) {
		// Null becomes a new empty list, so getItemCount and getData never meet null; with notify
		// false nothing is redrawn here.
		mData = data == null ? new ArrayList<T>() : data;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Null outside the list.
	 */
	public T getData(int position) {
		// For a list of 3 items, positions -1 and 3 both give null.
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	/**
	 * NO_POSITION (a row whose update is pending) is not reported.
	 */
	protected void performItemClick(View v, int position) {
		if (position != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v, position);
		}
	}
}
