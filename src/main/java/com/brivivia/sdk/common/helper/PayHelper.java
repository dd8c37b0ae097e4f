/*
 * Opens the coin recharge web page through JumpHelper.
 */
package com.brivivia.sdk.common.helper;

public class PayHelper {

    // 金币充值
    public static void openCoinRecharge() {
        JumpHelper.openWebPage("recharge");
    }
}
