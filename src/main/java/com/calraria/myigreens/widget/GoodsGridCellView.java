/*
 * Shows one product cell with image, name, current price and an optional old price, and opens the
 * product detail screen when tapped. Either fill sets the id and texts for a normal product, or
 * fillAsScoreGoods sets both ids and a score price. setScoreGoodsStyle switches the price icon and
 * the style flag passed to the detail screen. The ids and the flag are read at tap time, so
 * whatever was set last is used.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.shop.GoodsSummary;
import com.calraria.myigreens.ui.shop.GoodsDetailActivity;
import com.calraria.myigreens.utils.MoneyUtils;

public class GoodsGridCellView extends LinearLayout {
    private RemoteImageView mImg;
    private TextView mTvPriceOld;
    private TextView mTvPriceNow;
    private TextView mTvName;
    /**
     * The goods id, score goods id and style flag all go to the detail screen on click; unset
     * values stay 0 and false.
     */
    private long mGoodsId;
    private View.OnClickListener onClickListener;
    private long mScoreGoodsId;
    private boolean mScoreStyle;

    public GoodsGridCellView(Context context) {
        super(context);
        init();
    }

    public GoodsGridCellView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // getLayoutId is called during construction, before a subclass's own fields are set, so an
        // override should return a constant.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        setOrientation(LinearLayout.VERTICAL);
        mImg = (RemoteImageView) findViewById(R.id.img);
        mTvPriceOld = (TextView) findViewById(R.id.tv_price_old);
        mTvPriceNow = (TextView) findViewById(R.id.tv_price_now);
        mTvName = (TextView) findViewById(R.id.tv_name);
        // super keeps this handler as the view's real listener; the override below only stores an
        // extra listener, which runs after the detail screen is started.
        super.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoodsDetailActivity.start(getContext(), mGoodsId, mScoreGoodsId, mScoreStyle);

                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Setting true hides the old price, but fill sets that visibility again from the market price.
     * Calling fill afterwards with a positive market price therefore shows the old price again.
     */
    public void setScoreGoodsStyle(boolean isScoreGoodsStyle) {
        mScoreStyle = isScoreGoodsStyle;
        if (isScoreGoodsStyle) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_score_flag);
            // setCompoundDrawables needs explicit bounds, and these use the drawable's own size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTvPriceNow.setCompoundDrawables(drawable, null, null, null);
            mTvPriceOld.setVisibility(GONE);
        } else {
            mTvPriceNow.setCompoundDrawables(null, null, null, null);
        }
    }

    public void fill(GoodsSummary summary) {
        fill(summary.getId(), summary.getName(), summary.getImgUrl(), summary.getPrice(), summary.getMarketPrice());
    }

    /**
     * The old price text and its visibility are left as they were, and the score count is shown
     * after a fixed prefix.
     */
    public void fillAsScoreGoods(GoodsSummary summary) {
        mScoreGoodsId = summary.getScoreGoodsId();
        mGoodsId = summary.getId();
        ImageLoader.getInstance().loadImage(mImg, summary.getImgUrl());
        mTvPriceNow.setText("积分" + summary.getScoreCount());
        mTvName.setText(summary.getName());
    }

    private void fill(long goodsId, String name, String imgUrl, float price, float oldPrice) {
        this.mGoodsId = goodsId;
        ImageLoader.getInstance().loadImage(mImg, imgUrl);
        mTvPriceOld.setText(MoneyUtils.formatPrice(oldPrice, true));
        // A market price of zero or less hides the old price.
        mTvPriceOld.setVisibility(oldPrice <= 0 ? GONE : VISIBLE);
        mTvPriceNow.setText(MoneyUtils.formatPrice(price));
        mTvName.setText(name);
    }

    protected int getLayoutId() {
        return R.layout.temp_goods_grid_cell;
    }
}
