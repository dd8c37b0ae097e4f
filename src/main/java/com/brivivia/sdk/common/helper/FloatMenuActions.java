/*
 * Maps the float menu's two items to pages. The first starts UserCenterActivity with the red-dot
 * info as the reddot extra; the second opens the help web page and does not use the activity it is
 * given.
 */
package com.brivivia.sdk.common.helper;

import android.app.Activity;
import android.content.Intent;

import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.ui.activity.UserCenterActivity;

/**
 * What the float menu's two items open.
 */
public class FloatMenuActions {

    // 个人中心
    public static void openFirstItem(Activity activity, RedPointInfo redPointInfo) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class).putExtra("reddot", redPointInfo));
    }

    // 帮助中心
    public static void openSecondItem(Activity activity) {
        JumpHelper.openHelpCenter();
    }
}
