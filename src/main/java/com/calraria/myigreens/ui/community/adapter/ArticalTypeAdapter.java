/*
 * Lists article categories as checkable text items built from SystemDictItem labels, with at most
 * one item checked. The adapter keeps the selected position, and each holder checks its item when
 * its position matches. setSelected redraws the list so the old and new items update together.
 */
package com.calraria.myigreens.ui.community.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.SystemDictItem;

import java.util.List;

public class ArticalTypeAdapter extends BaseHolderAdapter<SystemDictItem>{

	public ArticalTypeAdapter(List<SystemDictItem> data) {
		super(data);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new CategoryViewHolder();
	}

	/**
	 * -1 means nothing is selected. In that case getSelectedData returns null instead of looking
	 * up an item.
	 */
	private int mSelectedPosition = -1;

	class CategoryViewHolder extends BaseViewHolder<SystemDictItem> {

		public CheckedTextView typeCT;

		@Override
		protected void onCreate(Context mContext, ViewGroup mParent) {
			setContentView(R.layout.item_artical_type);
			typeCT = (CheckedTextView) findViewById(R.id.btn_artical_type);
		}

		@Override
		protected void onDataChanged(int location, SystemDictItem data) {
			typeCT.setText(data.getLabel());
			typeCT.setChecked(location == mSelectedPosition);
		}

	}

	public void setSelected(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	public SystemDictItem getSelectedData() {
		return mSelectedPosition < 0 ? null : getData(mSelectedPosition);
	}
}
