/*
 * Shows short toasts through SdkCore's context, so SdkCore.init must run first; the id overload
 * resolves the text.
 */
package com.brivivia.framework.utils;

import android.widget.Toast;

import com.brivivia.sdk.common.core.SdkCore;

public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(SdkCore.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(SdkCore.getContext().getString(resId));
    }
}
