package com.brivivia.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivivia.sdk.common.core.SdkCore;

/**
 * The SDK's in-app broadcasts, on the application context and kept inside the game's package.
 */
public class BroadcastUtil {

    public static void registerMultiReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        SdkCore.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void sendBroadcast(Intent intent) {
        Context context = SdkCore.getContext();
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
