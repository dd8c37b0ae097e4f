package com.brivivia.sdk.ui.dialog;

import android.app.Activity;

/**
 * The result of an order paid with the SDK's own currency (payResult 1).
 */
public class PayResultDialog extends MessageDialog {

    public PayResultDialog(Activity activity, String outOrderId, int payResult) {
        super(activity, "订单号：" + outOrderId);
        setTitle(payResult == 1 ? "支付成功" : "支付失败");
        setRightButtonText("确定");
    }
}
