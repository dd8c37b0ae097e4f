package com.brivivia.sdk.common.core;

import android.content.Context;

import com.brivivia.sdk.data.remote.ApiClient;

import org.json.JSONObject;

/**
 * Where the game starts the SDK and hears back from it.
 */
public class SdkCore {

    public interface SdkListener {
        // 初始化结果：配置是否已从服务端加载
        void onInitResult(boolean success);

        // 充值页面未支付即关闭
        void onPayCancel();
    }

    public static Context context;
    public static SdkListener listener;

    /**
     * Starts the SDK: keeps the settings, then loads the config from the server into ConfigManager.
     */
    public static void init(Context appContext, int screenOrientation, String serverUrl, SdkListener sdkListener) {
        context = appContext.getApplicationContext();
        SdkConfig.screenOrientation = screenOrientation;
        SdkConfig.serverUrl = serverUrl;
        listener = sdkListener;
        ApiClient.post("config", ApiClient.params(), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                ConfigManager.getInstance().load(data);
                listener.onInitResult(true);
            }

            @Override
            public void onFailure(String message) {
                listener.onInitResult(false);
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static void onPayCancel() {
        listener.onPayCancel();
    }
}
