/*
 * Keeps the signed-in account as one JSON object in a single shared instance, and the static
 * getters read single keys from it, giving an empty string or 0 when a key is absent. setAccount
 * swaps the whole object and broadcasts USER_INFO_CHANGED through BroadcastUtil, which needs
 * SdkCore's context, so SdkCore.init must have run first. setCoinAmount edits the held object in
 * place and sends no broadcast.
 */
package com.brivivia.sdk.common.user;

import android.content.Intent;
import android.text.TextUtils;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.common.core.SDKActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, as the server describes the account; balances are in yuan.
 */
public class UserManager {
    public static final UserManager instance = new UserManager();

    /**
     * Starts empty, so before any setAccount isLoggedIn is false and the text getters return empty
     * strings.
     */
    public JSONObject account = new JSONObject();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Takes the account the server answered and tells the SDK's pages (USER_INFO_CHANGED).
     */
    public void setAccount(JSONObject account) {
        // The given object is kept, not copied, so the caller's later changes to it show here too.
        this.account = account;
        BroadcastUtil.sendBroadcast(new Intent(SDKActions.USER_INFO_CHANGED));
    }

    /**
     * A NaN or infinite amount makes put throw, and that is rethrown as an
     * IllegalArgumentException.
     */
    public void setCoinAmount(float coinAmount) {
        try {
            account.put("coin_balance", coinAmount);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * True once the account has a non-empty token.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public static String getUserName() {
        return instance.account.optString("username");
    }

    public static String getToken() {
        return instance.account.optString("token");
    }

    public static String getUserId() {
        return instance.account.optString("user_id");
    }

    public static String getNickname() {
        return instance.account.optString("nickname");
    }

    public static String getAvatar() {
        return instance.account.optString("avatar");
    }

    public static String getPhone() {
        return instance.account.optString("phone");
    }

    // 1 已实名
    public static int getRealNameState() {
        return instance.account.optInt("real_name_state");
    }

    public static int getLevelState() {
        return instance.account.optInt("level_state");
    }

    public static int getLevel() {
        return instance.account.optInt("level");
    }

    public static int getSecurityState() {
        return instance.account.optInt("security_state");
    }

    public static int getAccountType() {
        return instance.account.optInt("account_type");
    }

    // 1 通过手机验证修改密码
    public static int getPasswordMode() {
        return instance.account.optInt("password_mode");
    }

    public static float getCoinAmount() {
        // A coin_balance that is absent or cannot be read as a number gives 0.
        return (float) instance.account.optDouble("coin_balance", 0);
    }

    public static float getCoinBalance() {
        return getCoinAmount();
    }

    public static float getBlackGoldBalance() {
        return (float) instance.account.optDouble("black_gold_balance", 0);
    }
}
