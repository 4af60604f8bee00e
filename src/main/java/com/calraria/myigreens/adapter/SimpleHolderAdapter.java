/*
 * Lets a caller supply holders through a ViewHolderCreator; view types, binding and clicks all
 * come from BaseHolderAdapter.
 */
package com.calraria.myigreens.adapter;

import java.util.List;

/**
 * Holders come from a creator instead of a subclass.
 */
public class SimpleHolderAdapter<T> extends BaseHolderAdapter<T> {

	private final BaseViewHolder.ViewHolderCreator mCreator;

	public SimpleHolderAdapter(BaseViewHolder.ViewHolderCreator creator, List<T> data) {
		super(data);
		mCreator = creator;
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		// Called only when no recycled view supplies a holder.
		return mCreator.createViewHolder(position);
	}
}
