/*
 * Answers whether a pay channel is open. The config's chl part must be loaded, and its channel_pay
 * value, e.g. alipay_pay, must be exactly 1; a missing part or key reads as closed.
 */
package com.brivivia.sdk.common.pay.utils;

import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.entity.ChlConfInfo;

/**
 * Which pay channels the config opens.
 */
public class PayChannelUtils {

    public static boolean isAlipayEnabled() {
        return isOpen("alipay");
    }

    public static boolean isWechatEnabled() {
        return isOpen("wechat");
    }

    public static boolean isCoinPayEnabled() {
        return isOpen("coin");
    }

    public static boolean isOpen(String channel) {
        ChlConfInfo chlConfInfo = ConfigManager.getInstance().getChlConfInfo();
        return chlConfInfo != null && chlConfInfo.getPayStatus(channel) == 1;
    }
}
