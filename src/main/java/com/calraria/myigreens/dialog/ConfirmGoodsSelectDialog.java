/*
 * A full-width dialog pinned to the bottom, where the user picks a goods spec and a quantity, paid
 * in money or in score points. setData fills the spec list and selects the first spec. updateSpec
 * then refreshes the header and sets the count to 1. The plus and minus buttons clamp the count,
 * which lives only as text in mTvBuyCount. OK runs tryConfirm, which checks stock, the exchange
 * limit and the user's points. When points look short, it may sync user info and run again from
 * the sync callback. On success it dismisses and passes the spec and count to the ConfirmListener.
 */
package com.calraria.myigreens.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseRecyclerAdapter;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.shop.GoodsDetail;
import com.calraria.myigreens.model.shop.GoodsSpec;
import com.calraria.myigreens.model.user.UserDetailInfo;
import com.calraria.myigreens.ui.shop.adapter.GoodsSpecAdapter;
import com.calraria.myigreens.utils.MoneyUtils;
import com.calraria.myigreens.utils.Utils;

import java.util.ArrayList;

/**
 * 商品选择
 */
public class ConfirmGoodsSelectDialog extends Dialog implements View.OnClickListener {

    private RecyclerView mGoodsSpecRecyclerView;
    private ProgressBar mProgressBar;
    private RemoteImageView mImgGoods;
    private TextView mTvGoodsName,
            mTvGoodsPrice,
            mTvGoodsStoreRemain,
            mTvBuyCount;

    /**
     * The adapter is built over this same list, so setData refills it in place and then notifies.
     */
    private final ArrayList<GoodsSpec> mGoodsSpecList = new ArrayList<GoodsSpec>();
    private final GoodsSpecAdapter mGoodsSpecAdapter = new GoodsSpecAdapter(mGoodsSpecList);
    private ConfirmListener mConfirmListener;

    /**
     * Stock of the selected spec; the buy count is capped at it.
     */
    private int mSpecRemainCount;
    /**
     * Per-order limit for score exchange, taken from the goods in setData.
     */
    private int mExchangeMacCount;

    private final BaseRecyclerAdapter.OnItemClickListener onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            final GoodsSpec spec = mGoodsSpecAdapter.getData(position);
            if (spec != null) {
                updateSpec(spec);
            }
        }
    };

    private boolean isExchangeWithScore = false;
    /**
     * Time of the last successful user sync; it starts at 0, so the first points shortfall always
     * triggers a sync.
     */
    private long lastReConfirmTime;
    private GoodsDetail goodsDetail;
    private final UserSessionManager.SyncUserInfoCallback syncUserInfoCallback = new UserSessionManager.SyncUserInfoCallback() {
        @Override
        public void onUserInfoSyncResult(boolean isSucceed, UserDetailInfo user) {
            // The sync has finished either way, so the spinner hides first. On success the time is
            // stamped before tryConfirm runs again, so a second shortfall shows a toast instead of
            // looping.
            mProgressBar.setVisibility(View.GONE);

            if (isSucceed) {
                lastReConfirmTime = System.currentTimeMillis();
                tryConfirm();
            } else {
                if (Utils.isNetworkAvailable(getContext())) {
                    Utils.toast(getContext(), "错误失败");
                } else {
                    Utils.toastBadNetwork(getContext());
                }
            }
        }
    };

    public ConfirmGoodsSelectDialog(@NonNull Context context) {
        super(context, R.style.dialog_confirm_goods_select);
        setContentView(R.layout.dialog_confirm_goods_select);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(lp);

        mGoodsSpecRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mGoodsSpecRecyclerView.setLayoutManager(layoutManager);
        mGoodsSpecRecyclerView.setAdapter(mGoodsSpecAdapter);
        mGoodsSpecAdapter.setOnItemClickListener(onItemClickListener);

        mImgGoods = (RemoteImageView) findViewById(R.id.img_goods);
        mTvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        mTvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        mTvGoodsStoreRemain = (TextView) findViewById(R.id.tv_goods_store_remain);
        mTvBuyCount = (TextView) findViewById(R.id.tv_buy_count);

        findViewById(R.id.btn_shop_cart_reduce).setOnClickListener(this);
        findViewById(R.id.btn_shop_cart_plus).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.confirm_goods_progress_bar);
    }

    /**
     * Sets the mode and limit, then selects spec 0 and shows it through updateSpec.
     */
    public void setData(GoodsDetail goods, boolean isExchangeWithScore) {
        this.goodsDetail = goods;
        this.isExchangeWithScore = isExchangeWithScore;
        mExchangeMacCount = goods.getExchangeMaxCount();

        mGoodsSpecList.clear();
        mGoodsSpecList.addAll(goods.getGoodsSpecs());
        mGoodsSpecAdapter.setCurrentSelect(0);
        mGoodsSpecAdapter.notifyDataSetChanged();
        updateSpec(mGoodsSpecAdapter.getCurrentSelect());
    }

    /**
     * Runs on every spec change: the count goes back to 1, and name, stock, price and image
     * reload. In score mode the price shows spec.getPoint of the goods-level point value;
     * otherwise it is filled by MoneyUtils.
     */
    private void updateSpec(GoodsSpec spec) {
        mSpecRemainCount = spec.getEnableStore();
        mTvBuyCount.setText("1");
        mTvGoodsName.setText(spec.getName());
        mTvGoodsStoreRemain.setText("库存" + mSpecRemainCount);
        if (isExchangeWithScore) {
            mTvGoodsPrice.setText(spec.getPoint(goodsDetail.getPoint()) + "积分");
        } else {
            MoneyUtils.fillPrice(spec.getPrice(), mTvGoodsPrice, true);
        }
        ImageLoader.getInstance().loadImage(mImgGoods, spec.getImgUrl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close dismisses without calling the confirm listener.
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_shop_cart_reduce:
                increaseBuyCount(-1);
                break;
            case R.id.btn_shop_cart_plus:
                increaseBuyCount(+1);
                break;
            case R.id.btn_ok:
                tryConfirm();
                break;
        }
    }

    /**
     * Checks run in order: stock, spec present, then, in score mode with a positive count, the
     * exchange limit and the points. E.g. count 2 at 50 points each needs 100. With 80 on record,
     * the first try starts a sync and returns, and a still-short total within 60 seconds shows the
     * toast.
     */
    private void tryConfirm() {
        final int goodsCount = getSelectCount();
        // Zero stock always fails here, whatever the count.
        if (mSpecRemainCount > 0 && goodsCount <= mSpecRemainCount) {
            final GoodsSpec spec = mGoodsSpecAdapter.getCurrentSelect();
            if (spec == null) {
                Utils.toast(getContext(), "商品规格出错");
            } else {
                if (isExchangeWithScore && goodsCount > 0) {
                    if (goodsCount > mExchangeMacCount) {
                        Utils.toast(getContext(), "最大兑换数量为" + mExchangeMacCount);
                        return;
                    }
                    final int maxScore = UserProfileManager.getInstance(getContext()).getIntegral();
                    final int needScore = goodsCount * spec.getPoint(goodsDetail.getPoint());

                    if (needScore > maxScore) {
                        // Syncs again only when the last successful sync is more than a minute
                        // old.
                        final boolean needConfirmUserInfo = (System.currentTimeMillis() - lastReConfirmTime) > 60L * 1000L;
                        if (needConfirmUserInfo) {
                            mProgressBar.setVisibility(View.VISIBLE);
                            UserSessionManager.getInstance(getContext()).syncUserInfo(syncUserInfoCallback);
                            return;
                        }

                        Utils.toast(getContext(), "您的积分不足");
                        return;
                    }
                }
                // Dismisses first, then reports the spec and count.
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onGoodsConfirm(spec, goodsCount);
                }
            }
        } else {
            if (mSpecRemainCount > 0) {
                Utils.toast(getContext(), "库存最大为:" +mSpecRemainCount);
            } else {
                Utils.toast(getContext(), "库存不足");
            }
        }
    }

    /**
     * Applies add to the shown count, then clamps it in order: the exchange limit in score mode,
     * then stock, then a floor of 0. E.g. text 3 and +1 in score mode with limit 3 and stock 5
     * gives 4, capped to 3 with a toast. Empty text starts from add; unparsable text leaves the
     * count at 0.
     */
    private void increaseBuyCount(int add) {
        final String str = mTvBuyCount.getText().toString();
        int count = 0;
        if (TextUtils.isEmpty(str)) {
            count = add;
        } else {
            try {
                count = Integer.parseInt(str);
                count += add;
            } catch (Exception ignore) {
            }
        }

        if (isExchangeWithScore) {
            if (count > mExchangeMacCount) {
                count = mExchangeMacCount;
                Utils.toast(getContext(), "最大兑换数量为" + mExchangeMacCount);
            }
        }

        if (count > mSpecRemainCount) {
            count = mSpecRemainCount;
            if (mSpecRemainCount > 0) {
                Utils.toast(getContext(), "库存最大为:" +mSpecRemainCount);
            } else {
                Utils.toast(getContext(), "库存不足");
            }
        }

        // Catches minus pressed at 0, which gives -1 here.
        if (count < 0) {
            count = 0;
        }
        mTvBuyCount.setText(String.valueOf(count));
    }

    /**
     * Empty or non-numeric text reads as 0.
     */
    public int getSelectCount() {
        final String str = mTvBuyCount.getText().toString();
        int count = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                count = Integer.parseInt(str);
            } catch (Exception ignore) { }
        }
        return count;
    }

    public void setConfirmListener(ConfirmListener l) {
        this.mConfirmListener = l;
    }

    /**
     * Receives the chosen spec and count after tryConfirm passes its checks and the dialog is
     * dismissed.
     */
    public static interface ConfirmListener {
        public void onGoodsConfirm(GoodsSpec spec, int count);
    }
}
