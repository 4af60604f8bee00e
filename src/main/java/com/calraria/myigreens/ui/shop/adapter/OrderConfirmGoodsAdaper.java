/*
 * Lists the goods of an order being confirmed: each row shows the image, name, spec, quantity and
 * a price that is either points plus money or a money price with an optional old price. Tapping a
 * row opens the goods' detail screen through one shared click listener that reads the holder back
 * from the view's tag. The spec format string is loaded when the first holder is created and
 * shared by all holders after that.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.shop.OrderGoods;
import com.calraria.myigreens.ui.shop.GoodsDetailActivity;
import com.calraria.myigreens.utils.MoneyUtils;

public class OrderConfirmGoodsAdaper extends BaseHolderAdapter<OrderGoods> {
    /**
     * Format for the spec line, filled lazily in onCreate; it stays null until the first holder is
     * created, and onDataChanged formats with it.
     */
    private String mGoodsSpecFormat;

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }

    class ViewHolder extends BaseViewHolder<OrderGoods> {

        public RemoteImageView mImg;
        public TextView mTvGoodsName;
        public TextView mTvGoodsSpecName;
        public TextView mTvPriceOld;
        public TextView mTvPriceNow;
        public TextView mTvGoodsQuantity;


        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_order_confirm_goods);
            mImg = (RemoteImageView) findViewById(R.id.img);
            mTvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
            mTvGoodsSpecName = (TextView) findViewById(R.id.tv_goods_spec_name);
            mTvPriceOld = (TextView) findViewById(R.id.tv_price_old);
            mTvPriceNow = (TextView) findViewById(R.id.tv_price_now);
            mTvGoodsQuantity = (TextView) findViewById(R.id.tv_goods_quantity);
            // Only the first holder loads the string; later holders reuse it.
            if (mGoodsSpecFormat == null) {
                mGoodsSpecFormat = context.getString(R.string.fmt_goods_spec);
            }
        }

        @Override
        protected void onDataChanged(int position, OrderGoods data) {
            // Set again on each bind; the listener finds the row's item through the view tag, not
            // through the position.
            getView().setOnClickListener(onClickListener);

            ImageLoader.getInstance().loadImage(mImg, data.getUrl());
            mTvGoodsName.setText(data.getGoodsName());
            mTvGoodsSpecName.setText(String.format(mGoodsSpecFormat, data.getProductName()));
            mTvGoodsQuantity.setText("X" + data.getQuantity());

            // A positive point count means a points-plus-money price: the old price is hidden and,
            // for 200 points, the current price reads "200积分 + " followed by the money price
            // formatted by formatPrice.
            if(data.getPoint() > 0) {
                mTvPriceOld.setVisibility(View.GONE);
                mTvPriceNow.setText(data.getPoint() + "积分 + " + MoneyUtils.formatPrice(data.getPrice(), true));
            }else {
                // Only when the market price is higher is it shown as the old price; the current
                // price is then filled with the flag false, while with no old price it is filled
                // with true.
                if (data.getMarketPrice() > data.getPrice()) {
                    mTvPriceOld.setVisibility(View.VISIBLE);
                    MoneyUtils.fillPrice(data.getMarketPrice(), mTvPriceOld, true);
                    MoneyUtils.fillPrice(data.getPrice(), mTvPriceNow, false);
                } else {
                    mTvPriceOld.setVisibility(View.GONE);
                    MoneyUtils.fillPrice(data.getPrice(), mTvPriceNow, true);
                }
            }
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views whose tag isn't this adapter's holder are ignored.
            Object obj = v.getTag();
            if (obj instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) obj;
                GoodsDetailActivity.start(v.getContext(), vh.getData().getGoodsId());
            }
        }
    };
}
