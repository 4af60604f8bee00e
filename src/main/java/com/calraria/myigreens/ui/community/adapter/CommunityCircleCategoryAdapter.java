/*
 * RecyclerView adapter for community circle categories. Each cell shows a label, and the selected
 * cell also shows an underline indicator. Each holder stores itself as a tag on its item view, and
 * one shared click listener reads it back, takes the current adapter position and calls
 * performItemClick. performItemClick passes the click to the base class, records the selection and
 * rebinds every cell.
 */
package com.calraria.myigreens.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseRecyclerAdapter;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.SystemDictItem;

import java.util.List;

public class CommunityCircleCategoryAdapter extends BaseRecyclerAdapter<SystemDictItem,CommunityCircleCategoryAdapter.CategoryViewHolder> {

	/**
	 * One listener instance serves every cell. R.id.img_icon is used only as the tag key, and
	 * views without a holder tag are ignored.
	 */
	private final View.OnClickListener innerOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag(R.id.img_icon);
			if (tag instanceof CategoryViewHolder) {
				CategoryViewHolder holder = (CategoryViewHolder)tag;
				// The position is read at click time, not at bind time.
				performItemClick(holder.itemView, holder.getAdapterPosition());
			}
		}
	};

	public CommunityCircleCategoryAdapter(List<SystemDictItem> data) {
		setData(data, false);
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_circle_category, parent, false);
		return new CategoryViewHolder(v);
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		holder.onDataChanged(position, getData(position));;
	}

	class CategoryViewHolder extends RecyclerView.ViewHolder {

		public RemoteImageView imgIcon;
		public TextView tvName;
		public View vBottomIndecator;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(innerOnClickListener);
			itemView.setTag(R.id.img_icon, this);
			imgIcon = (RemoteImageView) itemView.findViewById(R.id.img_icon);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			vBottomIndecator = itemView.findViewById(R.id.v_bottom_indecator);
		}

		protected void onDataChanged(int position, SystemDictItem item) {
			tvName.setText(item.getLabel());

			if (position == mCurrentSelectCategoryPosition) {
				vBottomIndecator.setVisibility(View.VISIBLE);
			} else  {
				// INVISIBLE keeps the indicator's space, so selected and unselected cells stay the
				// same height.
				vBottomIndecator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Starts at 0, so the first category shows as selected before any click.
	 */
	private int mCurrentSelectCategoryPosition;
	@Override
	protected void performItemClick(View v, int position) {
		// The base class handles the click before the selection changes and the list is redrawn.
		super.performItemClick(v, position);
		mCurrentSelectCategoryPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * With refresh false only the stored position changes, and cells keep their old indicator
	 * until they are next rebound.
	 */
	public void setCurrentSelectCategoryPosition(int position, boolean refresh) {
		mCurrentSelectCategoryPosition = position;
		if (refresh) {
			notifyDataSetChanged();
		}
	}
}
