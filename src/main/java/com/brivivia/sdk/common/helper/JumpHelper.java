/*
 * Opens the SDK's web pages in whatever app views the link. Each open method names one page, and
 * openWebPage builds serverUrl/web/page with the user's token as the token query parameter. Before
 * sign-in the token is empty, but the parameter is still added.
 */
package com.brivivia.sdk.common.helper;

import android.content.Intent;
import android.net.Uri;

import com.brivivia.sdk.common.core.SdkConfig;
import com.brivivia.sdk.common.core.SdkCore;
import com.brivivia.sdk.common.user.UserManager;

/**
 * Opens the pages of the SDK's web center, under the server's address, for the signed-in user.
 */
public class JumpHelper {

    public static void openAccountPage() {
        openWebPage("account");
    }

    public static void openFeedback() {
        openWebPage("feedback");
    }

    public static void openPrivacy() {
        openWebPage("privacy");
    }

    public static void openSecurity() {
        openWebPage("security");
    }

    public static void openHelpCenter() {
        openWebPage("help");
    }

    public static void openNotice() {
        openWebPage("notice");
    }

    public static void openChangePhone() {
        openWebPage("change_phone");
    }

    public static void openWebPage(String page) {
        Uri uri = Uri.parse(SdkConfig.getServerUrl() + "/web/" + page).buildUpon()
                .appendQueryParameter("token", UserManager.getToken()).build();
        // The start comes from the application context, which needs FLAG_ACTIVITY_NEW_TASK or
        // Android throws.
        SdkCore.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
