/*
 * RecyclerView adapter for goods categories: each item shows a category icon and name, bound in
 * onBindViewHolder by handing the item at that position to the holder. Each holder tags its icon
 * with itself when created, and one shared click listener reads that tag and reports an item click
 * through performItemClick with the holder's adapter position at the moment of the click.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseRecyclerAdapter;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.shop.GoodsCategory;

import java.util.List;

public class ShopCatetroyCircelAdapter extends BaseRecyclerAdapter<GoodsCategory, ShopCatetroyCircelAdapter.CategoryViewHolder> {

    public ShopCatetroyCircelAdapter(List<GoodsCategory> data) {
        setData(data, false);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        public RemoteImageView imgIcon;
        public TextView tvName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imgIcon = (RemoteImageView) itemView.findViewById(R.id.img_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            // Tag and listener are set once at creation, since the click reads the position when
            // it happens rather than the position bound earlier.
            imgIcon.setTag(this);
            imgIcon.setOnClickListener(innerOnClickListener);
        }

        protected void onDataChanged(int position, GoodsCategory data) {
            ImageLoader.getInstance().loadImage(imgIcon, data.getIconUrl());
            tvName.setText(data.getName());
        }

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_header_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Items are looked up by position on every bind, so recycled holders always show the
        // category now at that position.
        holder.onDataChanged(position, getData(position));
    }

    private final View.OnClickListener innerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof CategoryViewHolder) {
                CategoryViewHolder vh = (CategoryViewHolder) obj;
                // getAdapterPosition is read at click time, so it follows inserts and removals
                // made after binding; RecyclerView gives NO_POSITION (-1) while the item's
                // position is not known.
                performItemClick(vh.itemView, vh.getAdapterPosition());
            }
        }
    };
}
