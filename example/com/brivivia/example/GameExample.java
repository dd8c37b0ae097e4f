/*
 * Drives the SDK end to end in one Robolectric test and prints what each step shows. It starts
 * SdkCore against the address StubServer.start() returns. Once onInitResult is called, with true
 * or false, the listener signs alice in and sets ready if that succeeds. Each step that waits on
 * the server or the main thread is followed by runMainLooper, so the callbacks have run before the
 * next print reads their results. The float ball, the user center and the pay page are then built
 * in that order, the pay page with a PayInfo of 1200 fen.
 */
package com.brivivia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brivivia.sdk.R;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.core.SdkCore;
import com.brivivia.sdk.common.helper.FloatViewManager;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.data.remote.ApiClient;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.brivivia.sdk.ui.activity.UserCenterActivity;
import com.brivivia.stubs.StubServer;
import com.brivivia.stubs.StubSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part, under Robolectric (the Android host here): starts the stand-in server, starts
 * the SDK against it, signs a user in, attaches the float ball to a game activity, opens the user
 * center and the pay page, and prints what each shows. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Set only by the sign-in callback; it stays false if sign-in fails or its answer has not come
     * within runMainLooper's wait.
     */
    public boolean ready;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkCore.init(app, 1, StubServer.start(), new SdkCore.SdkListener() {
            public void onInitResult(boolean success) {
                System.out.println("SDK started: " + success);
                StubSignIn.signIn("alice", "alice123", new ApiClient.Callback() {
                    public void onSuccess(JSONObject account) {
                        ready = true;
                    }

                    public void onFailure(String message) {
                        System.out.println("sign-in failed: " + message);
                    }
                });
            }

            public void onPayCancel() {
                System.out.println("pay page left unpaid");
            }
        });
        // The sign-in only starts from onInitResult, so this one wait has to cover two server
        // round trips.
        runMainLooper();
        System.out.println("signed in: " + ready + ", user " + UserManager.getUserName());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewManager floatViewManager = new FloatViewManager(game);
        floatViewManager.attach();
        runMainLooper();
        System.out.println("float ball attached at x=" + floatViewManager.floatParams.x + ", y="
                + floatViewManager.floatParams.y + ", red point: " + floatViewManager.floatView.isRedPointShown());

        Activity userCenter = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        runMainLooper();
        System.out.println("user center: " + text(userCenter, R.id.ppx_tv_nickname) + " / "
                + text(userCenter, R.id.ppx_tv_account) + " / " + text(userCenter, R.id.ppx_tv_phone));

        // 1200 fen, which PayInfo.getMoneyYuan turns into 12.00.
        Intent intent = new Intent(app, PayActivity.class).putExtra("payinfo", new PayInfo(1200));
        Activity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        runMainLooper();
        System.out.println("pay page: " + text(pay, R.id.ppx_tv_user_name) + " pays " + text(pay, R.id.ppx_tv_pay_amount)
                + " yuan; " + text(pay, R.id.ppx_tv_user_balance) + "; " + text(pay, R.id.ppx_tv_coupon));
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Lets the server's answers, which come on other threads, reach the main thread.
    public static void runMainLooper() throws InterruptedException {
        // Thirty rounds of 20 ms give other threads about 600 ms; each idle runs whatever they
        // have queued on the main looper by then.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
