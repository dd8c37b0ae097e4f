/*
 * Static helpers for checking and opening URLs, launching other apps through the package manager,
 * masking phone numbers and mapping a level to its icon. LEVEL_ICONS is the only shared value, a
 * fixed table indexed by level minus one.
 */
package com.brivivia.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivivia.sdk.R;
import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.core.SdkCore;
import com.brivivia.sdk.common.entity.ChlConfInfo;

public class SdkUtils {
    public static final int[] LEVEL_ICONS = {R.drawable.ppx_ic_level_1, R.drawable.ppx_ic_level_2,
            R.drawable.ppx_ic_level_3, R.drawable.ppx_ic_level_4, R.drawable.ppx_ic_level_5};

    // An http or https address with a host.
    public static boolean isUrlValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && !TextUtils.isEmpty(uri.getHost());
    }

    public static String getServiceJumpUrl() {
        ChlConfInfo chlConfInfo = ConfigManager.getInstance().getChlConfInfo();
        // Empty string when ConfigManager has no channel config yet.
        return chlConfInfo == null ? "" : chlConfInfo.getServiceJumpUrl();
    }

    public static void openUrl(Activity activity, String url) {
        // The URL is not checked here. When no app can handle it, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // Does nothing when the app is not installed.
    public static void launchApp(String packageName) {
        Context context = SdkCore.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets the launch start from a context that is not an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // 138****5678; a number shorter than 7 digits is shown as it is
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone == null ? "" : phone;
        }
        // Seven characters are still masked: "1234567" becomes "123****4567", which keeps every
        // digit and only inserts the stars.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    // 0 (no icon) outside levels 1 to 5
    public static int getLevelIconRes(int level) {
        return level >= 1 && level <= LEVEL_ICONS.length ? LEVEL_ICONS[level - 1] : 0;
    }
}
