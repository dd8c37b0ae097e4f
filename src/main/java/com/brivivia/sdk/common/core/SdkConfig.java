package com.brivivia.sdk.common.core;

/**
 * The settings the game gives when it starts the SDK.
 */
public class SdkConfig {
    // 0 横屏, 1 竖屏
    public static int screenOrientation;
    // 服务端地址
    public static String serverUrl;

    public static int getScreenOrientation() {
        return screenOrientation;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
