/*
 * Shared base for the Robolectric SDK tests. startSdk starts the server, resets the UserManager
 * account and ConfigManager config singletons, and initialises SdkCore against the server's URL.
 * signIn logs in through StubSignIn, and await pumps the main looper while answers arrive from the
 * server's thread. Because startSdk resets the singletons each time, a test can restart and sign
 * in as another user.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.core.SdkCore;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.data.remote.ApiClient;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.brivivia.stubs.StubServer;
import com.brivivia.stubs.StubSignIn;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Starts the stand-in server and the SDK against it, as a game does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts onPayCancel calls from the SDK listener; JUnit builds a new instance for each test,
     * so the count starts at 0 every time.
     */
    public int payCancels;

    public void startSdk() throws Exception {
        String url = StubServer.start();
        // These singletons outlive a single test, so they are reset here, and the null config is
        // also how the wait below tells that a fresh config has arrived.
        UserManager.getInstance().account = new JSONObject();
        ConfigManager.getInstance().chlConfInfo = null;
        SdkCore.init(app, 1, url, new SdkCore.SdkListener() {
            public void onInitResult(boolean success) {
            }

            public void onPayCancel() {
                payCancels++;
            }
        });
        // The config arrives asynchronously from the server, so tests would otherwise read an
        // empty config.
        await(() -> ConfigManager.getInstance().getChlConfInfo() != null);
    }

    public void signIn(String user, String password) {
        StubSignIn.signIn(user, password, new ApiClient.Callback() {
            public void onSuccess(JSONObject data) {
            }

            public void onFailure(String message) {
            }
        });
        // Both callbacks are empty, and success is judged only by UserManager reporting a
        // logged-in user.
        await(() -> UserManager.isLoggedIn());
    }

    public Activity gameActivity() {
        // A plain Activity set up by Robolectric hosts the float views, as a game activity would.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public PayActivity openPay(int money) {
        // PayInfo carries the amount in fen, and the page reads it from the payinfo extra.
        Intent intent = new Intent(app, PayActivity.class).putExtra("payinfo", new PayInfo(money));
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        // The view is cast to TextView, so an id of another view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (answers come from the server's thread). */
    public static void await(Callable<Boolean> condition) {
        // Polls up to 500 times, each time idling the looper, checking the condition and then
        // sleeping 10 ms, so it gives up after at least five seconds; an always-true condition
        // just idles once.
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Any exception from the condition or the sleep is rethrown as AssertionError, which
            // fails the test.
            throw new AssertionError(e);
        }
        assertTrue("timed out", false);
    }
}
