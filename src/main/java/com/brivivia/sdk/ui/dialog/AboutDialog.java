/*
 * A MessageDialog whose message is the SDK version; DebugDialog reads the same SDK_VERSION
 * constant.
 */
package com.brivivia.sdk.ui.dialog;

import android.app.Activity;

public class AboutDialog extends MessageDialog {
    public static final String SDK_VERSION = "1.0.0";

    public AboutDialog(Activity activity) {
        super(activity, "SDK 版本：" + SDK_VERSION);
        setTitle("关于");
        setRightButtonText("确定");
    }
}
