package com.calraria.myigreens.widget;

import android.content.Context;

import com.calraria.myigreens.R;

/**
 * The wide cell used when a goods grid holds a single item.
 */
public class GoodsGridSingleCellView extends GoodsGridCellView {

	public GoodsGridSingleCellView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		// Called from the super constructor: a constant only.
		return R.layout.widget_goods_grid_single_cell;
	}
}
