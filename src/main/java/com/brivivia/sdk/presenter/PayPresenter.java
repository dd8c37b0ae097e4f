/*
 * Two requests feed the PayView: loadPayData fetches the page set-up for an amount, and
 * loadOrderAmount fetches the price once a coupon or subsidy choice is known. Callbacks arrive on
 * the main thread through ApiClient. loadOrderAmount calls showLoading before sending, and its
 * callbacks pass the result on without calling hideLoading.
 */
package com.brivivia.sdk.presenter;

import com.brivivia.sdk.data.remote.ApiClient;
import com.brivivia.sdk.data.remote.task.PayInfoResponse;

import org.json.JSONObject;

/**
 * The pay page's data from the server: amounts in fen, the balance in yuan.
 */
public class PayPresenter {

    public interface PayView {
        void showLoading();

        void hideLoading();

        void onPayDataReady(int payType, int couponCount, int requiredCoin, String noticeMessage,
                            float balance, String subsidyTitle, String subsidyDesc, String subsidyWebUrl);

        void onCouponUnavailable();

        void onPayInfoLoaded(PayInfoResponse response);

        void onPayError();
    }

    public PayView view;

    public PayPresenter(PayView view) {
        this.view = view;
    }

    public void loadPayData(String userName, String token, int money) {
        // The token passed here is sent in place of the one ApiClient would add from UserManager.
        ApiClient.post("pay/data", ApiClient.params("username", userName, "token", token, "money", money), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                view.hideLoading();
                // Missing fields arrive as 0, "" or a 0 balance through the opt* defaults.
                view.onPayDataReady(data.optInt("pay_type"), data.optInt("coupon_count"), data.optInt("required_coin"),
                        data.optString("notice"), (float) data.optDouble("balance", 0), data.optString("subsidy_title"),
                        data.optString("subsidy_desc"), data.optString("subsidy_web_url"));
            }

            @Override
            public void onFailure(String message) {
                // Every failure, network errors included, is reported as the coupon being
                // unavailable, and hideLoading is not called.
                view.onCouponUnavailable();
            }
        });
    }

    public void loadOrderAmount(int money, String couponId, int subsidyState) {
        view.showLoading();
        ApiClient.post("pay/amount", ApiClient.params("money", money, "coupon", couponId, "subsidy", subsidyState), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onPayInfoLoaded(new PayInfoResponse(data));
            }

            @Override
            public void onFailure(String message) {
                view.onPayError();
            }
        });
    }
}
