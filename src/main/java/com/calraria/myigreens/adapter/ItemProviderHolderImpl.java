/*
 * Lets a holder-based list adapter feed DynamicColumnGridLayout: the grid's item count and item
 * views come from getCount and getView.
 */
package com.calraria.myigreens.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.calraria.myigreens.widget.DynamicColumnGridLayout;

import java.util.List;

/**
 * A holder adapter that fills a DynamicColumnGridLayout.
 */
public abstract class ItemProviderHolderImpl<T> extends BaseHolderAdapter<T> implements DynamicColumnGridLayout.ColumnItemProvider {

	public ItemProviderHolderImpl() {
		super();
	}

	public ItemProviderHolderImpl(List<T> data) {
		super(data);
	}

	@Override
	public int getItemCount() {
		return getCount();
	}

	@Override
	public View getItemView(ViewGroup parent, View convertView, int position) {
		// Passing convertView through lets the grid reuse a row view together with its holder.
		return getView(position, convertView, parent);
	}
}
