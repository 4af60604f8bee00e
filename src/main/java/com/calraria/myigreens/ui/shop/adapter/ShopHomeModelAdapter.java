/*
 * Maps each ShopHomeModel's module type to one of three holder kinds for the shop home list. The
 * base adapter asks getViewHolderType for a position, and createViewHolder then builds the
 * matching holder. An unknown module type falls back to type 0 and a blank TextView holder, so it
 * shows as an empty row rather than failing.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.shop.ShopHomeModel;
import com.calraria.myigreens.ui.shop.item.ShopHomeBannerGridHolder;
import com.calraria.myigreens.ui.shop.item.ShopHomeBannerSimpleHolder;
import com.calraria.myigreens.ui.shop.item.ShopHomeGoodsGridHolder;

/**
 * @Description 商城首页Adapter
 */
public class ShopHomeModelAdapter extends BaseHolderAdapter<ShopHomeModel> {

    /**
     * View types run from 0 to 3, and getViewHolderTypeCount must stay one above the highest
     * value, so adding a type means raising that count too.
     */
    private static final int VH_TYPE_BANNER_GRID = 1;
    private static final int VH_TYPE_GOODS_GRID = 2;
    private static final int VH_TYPE_BANNER_SIMPLE = 3;

    private static final int VH_TYPE_EMPTY_ITEM = 0;

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        BaseViewHolder holder;

        // Any value outside 1 to 3, including VH_TYPE_EMPTY_ITEM, lands in the default branch and
        // gets the blank holder.
        switch (getViewHolderType(position)) {
            case VH_TYPE_BANNER_GRID:
                holder = new ShopHomeBannerGridHolder();
                break;

            case VH_TYPE_GOODS_GRID:
                holder = new ShopHomeGoodsGridHolder();
                break;

            case VH_TYPE_BANNER_SIMPLE:
                holder = new ShopHomeBannerSimpleHolder();
                break;

            default:
                holder = new EMPTY_ITEM_HOLDER();
                break;
        }

        return holder;
    }

    @Override
    public int getViewHolderType(int position) {
        // Starts at the empty type so that module types not matched below map to the blank holder.
        int vhType = VH_TYPE_EMPTY_ITEM;

        // 模块类型 -> ViewHolder 类型
        switch (getData(position).getModeType()) {
            case ShopHomeModel.MODEL_TYPE_GOODS_GRID:
                vhType = VH_TYPE_GOODS_GRID;
                break;

            case ShopHomeModel.MODEL_TYPE_BANNER_GRID:
                vhType = VH_TYPE_BANNER_GRID;
                break;

            case ShopHomeModel.MODEL_TYPE_BANNER_SIMPLE:
                vhType = VH_TYPE_BANNER_SIMPLE;
                break;
        }

        return vhType;
    }

    /**
     * Four types: the empty type 0 plus the three module types 1 to 3.
     */
    @Override
    public int getViewHolderTypeCount() {
        return 4;
    }


    /**
     * Placeholder row holding an empty TextView; it ignores its data, so rebinding it changes
     * nothing.
     */
    private class EMPTY_ITEM_HOLDER extends BaseViewHolder<Object> {

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            TextView tv = new TextView(context);
            setContentView(tv);
        }

        @Override
        protected void onDataChanged(int position, Object data) {

        }
    }
}
