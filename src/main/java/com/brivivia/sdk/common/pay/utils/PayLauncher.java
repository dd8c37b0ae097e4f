package com.brivivia.sdk.common.pay.utils;

import android.app.Activity;
import android.content.Intent;

import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.ui.activity.PayOrderActivity;

/**
 * Starts a payment: PayOrderActivity places the order and answers request code 16.
 */
public class PayLauncher {

    // channelId: 32 支付宝, 33 微信, 34 金币, 35 黑金
    public static boolean startPay(Activity activity, int channelId, int payMode, PayInfo payInfo) {
        activity.startActivityForResult(new Intent(activity, PayOrderActivity.class)
                .putExtra("channel", channelId).putExtra("mode", payMode).putExtra("payinfo", payInfo), 16);
        return true;
    }
}
