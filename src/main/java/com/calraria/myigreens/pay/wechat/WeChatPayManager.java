/*
 * Reuses AlipayManager's whole flow and only picks the WeChat channel and its notify address.
 */
package com.calraria.myigreens.pay.wechat;

import android.app.Activity;

import com.calraria.myigreens.http.API;
import com.calraria.myigreens.pay.alipay.AlipayManager;

import paystub.PayChannelStub;

/**
 * 微信支付: the same flow as AlipayManager, through the WeChat Pay channel.
 */
public class WeChatPayManager extends AlipayManager {

    /**
     * The protected super constructor is the only way to change channel and notify URL.
     */
    public WeChatPayManager(Activity activity) {
        super(activity, PayChannelStub.Channel.WECHAT, API.notifyPayForWeChat());
    }
}
