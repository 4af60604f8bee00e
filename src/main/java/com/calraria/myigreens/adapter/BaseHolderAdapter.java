/*
 * List adapter that hands each row to a BaseViewHolder: getView fetches or creates the holder,
 * then binds the row's item to it.
 */
package com.calraria.myigreens.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Rows are drawn by BaseViewHolder objects, one per row view.
 */
public abstract class BaseHolderAdapter<T> extends InnerBaseAdapter<T> {

	public BaseHolderAdapter() {
		super();
	}

	public BaseHolderAdapter(List<T> data) {
		super(data);
	}

	/**
	 * Gets the row position, not the view type; multi-type adapters call getViewHolderType.
	 */
	public abstract BaseViewHolder<?> createViewHolder(int position);

	/**
	 * Overrides must agree with getViewHolderType, which has to return values from 0 to this count
	 * minus one.
	 */
	public int getViewHolderTypeCount() {
		return 1;
	}

	public int getViewHolderType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return getViewHolderTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return getViewHolderType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps its holder, so only new rows call createViewHolder.
		return BaseViewHolder.fetch(convertView, parent, position, this).fillData(this, position, getData(position));
	}
}
