/*
 * Describes one red-dot marker from the server: which float-menu item it sits on, its status,
 * version, type and id. It is Parcelable, so FloatMenuActions can pass it to UserCenterActivity as
 * the reddot extra. Absent keys read as 0 or an empty string.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;

import org.json.JSONObject;

public class RedPointInfo extends JsonEntity {
    public static final Creator<RedPointInfo> CREATOR = new Creator<RedPointInfo>() {
        @Override
        public RedPointInfo createFromParcel(Parcel in) {
            return new RedPointInfo(in);
        }

        @Override
        public RedPointInfo[] newArray(int size) {
            return new RedPointInfo[size];
        }
    };

    public RedPointInfo(Parcel in) {
        super(in);
    }

    public RedPointInfo(JSONObject json) {
        super(json);
    }

    // 1 菜单第一项, 2 菜单第二项
    public int getEntryType() {
        return json.optInt("entry_type");
    }

    public int getStatus() {
        return json.optInt("status");
    }

    public String getVersion() {
        return json.optString("version");
    }

    // 1 通知消息
    public int getType() {
        return json.optInt("type");
    }

    public String getId() {
        return json.optString("id");
    }
}
