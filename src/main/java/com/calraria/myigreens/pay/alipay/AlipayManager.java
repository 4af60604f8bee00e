/*
 * Runs a payment through PayChannelStub for one channel and reports its stages to a
 * PaymentCallback. startPay posts the prepare-start and prepare-finish callbacks, then blocks on
 * PayChannelStub.pay and posts the result; release drops the activity, and with it every later
 * callback.
 */
package com.calraria.myigreens.pay.alipay;

import android.app.Activity;

import com.calraria.myigreens.http.API;
import com.calraria.myigreens.pay.PaymentManager;

import paystub.PayChannelStub;

/**
 * 支付宝支付
 * startPay is called on PayHelper's worker thread and blocks there while paying; every callback
 * is posted to the UI thread of the activity.
 */
public class AlipayManager implements PaymentManager {

    /**
     * Not final, because release clears it; it is the only state that marks the manager released.
     */
    private Activity mActivity;
    private final PayChannelStub.Channel mChannel;
    private final String mNotifyUrl;

    public AlipayManager(Activity activity) {
        this(activity, PayChannelStub.Channel.ALIPAY, API.notifyPayForAlipay());
    }

    /**
     * The order goes to the channel with the backend's notify address; the backend marks the
     * order paid when the channel notifies it.
     */
    protected AlipayManager(Activity activity, PayChannelStub.Channel channel, String notifyUrl) {
        this.mActivity = activity;
        this.mChannel = channel;
        this.mNotifyUrl = notifyUrl;
    }

    @Override
    public void startPay(int totalFen, String title, String desp, String dealId, final PaymentCallback cb) {
        final PaymentManager pm = this;
        // Both prepare callbacks are queued before the blocking call, so the UI sees them before
        // the result; posts made from one thread run in the order they were made.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                cb.onPrepareStart(pm);
            }
        });
        runOnUi(new Runnable() {
            @Override
            public void run() {
                cb.onPrepareFinish(pm);
            }
        });
        final boolean paid = PayChannelStub.pay(mChannel, dealId, totalFen, title, desp, mNotifyUrl);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                cb.onPayFinish(pm, paid, paid ? "支付成功" : "支付未完成");
            }
        });
    }

    /**
     * After release no callback is delivered any more.
     */
    private void runOnUi(Runnable r) {
        // Read once into a local so a release from another thread between the check and the call
        // can't null it.
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    @Override
    public void release() {
        mActivity = null;
    }
}
