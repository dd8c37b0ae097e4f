package com.brivivia.sdk.ui.dialog;

import android.app.Activity;

/**
 * Shows an order paid with the SDK's own currency (payResult 1, the only result it is shown for).
 */
public class PayResultDialog extends MessageDialog {

    public PayResultDialog(Activity activity, String outOrderId, int payResult) {
        super(activity, "订单号：" + outOrderId);
        setTitle("支付成功");
        setRightButtonText("确定");
    }
}
