/*
 * Building the presenter sends the "account" request at once, carrying only the token ApiClient
 * adds. On success the account JSON is stored in UserManager before the view is told, so the view
 * sees the stored account when onAccountUpdated runs. Failures change nothing.
 */
package com.brivivia.sdk.presenter;

import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.data.remote.ApiClient;

import org.json.JSONObject;

/**
 * Refreshes the signed-in account from the server as the user center opens.
 */
public class UserCenterPresenter {

    public interface UserCenterView {
        void onAccountUpdated();
    }

    public UserCenterView view;

    public UserCenterPresenter(UserCenterView view) {
        this.view = view;
        refreshAccount();
    }

    public void refreshAccount() {
        ApiClient.post("account", ApiClient.params(), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                UserManager.getInstance().setAccount(data);
                view.onAccountUpdated();
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }
}
