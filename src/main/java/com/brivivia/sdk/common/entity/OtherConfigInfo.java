/*
 * Wraps the config's other object: service_url, pay_limit and alipay_tip, with an empty string or
 * 0 when a key is absent.
 */
package com.brivivia.sdk.common.entity;

import org.json.JSONObject;

public class OtherConfigInfo extends JsonEntity {
    public OtherConfigInfo(JSONObject json) {
        super(json);
    }

    public String getServiceUrl() {
        return json.optString("service_url");
    }

    public int getPayLimit() {
        return json.optInt("pay_limit");
    }

    public String getAlipayTip() {
        return json.optString("alipay_tip");
    }
}
