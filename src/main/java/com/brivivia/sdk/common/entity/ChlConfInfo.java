package com.brivivia.sdk.common.entity;

import org.json.JSONObject;

/**
 * 渠道配置: the icons, the service link and which pay channels are open (1).
 */
public class ChlConfInfo extends JsonEntity {
    public ChlConfInfo(JSONObject json) {
        super(json);
    }

    public String getFloatIconUrl() {
        return json.optString("float_icon_url");
    }

    public String getIconUrl() {
        return json.optString("icon_url");
    }

    public String getServiceJumpUrl() {
        return json.optString("service_jump_url");
    }

    // channel: alipay, wechat, coin
    public int getPayStatus(String channel) {
        return json.optInt(channel + "_pay");
    }
}
