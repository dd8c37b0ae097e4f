/*
 * The message is assembled once in the constructor from SdkConfig, UserManager and
 * AboutDialog.SDK_VERSION, one value per line. An open dialog therefore does not follow later
 * changes.
 */
package com.brivivia.sdk.ui.dialog;

import android.app.Activity;

import com.brivivia.sdk.common.core.SdkConfig;
import com.brivivia.sdk.common.user.UserManager;

/**
 * What the SDK runs with, for the game's developers.
 */
public class DebugDialog extends MessageDialog {

    public DebugDialog(Activity activity) {
        super(activity, "服务端：" + SdkConfig.getServerUrl() + "\n屏幕方向：" + SdkConfig.getScreenOrientation()
                + "\n用户ID：" + UserManager.getUserId() + "\nSDK 版本：" + AboutDialog.SDK_VERSION);
        setTitle("调试信息");
        setRightButtonText("确定");
    }
}
