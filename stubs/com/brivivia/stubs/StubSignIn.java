/*
 * Stands in for the sign-in service, which is not in this project: signs a user of the stand-in
 * server's data in and hands the server's account answer to UserManager.
 */
package com.brivivia.stubs;

import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.data.remote.ApiClient;

import org.json.JSONObject;

public class StubSignIn {

    public static void signIn(String userName, String password, final ApiClient.Callback callback) {
        ApiClient.post("login", ApiClient.params("username", userName, "password", password, "token", ""), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject account) {
                UserManager.getInstance().setAccount(account);
                callback.onSuccess(account);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }
}
