/*
 * onCreate shows only a progress bar and sends the order built from the "payinfo", "channel" and
 * "mode" extras. Every answer ends in finishWith, which packs the outcome into the result extras.
 * finishWith always sets RESULT_OK, so callers must read pay_result; a request failure and a
 * missing pay_result both come back as 2.
 */
package com.brivivia.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.data.remote.ApiClient;

import org.json.JSONObject;

/**
 * Places the order with the server and finishes with its result: pay_result (1 paid with the SDK's
 * own currency, 2 failed, 3 paid through a pay channel, 4 cancelled), pay_msg, pay_outorderid,
 * pay_type.
 */
public class PayOrderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // The "payinfo" extra is required, because its json is read straight away.
        PayInfo payInfo = getIntent().getParcelableExtra("payinfo");
        ApiClient.post("pay/order", ApiClient.params("channel", getIntent().getIntExtra("channel", 0),
                "mode", getIntent().getIntExtra("mode", 0), "payinfo", payInfo.json), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The account is stored before finishing so the caller sees the updated state.
                JSONObject account = data.optJSONObject("account");
                if (account != null) {
                    // 余额已变更
                    UserManager.getInstance().setAccount(account);
                }
                // Missing fields default to pay_result 2, an empty message and order id, and
                // pay_type -1.
                finishWith(data.optInt("pay_result", 2), data.optString("pay_msg"),
                        data.optString("pay_outorderid"), data.optInt("pay_type", -1));
            }

            @Override
            public void onFailure(String message) {
                finishWith(2, message, "", -1);
            }
        });
    }

    public final void finishWith(int payResult, String payMsg, String outOrderId, int payType) {
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult).putExtra("pay_msg", payMsg)
                .putExtra("pay_outorderid", outOrderId).putExtra("pay_type", payType));
        finish();
    }
}
