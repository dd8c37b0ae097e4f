package com.brivivia.sdk.data.remote.task;

import com.brivivia.sdk.common.entity.JsonEntity;

import org.json.JSONObject;

/**
 * The order amount after a coupon or the subsidy, in fen.
 */
public class PayInfoResponse extends JsonEntity {
    public PayInfoResponse(JSONObject json) {
        super(json);
    }

    public String getNotice() {
        return json.optString("notice");
    }

    public int getAmount() {
        return json.optInt("amount");
    }
}
