/*
 * Shows goods categories as a single-choice list. A tap on an unselected row moves the selection
 * index, redraws every row so only the new row is highlighted, then passes that row's category to
 * the listener. The index starts at 0, so the first row is selected before any tap, and tapping
 * the selected row again does nothing.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.shop.GoodsCategory;

public class GoodsCategoryAdapter extends BaseHolderAdapter<GoodsCategory> {
    /**
     * Index into the data, 0 until a row is tapped; no check ties it to the list size.
     */
    private int mCurrentSelectCategoryPosition;

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }

    private OnCategorySwitchListener mOnCategorySwitchListener;

    public void setOnCategorySwitchListener(OnCategorySwitchListener l) {
        mOnCategorySwitchListener = l;
    }

    /**
     * One listener serves every row; it finds the tapped row's holder from the clicked view and
     * compares its position with the stored one.
     */
    private final View.OnClickListener innerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) ViewHolder.fetch(v);
            if (holder.getPosition() != mCurrentSelectCategoryPosition) {
                mCurrentSelectCategoryPosition = holder.getPosition();
                // Redrawing all rows moves the highlight from the old row to the new one.
                GoodsCategoryAdapter.this.notifyDataSetChanged();
                if (mOnCategorySwitchListener != null) {
                    mOnCategorySwitchListener.onCategoryChanged(holder.getData());
                }
            }
        }
    };

    public interface OnCategorySwitchListener {
        void onCategoryChanged(GoodsCategory category);
    }

    class ViewHolder extends BaseViewHolder<GoodsCategory> {
        public View mVLeftIndecator;
        public TextView mTvName;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_goods_category);
            mVLeftIndecator = findViewById(R.id.v_left_indecator);
            mTvName = (TextView) findViewById(R.id.tv_name);
            // Each row's root view gets the shared listener, so ViewHolder.fetch(v) there yields
            // this holder.
            getView().setOnClickListener(innerOnClickListener);
        }

        @Override
        protected void onDataChanged(int position, GoodsCategory data) {
            mTvName.setText(data.getName());

            // Unselected rows use INVISIBLE rather than GONE, so the indicator keeps its space and
            // the names stay aligned.
            if (position == mCurrentSelectCategoryPosition) {
                mVLeftIndecator.setVisibility(View.VISIBLE);
                mTvName.setBackgroundColor(0xffffffff);
                mTvName.setTextColor(0xFF75AB1F);
            } else {
                mVLeftIndecator.setVisibility(View.INVISIBLE);
                mTvName.setBackgroundColor(0xFFF2F2F2);
                mTvName.setTextColor(0xFF4F4F4F);
            }
        }
    }
}
