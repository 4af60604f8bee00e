/*
 * Shows goods summaries two per row: getCount reports the number of rows, and each row's holder
 * reads the two underlying items at indexes 2·row and 2·row+1 from the adapter's own data and
 * fills two grid cells with them. A cell whose item comes back null is hidden.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.shop.GoodsSummary;
import com.calraria.myigreens.widget.GoodsGridCellView;

import java.util.List;

public class GoodsTowColumnAdapter extends BaseHolderAdapter<GoodsSummary> {
    public GoodsTowColumnAdapter(List<GoodsSummary> data) {
        super(data);
    }

    class ViewHolder extends BaseViewHolder<GoodsSummary> {

        public GoodsGridCellView mGoodsItem1;
        public GoodsGridCellView mGoodsItem2;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_goods_tow_column);

            mGoodsItem1 = (GoodsGridCellView) rootView.findViewById(R.id.goods_item_1);
            mGoodsItem2 = (GoodsGridCellView) rootView.findViewById(R.id.goods_item_2);

        }

        @Override
        protected void onDataChanged(int position, GoodsSummary data) {
            // each row shows two items of the underlying list
            int datai = position * 2;

            // For row 2, datai is 4, so this reads items 4 and 5; the data parameter passed in is
            // not used.
            GoodsSummary gs1 = GoodsTowColumnAdapter.this.getData(datai);
            GoodsSummary gs2 = GoodsTowColumnAdapter.this.getData(datai + 1);

            // INVISIBLE rather than GONE keeps the empty cell's space in the row layout, so a lone
            // last item keeps its place.
            if (gs1 == null) {
                mGoodsItem1.setVisibility(View.INVISIBLE);
            } else {
                mGoodsItem1.fill(gs1);
                mGoodsItem1.setVisibility(View.VISIBLE);
            }

            if (gs2 == null) {
                mGoodsItem2.setVisibility(View.INVISIBLE);
            } else {
                mGoodsItem2.fill(gs2);
                mGoodsItem2.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getCount() {
        int size = super.getCount();
        // Rounds up: 5 items give 5/2+1 = 3 rows, the last row reading items 4 and 5 with only
        // item 4 in the list; 4 items give exactly 2 rows.
        return size % 2 == 0 ? size / 2 : size / 2 + 1;
    }

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }
}
