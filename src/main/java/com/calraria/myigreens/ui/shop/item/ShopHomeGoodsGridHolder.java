/*
 * Binds a shop home section to a titled grid of goods cells with a "view all" link. onDataChanged
 * stores the model's goods list in the goods field. The anonymous ColumnItemProvider reads that
 * field for its item count, its column count and the goods at each position while the grid fills.
 * A section with one item uses a GoodsGridSingleCellView, and larger sections use
 * GoodsGridCellView, each filled through fileGoods. "View all" opens GoodsGroupActivity for the
 * currently bound model's content id and name.
 */
package com.calraria.myigreens.ui.shop.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.BannerData;
import com.calraria.myigreens.model.shop.GoodsSummary;
import com.calraria.myigreens.model.shop.ShopHomeModel;
import com.calraria.myigreens.ui.shop.GoodsGroupActivity;
import com.calraria.myigreens.utils.BannerUtils;
import com.calraria.myigreens.widget.DynamicColumnGridLayout;
import com.calraria.myigreens.widget.GoodsGridCellView;
import com.calraria.myigreens.widget.GoodsGridSingleCellView;

import java.util.List;

public class ShopHomeGoodsGridHolder extends BaseViewHolder<ShopHomeModel> implements DynamicColumnGridLayout.OnItemClickListener {

    private DynamicColumnGridLayout mGridLayout;
    private TextView mShopModelTitle;
    /**
     * Shared with the item provider, and a null list counts as zero goods.
     */
    private List<GoodsSummary> goods;

    private DynamicColumnGridLayout.ColumnItemProvider itemProviderHolder = new DynamicColumnGridLayout.ColumnItemProvider() {

        @Override
        public int getItemCount() {
            return goods == null ? 0 : goods.size();
        }

        @Override
        public View getItemView(ViewGroup parent, View convertView, int position) {

            View view;
            if (getItemColumnCount() == 1) {
                view = new GoodsGridSingleCellView(parent.getContext());
                fileGoods((GoodsGridCellView) view, getData(position));
            } else {
                view = new GoodsGridCellView(parent.getContext());
                fileGoods((GoodsGridCellView) view, getData(position));
            }
            return view;
        }

        @Override
        public int getItemColumnCount() {
            // One item gets a single column and two or more get two columns.
            return getItemCount() > 1 ? 2 : 1;
        }

        public GoodsSummary getData(int index) {
            // Returns null for a null list or an index outside 0 to size - 1, instead of throwing.
            return goods != null && index >= 0 && index < goods.size() ? goods.get(index) : null;
        }
    };

    @Override
    protected void onCreate(Context context, ViewGroup parent) {
        setContentView(R.layout.item_shop_home_goods_grid);

        mShopModelTitle = (TextView) findViewById(R.id.shop_model_title);
        mGridLayout = (DynamicColumnGridLayout) findViewById(R.id.shop_model_goods_gride);
        // Two dimensions are passed here: line spacing first and column spacing second.
        mGridLayout.setSpaceFromRes(R.dimen.goods_grid_line_space, R.dimen.goods_grid_column_space);
        mGridLayout.setOnItemClickListener(this);

        findViewById(R.id.shop_model_view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getData() is read when the click happens, so the link opens whichever model is
                // bound at that moment.
                GoodsGroupActivity.start(v.getContext(), getData().getModelContentId(), getData().getModelName());
            }
        });
    }


    @Override
    protected void onDataChanged(int position, ShopHomeModel data) {
        // The goods field is set before fillItem, because the provider reads it while the grid
        // fills.
        goods = data == null ? null : data.getGoodsList();
        mGridLayout.fillItem(itemProviderHolder);
        mShopModelTitle.setText(data.getModelName());
    }

    private void fileGoods(GoodsGridCellView v, GoodsSummary data) {
        // Every cell kind is filled through the GoodsGridCellView fill method, including the
        // single-cell kind, which is cast to that type before the call.
        v.fill(data);
    }

    @Override
    public void onItemClick(DynamicColumnGridLayout parent, int position) {
        ShopHomeModel data = getData();
        if (null == data || position <= -1) return;
        List<BannerData> bannerDatas = data.getBannerList();
        if (null == bannerDatas || position >= bannerDatas.size()) return;
        BannerUtils.bannerDeliver(bannerDatas.get(position), parent.getContext());
    }
}
