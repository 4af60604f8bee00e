/*
 * Lists shop coupons: each row shows the title, the amount with two decimals, the validity range
 * and remarks, and the coupon's status picks the status label and a green or gray pair of
 * drawables for the row's two background parts. Clicks go through bindClick: the whole row reports
 * ACTION_ITEM, and the status label reports ACTION_ACCEPT_COUPON only for unreceived coupons and
 * ACTION_INVALIDE in every other case.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.shop.ShopCoupon;
import com.calraria.myigreens.utils.MoneyUtils;

import java.util.List;

public class ShopCouponAdapter extends BaseHolderAdapter<ShopCoupon> {

    public ShopCouponAdapter() {
        super();
    }

    public ShopCouponAdapter(List<ShopCoupon> data) {
        super(data);
    }

    class ViewHolder extends BaseViewHolder<ShopCoupon> {

        public View bgPart1;
        public View bgPart2;
        public TextView tvCouponTitle;
        public TextView tvCouponStatus;
        public TextView tvCouponMoney;
        public TextView tvCouponValideDate;
        public TextView tvCouponRemarks;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_shop_coupon);
            bgPart1 = findViewById(R.id.bg_part_1);
            bgPart2 = findViewById(R.id.bg_part_2);
            tvCouponTitle = (TextView) findViewById(R.id.tv_coupon_title);
            tvCouponStatus = (TextView) findViewById(R.id.tv_coupon_status);
            tvCouponMoney = (TextView) findViewById(R.id.tv_coupon_money);
            tvCouponValideDate = (TextView) findViewById(R.id.tv_coupon_valide_date);
            tvCouponRemarks = (TextView) findViewById(R.id.tv_coupon_remarks);
        }

        @Override
        protected void onDataChanged(int position, ShopCoupon data) {

            tvCouponTitle.setText(data.getBonusName());
            // The false flag and 2 are passed as given; the amount is shown with two decimals.
            tvCouponMoney.setText(MoneyUtils.formatPrice(data.getBonusMoney(), false, 2));
            tvCouponValideDate.setText("使用期限: " + data.getValideRangeDate());
            tvCouponRemarks.setText(data.getRemarks());

            // Every bind first resets the label to hidden with the invalid action, so a recycled
            // row that earlier showed an unreceived coupon keeps neither its visible label nor its
            // accept action.
            tvCouponStatus.setVisibility(View.GONE);
            bindClick(tvCouponStatus, position, ACTION_INVALIDE);

            // Only the unreceived case makes the label visible; the other cases set its text while
            // it stays hidden.
            switch (data.getBonusStatus()) {
                case ShopCoupon.STATUS_RECEIVED:
                    tvCouponStatus.setText("已领取");
                    bg(R.drawable.bg_coupou_item_green_1_1, R.drawable.bg_coupou_item_green_1_2);
                    break;
                // Rebinds the label, hidden by default, to the accept action for this position.
                case ShopCoupon.STATUS_UNRECEIVE:
                    tvCouponStatus.setVisibility(View.VISIBLE);
                    tvCouponStatus.setText("领取");
                    bindClick(tvCouponStatus, position, ACTION_ACCEPT_COUPON);
                    bg(R.drawable.bg_coupou_item_green_1_1, R.drawable.bg_coupou_item_green_1_2);
                    break;
                case ShopCoupon.STATUS_EXPIRED:
                    tvCouponStatus.setText("已过期");
                    bg(R.drawable.bg_coupou_item_gray_1_1,  R.drawable.bg_coupou_item_gray_1_2_expired);
                    break;
                case ShopCoupon.STATUS_BEEN_USED:
                    tvCouponStatus.setText("已使用");
                    bg(R.drawable.bg_coupou_item_gray_1_1, R.drawable.bg_coupou_item_gray_1_2_used);
                    break;
                // Any status not listed above gets the gray backgrounds with the expired-style
                // second part.
                default:
                    tvCouponStatus.setText("不可用");
                    bg(R.drawable.bg_coupou_item_gray_1_1, R.drawable.bg_coupou_item_gray_1_2_expired);
                    break;
            }
            bindClick(getView(), position, ACTION_ITEM);
        }

        /**
         * Sets both background parts together, so each status case sets the pair in one call.
         */
        private void bg(int id1, int id2) {
            bgPart1.setBackgroundResource(id1);
            bgPart2.setBackgroundResource(id2);
        }
    }

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }

    /**
     * Click action codes handed to bindClick: ACTION_INVALIDE marks the status label when no
     * action applies, ACTION_ITEM a tap on the row.
     */
    public static final int ACTION_INVALIDE = -1;
    public static final int ACTION_ITEM = 1;
    public static final int ACTION_ACCEPT_COUPON = 2;
}
