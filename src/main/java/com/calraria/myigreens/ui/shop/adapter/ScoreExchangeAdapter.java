/*
 * Shows goods summaries two per row: getCount reports the number of rows, and each row's holder
 * reads the underlying items at 2·row and 2·row+1 from the adapter's data and fills two grid
 * cells. A cell whose item comes back null is made invisible.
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

public class ScoreExchangeAdapter extends BaseHolderAdapter<GoodsSummary> {
    public ScoreExchangeAdapter(List<GoodsSummary> data) {
        super(data);
    }

    @Override
    public int getCount() {
        int size = super.getCount();
        // Rounds up, so an odd count gets one extra row: 7 items give 7/2+1 = 4 rows, and row 3
        // reads items 6 and 7 with only item 6 in the list.
        return size % 2 == 0 ? size / 2 : size / 2 + 1;
    }

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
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
            int datai = position*2;

            // For row 3, datai is 6, so this reads items 6 and 7; the data parameter is not used.
            GoodsSummary gs1 = ScoreExchangeAdapter.this.getData(datai);
            GoodsSummary gs2 = ScoreExchangeAdapter.this.getData(datai + 1);

            // INVISIBLE keeps the empty cell's space, so a lone item in the last row stays in its
            // own column.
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
}
