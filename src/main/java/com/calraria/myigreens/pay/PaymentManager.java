/*
 * Contract for a payment provider. startPay takes the amount in fen, a title, a description and a
 * deal id, and reports progress through PaymentCallback; release frees the provider.
 */
package com.calraria.myigreens.pay;

public interface PaymentManager {

    public static interface PaymentCallback {

        public void onPrepareStart(PaymentManager pm);

        public void onPrepareFinish(PaymentManager pm);

        public void onPayFinish(PaymentManager pm, boolean isPayOK, String msg);

        public void onPayCancel();
    }

    public void startPay(int totalFen, String title, String desp, String dealId, PaymentCallback cb);

    public void release();

}
