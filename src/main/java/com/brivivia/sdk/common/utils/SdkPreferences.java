/*
 * Wraps the "ppx_sdk" SharedPreferences file. getInstance builds a new wrapper on each call, so
 * instances share only the stored file. Saves use apply, so readers see the value at once while
 * the disk write happens later.
 */
package com.brivivia.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivia.sdk.common.core.SdkCore;

/**
 * The SDK's stored values; a getter answers "" when nothing is stored.
 */
public class SdkPreferences {
    public SharedPreferences preferences;

    public SdkPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * SdkCore.getContext() must return a context before this is called.
     */
    public static SdkPreferences getInstance() {
        return new SdkPreferences(SdkCore.getContext().getSharedPreferences("ppx_sdk", Context.MODE_PRIVATE));
    }

    public String getFirstItemRedPointVersion() {
        return preferences.getString("first_item_red_point_version", "");
    }

    public String getSecondItemRedPointVersion() {
        return preferences.getString("second_item_red_point_version", "");
    }

    public void saveSecondItemRedPointVersion(String version) {
        preferences.edit().putString("second_item_red_point_version", version).apply();
    }

    public String getReadNoticeId() {
        return preferences.getString("read_notice_id", "");
    }

    public void setReadNoticeId(String noticeId) {
        preferences.edit().putString("read_notice_id", noticeId).apply();
    }
}
