/*
 * Holds the server's config as three parsed parts in one shared instance. load replaces all three
 * together and sets to null any part whose key (chl, other, btgo) is absent or not an object.
 * Readers must allow for null, as PayChannelUtils does, since nothing is loaded until SdkCore's
 * config call succeeds.
 */
package com.brivivia.sdk.common.core;

import com.brivivia.sdk.common.entity.BtgoAppInfo;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.OtherConfigInfo;

import org.json.JSONObject;

/**
 * The config the server gives when the SDK starts; each part is null when the server leaves it out.
 */
public class ConfigManager {
    public static final ConfigManager instance = new ConfigManager();

    public ChlConfInfo chlConfInfo;
    public OtherConfigInfo otherConfigInfo;
    public BtgoAppInfo btgoAppInfo;

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * A null config throws a NullPointerException at the first optJSONObject.
     */
    public void load(JSONObject config) {
        JSONObject chl = config.optJSONObject("chl");
        JSONObject other = config.optJSONObject("other");
        JSONObject btgo = config.optJSONObject("btgo");
        chlConfInfo = chl == null ? null : new ChlConfInfo(chl);
        otherConfigInfo = other == null ? null : new OtherConfigInfo(other);
        btgoAppInfo = btgo == null ? null : new BtgoAppInfo(btgo);
    }

    public ChlConfInfo getChlConfInfo() {
        return chlConfInfo;
    }

    public OtherConfigInfo getOtherConfigInfo() {
        return otherConfigInfo;
    }

    public BtgoAppInfo getBtgoAppInfo() {
        return btgoAppInfo;
    }
}
