/*
 * Binds each shop order to a card showing its number, status, date, its goods in a nested list, a
 * price summary and up to three action buttons picked by order status. Each button is tied through
 * bindClick to its position and an ACTION_ code, and the card itself to -1, so a single item
 * listener can tell them apart. Orders awaiting payment show a countdown. When it ends,
 * timerCallback reports the order to OnOrderTimeoutListener, but only if that row still holds it.
 * The format strings are loaded once from the first holder's context and shared by all rows.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.shop.ShopOrder;
import com.calraria.myigreens.utils.MoneyUtils;
import com.calraria.myigreens.widget.RigidListView;
import com.calraria.myigreens.widget.TimeCountdownTextView;

import java.util.List;

public class GoodsOrderListAdapter extends BaseHolderAdapter<ShopOrder> {
    //orderStatus 订单状态:1、待付款;2、待发货;3、待收货;5、已完成;6、已关闭

    public static final int ACTION_CONTACT_CUSTOMER_SERVICE = 1;    //联系客服
    public static final int ACTION_DELETE_ORDER = 2;                //删除订单
    public static final int ACTION_CANCEL_ORDER = 3;                //取消订单
    public static final int ACTION_PAY_NOW = 4;                     //立即付款
    public static final int ACTION_CONFIRM_RECEIVED = 5;            //确认收货
    public static final int ACTION_NOTIFY_SEND_GOODS = 6;           //提醒发货
    public static final int ACTION_BUY_AGAIN = 7;                   //再来一单
    public static final int ACTION_VIEW_LOGISTICS = 8;              //查看物流

    /**
     * Null until the first ViewHolder.onCreate loads them, then reused by every row.
     */
    private String fmtOrderExpressFee;
    private String fmtOrderSummary1;
    private String fmtOrderSummary2;
    private String fmtOrderNumber;

    public GoodsOrderListAdapter() {
    }

    public GoodsOrderListAdapter(List<ShopOrder> data) {
        super(data);
    }

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }

    private class ViewHolder extends BaseViewHolder<ShopOrder> {
        public TextView tvOrderNumber;
        public TextView tvOrderStatusName;
        public TextView tvOrderCreateDate;
        public View tvOrderTimeCountdownTitle;
        public TimeCountdownTextView tvOrderTimeCountdown;

        public RigidListView lvOrderGoodsList;
        /**
         * Each holder owns its goods adapter, so recycling a card rebinds that nested list with
         * the new order's goods.
         */
        final OrderConfirmGoodsAdaper goodsAdaper = new OrderConfirmGoodsAdaper();

        public TextView tvOrderSummary;
        public TextView tvOrderSummaryRemarks;

        public Button btnOrderOpt1;
        public Button btnOrderOpt2;
        public Button btnOrderOpt3;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_goods_order);

            // The null checks mean each string is read from resources once per adapter, not once
            // per row.
            if (fmtOrderExpressFee == null) {
                fmtOrderExpressFee = context.getString(R.string.fmt_order_express_fee);
            }
            if (fmtOrderSummary1 == null) {
                fmtOrderSummary1 = context.getString(R.string.fmt_order_summary1);
            }
            if (fmtOrderSummary2 == null) {
                fmtOrderSummary2 = context.getString(R.string.fmt_order_summary2);
            }
            if (fmtOrderNumber == null) {
                fmtOrderNumber = context.getString(R.string.fmt_order_number);
            }

            tvOrderNumber = (TextView) rootView.findViewById(R.id.tv_order_number);
            tvOrderStatusName = (TextView) rootView.findViewById(R.id.tv_order_status_name);
            tvOrderCreateDate = (TextView) rootView.findViewById(R.id.tv_order_create_date);
            tvOrderTimeCountdownTitle = rootView.findViewById(R.id.tv_order_time_countdown_title);
            tvOrderTimeCountdown = (TimeCountdownTextView) rootView.findViewById(R.id.tv_order_time_countdown);
            // The countdown view carries its holder as a tag and uses the shared timerCallback,
            // which looks the holder up from this view when time runs out.
            tvOrderTimeCountdown.setTimerCallback(timerCallback);
            tvOrderTimeCountdown.setTag(this);

            lvOrderGoodsList = (RigidListView) rootView.findViewById(R.id.lv_order_goods_list);
            lvOrderGoodsList.setTouchable(false);

            tvOrderSummary = (TextView) rootView.findViewById(R.id.tv_order_summary);
            tvOrderSummaryRemarks = (TextView) rootView.findViewById(R.id.tv_order_summary_remarks);

            btnOrderOpt1 = (Button) rootView.findViewById(R.id.btn_order_opt_1);
            btnOrderOpt2 = (Button) rootView.findViewById(R.id.btn_order_opt_2);
            btnOrderOpt3 = (Button) rootView.findViewById(R.id.btn_order_opt_3);
        }

        @Override
        protected void onDataChanged(int position, ShopOrder data) {
            tvOrderNumber.setText(String.format(fmtOrderNumber, data.getOrderNo()));
            tvOrderStatusName.setText(data.getStatusName());
            tvOrderCreateDate.setText(data.getCreateDate());

            lvOrderGoodsList.setAdapter(goodsAdaper);
            goodsAdaper.setData(data.getGoodsList(), true);

            // Two formats are filled, one with the item count and one with the formatted total,
            // then joined and parsed as HTML, so the formats may carry markup.
            String totalPriceStr = MoneyUtils.formatPrice(data.getTotalPrice(), true);
            String summaryHtml1 = String.format(fmtOrderSummary1, data.getQuantity());
            String summaryHtml2 = String.format(fmtOrderSummary2, totalPriceStr);
            tvOrderSummary.setText(Html.fromHtml(summaryHtml1 + summaryHtml2));

            // Shipping fee is formatted the same way as the total and shown under the summary.
            String expressFeeStr = MoneyUtils.formatPrice(data.getExpressPrice(), true);
            tvOrderSummaryRemarks.setText(String.format(fmtOrderExpressFee, expressFeeStr));


            // 默认隐藏倒计时
            tvOrderTimeCountdown.setVisibility(View.GONE);
            // Rows are recycled, so both countdown views start hidden, with no timer left from the
            // row's earlier order, and only statuses 1 and 6 show one again.
            tvOrderTimeCountdown.clearTimer();
            tvOrderTimeCountdownTitle.setVisibility(View.GONE);

            // Each known status sets all three buttons, showing or hiding each, so nothing is left
            // from a recycled row. Statuses 1, 3 show three buttons, 2 and 5 show two, 6 shows
            // one, and any other value shows none.
            switch (data.getOrderStatus()) {
                case 1: { // 待付款
                    tvOrderTimeCountdownTitle.setVisibility(View.VISIBLE);
                    tvOrderTimeCountdown.setVisibility(View.VISIBLE);
                    // The time left and its reference value go to the countdown, which calls
                    // timerCallback when it reaches zero.
                    tvOrderTimeCountdown.setTime(data.getTimeLeft(), data.getTimeLeftReferSystemNanoTime());
                    bindBtn(btnOrderOpt1, "联系客服", position, ACTION_CONTACT_CUSTOMER_SERVICE);
                    bindBtn(btnOrderOpt2, "取消订单", position, ACTION_CANCEL_ORDER);
                    bindBtn(btnOrderOpt3, "立即付款", position, ACTION_PAY_NOW);
                    break;
                }

                case 2: { // 待发货
                    bindBtn(btnOrderOpt1, "提醒发货", position, ACTION_NOTIFY_SEND_GOODS);
                    bindBtn(btnOrderOpt2, "联系客服", position, ACTION_CONTACT_CUSTOMER_SERVICE);
                    hintBtn(btnOrderOpt3);
                    break;
                }

                case 3: {// 待收货
                    bindBtn(btnOrderOpt1, "联系客服", position, ACTION_CONTACT_CUSTOMER_SERVICE);
                    bindBtn(btnOrderOpt2, "查看物流", position, ACTION_VIEW_LOGISTICS);
                    bindBtn(btnOrderOpt3, "确认收货", position, ACTION_CONFIRM_RECEIVED);
                    break;
                }

                case 5: {// 已完成
                    bindBtn(btnOrderOpt1, "删除订单", position, ACTION_DELETE_ORDER);
                    bindBtn(btnOrderOpt2, "再来一单", position, ACTION_BUY_AGAIN);
                    hintBtn(btnOrderOpt3);
                    break;
                }


                // A closed order reuses the countdown view as a plain label while its title stays
                // hidden.
                case 6: {// 已关闭
                    tvOrderTimeCountdown.clearTimer();
                    tvOrderTimeCountdown.setVisibility(View.VISIBLE);
                    tvOrderTimeCountdown.setText("交易关闭");
                    bindBtn(btnOrderOpt1, "删除订单", position, ACTION_DELETE_ORDER);
                    hintBtn(btnOrderOpt2);
                    hintBtn(btnOrderOpt3);
                    break;
                }

                default:
                    hintBtn(btnOrderOpt1);
                    hintBtn(btnOrderOpt2);
                    hintBtn(btnOrderOpt3);
                    break;
            }
            // The card is bound with -1 after the buttons, so a tap on the card body is told apart
            // from every button action.
            bindClick(getView(), position, -1);
        }
    }


    /**
     * GONE rather than INVISIBLE, so the visible buttons close up the gap.
     */
    private void hintBtn(Button btn) {
        btn.setVisibility(View.GONE);
    }

    /**
     * Shows the button again, because a recycled card may have hidden it for an earlier status.
     */
    private void bindBtn(Button btn, String name, int position, int action) {
        btn.setVisibility(View.VISIBLE);
        btn.setText(name);
        bindClick(btn, position, action);
    }

    private OnOrderTimeoutListener onOrderTimeoutListener;

    public void setOnOrderTimeoutListener(OnOrderTimeoutListener onOrderTimeoutListener) {
        this.onOrderTimeoutListener = onOrderTimeoutListener;
    }

    public interface OnOrderTimeoutListener {
        void onOrderTimeout(int position, ShopOrder shopOrder);
    }


    /**
     * Shared by every card; it maps the finished countdown view back to its holder to find the
     * order.
     */
    private final TimeCountdownTextView.TimerCallback timerCallback = new TimeCountdownTextView.TimerCallback() {
        @Override
        public void onTimerDone(TimeCountdownTextView countdownTextView) {
            if (null != onOrderTimeoutListener) {
                // fetch may give null, so the holder is checked before use.
                ViewHolder vh = (ViewHolder) BaseViewHolder.fetch(countdownTextView);
                // Reported only while the list still holds the holder's order at its position: a
                // row set aside when the list reloaded keeps an old order.
                if (null != vh && vh.getData() == getData(vh.getPosition())) {
                    onOrderTimeoutListener.onOrderTimeout(vh.getPosition(), vh.getData());
                }
            }
        }
    };
}
