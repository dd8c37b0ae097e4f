/*
 * Names the intent actions of the SDK's broadcasts, which BroadcastUtil keeps to the game's own
 * package; UserManager.setAccount sends USER_INFO_CHANGED.
 */
package com.brivivia.sdk.common.core;

/**
 * Actions of the SDK's in-app broadcasts.
 */
public class SDKActions {
    public static final String SHOW_FLOAT_VIEW = "com.brivivia.sdk.action.SHOW_FLOAT_VIEW";
    public static final String HIDE_FLOAT_VIEW = "com.brivivia.sdk.action.HIDE_FLOAT_VIEW";
    public static final String GET_REBATE = "com.brivivia.sdk.action.GET_REBATE";
    public static final String USER_INFO_CHANGED = "com.brivivia.sdk.action.USER_INFO_CHANGED";
}
