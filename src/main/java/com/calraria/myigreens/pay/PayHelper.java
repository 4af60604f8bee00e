/*
 * Runs the payment step for one order. requestPay stores the order id, the price in yuan, the
 * goods list and the callback, then shows a pay-type dialog. Choosing Alipay or WeChat creates
 * that manager on first use and starts payment on a new thread, turning the price into fen and
 * building a title and a body from the goods. Dismissing the dialog asks whether to cancel:
 * cancelling reports onPayCancel, and continuing shows the dialog again. requestPay must run
 * before a type is confirmed, because the pay threads read the fields it sets, and release frees
 * whichever managers were created.
 */
package com.calraria.myigreens.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calraria.myigreens.R;
import com.calraria.myigreens.dialog.SelectPayTypeDialog;
import com.calraria.myigreens.model.shop.OrderGoods;
import com.calraria.myigreens.pay.alipay.AlipayManager;
import com.calraria.myigreens.pay.wechat.WeChatPayManager;
import com.calraria.myigreens.utils.Utils;

import java.util.List;

public class PayHelper {

    private List<OrderGoods> mGoodsList;
    private double mOrderPrice;
    private long mOrderId;
    private Activity activity;
    /**
     * Created once in the constructor and reused for every requestPay.
     */
    SelectPayTypeDialog dialog;

    private PaymentManager.PaymentCallback paymentCallback;

    public PayHelper(final Activity activity) {
        this.activity = activity;
        dialog = new SelectPayTypeDialog(activity);
        // Every dismissal of the pay-type dialog opens this cancel prompt.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                new AlertDialog.Builder(activity).setMessage("确定要取消支付吗？")
                        .setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Null until requestPay supplies a callback, so cancelling before
                                // that reports nothing.
                                if (paymentCallback != null) {
                                    paymentCallback.onPayCancel();
                                }
                            }
                        }).setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the outer field, because the parameter named dialog here is the
                        // alert, not the pay-type dialog.
                        PayHelper.this.dialog.show();
                    }
                }).show();
            }
        });

        dialog.setConfirmListener(new SelectPayTypeDialog.ConfirmListener() {

            @Override
            public boolean onReportConfirm(SelectPayTypeDialog dialog,
                                           SelectPayTypeDialog.PayType type) {
                if (SelectPayTypeDialog.PayType.PAY_TYPE_ALIPAY == type) {
                    payWithAlipy();
                } else if (SelectPayTypeDialog.PayType.PAY_TYPE_WECHAT == type) {
                    payWithWechat();
                }
                // A null type matches neither branch above, so only the toast runs.
                if (type == null) {
                    Utils.toast(activity, "请选择支付类型");
                }
                // Returns true for every type, including null.
                return true;
            }
        });
    }

    /**
     * Overwrites the state left by any earlier request. The price stays in yuan until a pay thread
     * converts it.
     */
    public void requestPay(long orderId, double orderPriceYuan, List<OrderGoods> goodsList,
                           PaymentManager.PaymentCallback cb) {
        mOrderId = orderId;
        mGoodsList = goodsList;
        mOrderPrice = orderPriceYuan;
        paymentCallback = cb;
        dialog.show();
    }

    private AlipayManager mAlipayManager;
    private WeChatPayManager mWechatPayManager;

    /**
     * Returns false for every request, so no activity result is handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onResume() {

    }

    private void payWithAlipy() {

        // Created on first use and kept for later payments through this helper.
        if (mAlipayManager == null) {
            mAlipayManager = new AlipayManager(activity);
        }

        // The pay call runs off the calling thread and reads the order fields when it runs, not
        // when it is created.
        new Thread() {

            @Override
            public void run() {
                // Rounding matters here: 19.99 * 100 is 1998.9999999999998 as a double, a plain
                // cast would give 1998 fen, and Math.round gives 1999.
                int payPriceFen = (int) Math.round(mOrderPrice * 100);
                String title = getPaymentOrderTitle();
                String desp = getPaymentOrderBody();
                mAlipayManager.startPay(payPriceFen, title, desp, String.valueOf(mOrderId),
                        getPaymentCallback());
            }
        }.start();
    }

    /**
     * Managers that were never created are still null and are skipped.
     */
    public void release() {
        if (mAlipayManager != null) {
            mAlipayManager.release();
        }
        if (mWechatPayManager != null) {
            mWechatPayManager.release();
        }
    }

    private PaymentManager.PaymentCallback getPaymentCallback() {
        return paymentCallback;
    }

    private void payWithWechat() {
        if (mWechatPayManager == null) {
            mWechatPayManager = new WeChatPayManager(activity);
        }

        new Thread() {

            @Override
            public void run() {
                // Same yuan-to-fen rounding as the Alipay path.
                int payPriceFen = (int) Math.round(mOrderPrice * 100);
                String title = getPaymentOrderTitle();
                String desp = getPaymentOrderBody();
                mWechatPayManager.startPay(payPriceFen, title, desp, String.valueOf(mOrderId),
                        getPaymentCallback());
            }
        }.start();
    }

    private String getPaymentOrderTitle() {
        // A null list counts as zero goods.
        int goodsCount = mGoodsList == null ? 0 : mGoodsList.size();
        String paymentTitle = null;
        // With two or more goods the title is the first name plus 等, for example "Kale等". One good
        // gives its name alone, and none gives the app name plus 商品.
        if (goodsCount > 1) {
            OrderGoods goods = mGoodsList.get(0);
            paymentTitle = goods.getGoodsName() + "等";
        } else if (goodsCount > 0) {
            OrderGoods goods = mGoodsList.get(0);
            paymentTitle = goods.getGoodsName();
        } else {
            paymentTitle = activity.getString(R.string.app_name) + "商品";
        }
        return paymentTitle;
    }

    /**
     * Writes one line per goods as name, "x", quantity, then a newline (e.g. "Kalex2\n"). Falls
     * back like the title for an empty or null list.
     */
    private String getPaymentOrderBody() {
        String paymentDesp = null;
        if (mGoodsList != null && !mGoodsList.isEmpty()) {
            int goodsCount = mGoodsList.size();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < goodsCount; i++) {
                OrderGoods goods = mGoodsList.get(i);
                stringBuilder.append(goods.getGoodsName());
                stringBuilder.append("x");
                stringBuilder.append(goods.getQuantity());
                // Every line ends with a newline, the last one included.
                stringBuilder.append('\n');
            }
            paymentDesp = stringBuilder.toString();
        } else {
            paymentDesp = activity.getString(R.string.app_name) + "商品";
        }
        return paymentDesp;
    }
}
