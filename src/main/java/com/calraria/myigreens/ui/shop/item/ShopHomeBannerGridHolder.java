/*
 * Binds a shop home section model to a titled grid of banner images. onDataChanged gives the
 * model's banner list to an item provider and asks the grid to fill itself from it. The provider
 * creates a RecommendCellHolder for each cell, which loads that banner's image. Taps come back
 * through onItemClick with a cell position, which is checked against the current model's banner
 * list before the banner is handed to BannerUtils. onCreate has to run before onDataChanged,
 * because it looks up the views that onDataChanged writes to.
 */
package com.calraria.myigreens.ui.shop.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.adapter.ItemProviderHolderImpl;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.BannerData;
import com.calraria.myigreens.model.shop.ShopHomeModel;
import com.calraria.myigreens.utils.BannerUtils;
import com.calraria.myigreens.widget.DynamicColumnGridLayout;

import java.util.List;

public class ShopHomeBannerGridHolder extends BaseViewHolder<ShopHomeModel> implements DynamicColumnGridLayout.OnItemClickListener {

    public TextView mShopModelTitle;
    public TextView mShopModelViewAll;
    public DynamicColumnGridLayout mShopModelGoodsGride;

    /**
     * Supplies the grid's cells and builds the same cell holder whatever type is requested.
     */
    private ItemProviderHolderImpl itemProviderHolder = new ItemProviderHolderImpl() {
        @Override
        public BaseViewHolder<?> createViewHolder(int type) {
            return new RecommendCellHolder();
        }

        @Override
        public int getItemColumnCount() {
            // A lone banner takes one full-width column, and two or more share two columns, so
            // five banners lay out two per row.
            return getCount() > 1 ? 2 : 1;
        }
    };

    @Override
    protected void onCreate(Context context, ViewGroup parent) {
        setContentView(R.layout.item_shop_home_banner_grid);

        mShopModelTitle = (TextView) findViewById(R.id.shop_model_title);
        mShopModelViewAll = (TextView) findViewById(R.id.shop_model_view_all);
        mShopModelGoodsGride = (DynamicColumnGridLayout) findViewById(R.id.shop_model_goods_gride);
        mShopModelGoodsGride.setSpaceFromRes(R.dimen.listview_horizontal_space);
        // Registers this holder so that taps on grid cells reach onItemClick below.
        mShopModelGoodsGride.setOnItemClickListener(this);
    }

    @Override
    protected void onDataChanged(int position, ShopHomeModel data) {
        // The list has to be set before fillItem, because the grid reads its items from this
        // provider while filling.
        itemProviderHolder.setData(data.getBannerList(), false);
        mShopModelTitle.setText(data.getModelName());
        mShopModelGoodsGride.fillItem(itemProviderHolder);
    }

    @Override
    public void onItemClick(DynamicColumnGridLayout parent, int position) {
        ShopHomeModel data = getData();
        // Rejects taps that arrive before any model is bound and rejects negative positions.
        if (null == data || position <= -1) return;
        List<BannerData> bannerDatas = data.getBannerList();
        // A null list or a position past its end returns early, so the get call below cannot go
        // out of range.
        if (null == bannerDatas || position >= bannerDatas.size()) return;
        BannerUtils.bannerDeliver(bannerDatas.get(position), parent.getContext());
    }

    class RecommendCellHolder extends BaseViewHolder<BannerData> {

        private BannerData bannerData;
        private RemoteImageView img;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_shop_home_recommend_cell);

            img = (RemoteImageView) findViewById(R.id.img);
        }

        @Override
        protected void onDataChanged(int position, BannerData data) {
            bannerData = data;
            // Each rebind loads the new banner's image URL into the reused image view.
            ImageLoader.getInstance().loadImage(img, data.getImageUrl());
        }
    }

}
