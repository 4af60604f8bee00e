/*
 * Shows a product's specs as checkable chips in a RecyclerView, with one chip checked at a time. A
 * tap goes to innerOnClickListener, which reads the holder tagged on the chip and calls
 * performItemClick with its adapter position. That runs the base click handling, moves the
 * selection and redraws every row. setCurrentSelect moves the selection without a redraw, and
 * getCurrentSelect returns the spec at the selected index.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseRecyclerAdapter;
import com.calraria.myigreens.model.shop.GoodsSpec;

import java.util.List;

public class GoodsSpecAdapter extends BaseRecyclerAdapter<GoodsSpec, GoodsSpecAdapter.CategoryViewHolder> {
    /**
     * Starts at 0, so the first spec is checked until a tap or setCurrentSelect changes it.
     */
    private int mCurrentSelectCategoryPosition;

    public GoodsSpecAdapter(List<GoodsSpec> dataList) {
        setData(dataList, false);
    }

    /**
     * Redraws nothing; checked states change only when rows are next bound.
     */
    public void setCurrentSelect(int position) {
        mCurrentSelectCategoryPosition = position;
    }

    public GoodsSpec getCurrentSelect() {
        return getData(mCurrentSelectCategoryPosition);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 给ViewHolder设置布局文件
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_spec, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // 设置数据
        holder.onDataChanged(position, getData(position));
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView goodsSpec;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            goodsSpec = (CheckedTextView) itemView.findViewById(R.id.btn_goods_spec);
            // The view id is the tag key, so this tag does not clash with other tags on the chip.
            goodsSpec.setTag(R.id.btn_goods_spec, this);
            goodsSpec.setOnClickListener(innerOnClickListener);
        }

        protected void onDataChanged(int position, GoodsSpec data) {
            goodsSpec.setText(data.getName());
            // Exactly the row at the selected index is checked; a redraw after each change clears
            // the others.
            goodsSpec.setChecked(position == mCurrentSelectCategoryPosition);
        }
    }

    @Override
    protected void performItemClick(View itemView, int position) {
        // The base handling runs before the index moves, so getCurrentSelect there still returns
        // the previously chosen spec.
        super.performItemClick(itemView, position);
        mCurrentSelectCategoryPosition = position;
        notifyDataSetChanged();
    }

    private final View.OnClickListener innerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object holder = v.getTag(R.id.btn_goods_spec);
            if (holder instanceof CategoryViewHolder) {
                CategoryViewHolder vh = (CategoryViewHolder) holder;
                // getAdapterPosition gives the row's current place in the data, not the one it was
                // bound at.
                performItemClick(vh.itemView, vh.getAdapterPosition());
            }
        }
    };
}
