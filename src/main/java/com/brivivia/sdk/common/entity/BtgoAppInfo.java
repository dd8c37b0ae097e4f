/*
 * Wraps the config's btgo object; getPackageName reads package_name, which is empty when the key
 * is absent.
 */
package com.brivivia.sdk.common.entity;

import org.json.JSONObject;

/**
 * The customer service app.
 */
public class BtgoAppInfo extends JsonEntity {
    public BtgoAppInfo(JSONObject json) {
        super(json);
    }

    public String getPackageName() {
        return json.optString("package_name");
    }
}
