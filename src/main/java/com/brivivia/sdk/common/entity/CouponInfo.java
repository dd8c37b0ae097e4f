/*
 * Wraps one coupon's JSON (coupon_id, title, subtitle), and each getter gives an empty string when
 * its key is absent. CREATOR rebuilds a coupon from the JSON text that JsonEntity writes, so
 * coupons can travel in intents.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;

import org.json.JSONObject;

public class CouponInfo extends JsonEntity {
    public static final Creator<CouponInfo> CREATOR = new Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel in) {
            return new CouponInfo(in);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };

    public CouponInfo(Parcel in) {
        super(in);
    }

    public CouponInfo(JSONObject json) {
        super(json);
    }

    public String getCouponId() {
        return json.optString("coupon_id");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getSubtitle() {
        return json.optString("subtitle");
    }
}
