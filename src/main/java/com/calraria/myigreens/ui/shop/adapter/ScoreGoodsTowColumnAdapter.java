/*
 * Shows points goods two per row: getCount reports the number of rows, and each row's holder reads
 * the items at 2·row and 2·row+1 from the adapter's data and fills two grid cells in score style.
 * The cells are switched to that style once when the holder is created, and each bind fills them
 * with the score variant of fill. A cell whose item comes back null is made invisible.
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

public class ScoreGoodsTowColumnAdapter extends BaseHolderAdapter<GoodsSummary> {
    public ScoreGoodsTowColumnAdapter(List<GoodsSummary> data) {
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
            // Set once per holder at creation rather than per bind, since every cell of this
            // adapter uses the score style.
            mGoodsItem1.setScoreGoodsStyle(true);
            mGoodsItem2.setScoreGoodsStyle(true);

        }

        @Override
        protected void onDataChanged(int position, GoodsSummary data) {
            // each row shows two items of the underlying list
            int datai = position * 2;

            // For row 1, datai is 2, so this reads items 2 and 3; the data parameter is not used.
            GoodsSummary gs1 = ScoreGoodsTowColumnAdapter.this.getData(datai);
            GoodsSummary gs2 = ScoreGoodsTowColumnAdapter.this.getData(datai + 1);

            // INVISIBLE keeps the empty cell's space in the row.
            if (gs1 == null) {
                mGoodsItem1.setVisibility(View.INVISIBLE);
            } else {
                mGoodsItem1.fillAsScoreGoods(gs1);
                mGoodsItem1.setVisibility(View.VISIBLE);
            }

            if (gs2 == null) {
                mGoodsItem2.setVisibility(View.INVISIBLE);
            } else {
                mGoodsItem2.fillAsScoreGoods(gs2);
                mGoodsItem2.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getCount() {
        int size = super.getCount();
        // Rounds up: 3 items give 3/2+1 = 2 rows, the second holding item 2 and an empty cell.
        return size % 2 == 0 ? size / 2 : size / 2 + 1;
    }

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }
}
