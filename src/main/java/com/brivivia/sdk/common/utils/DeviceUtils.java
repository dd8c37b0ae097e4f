/*
 * Returns the status bar height in pixels by looking up the platform's dimension resource by name,
 * or 0 when no such resource exists.
 */
package com.brivivia.sdk.common.utils;

import android.content.Context;

public class DeviceUtils {

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId == 0 ? 0 : context.getResources().getDimensionPixelSize(resId);
    }
}
