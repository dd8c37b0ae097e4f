/*
 * Checks that the float ball, the float menu button, the user center and the pay page each come up
 * for a signed-in alice, with their views attached and filled from the server's answers.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.helper.FloatMenuHelper;
import com.brivivia.sdk.common.helper.FloatViewManager;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.brivivia.sdk.ui.activity.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Each of the four screens opens from the first commit's code with its views bound. */
public class ScreensTest extends SdkTestBase {

    @Before
    public void setUp() throws Exception {
        // Every test starts the SDK and signs in first, because each screen reads the account.
        startSdk();
        signIn("alice", "alice123");
    }

    @Test
    public void floatBall() {
        // The float views attach to the window of a plain activity built by gameActivity.
        FloatViewManager manager = new FloatViewManager(gameActivity());
        manager.attach();
        await(() -> manager.floatView.isRedPointShown());
        assertTrue(manager.floatView.isAttachedToWindow());
        // Both float views start at x = -24 in their layout params.
        assertEquals(-24, manager.floatParams.x);
    }

    @Test
    public void floatMenuButton() {
        // The static instance is cleared so that getInstance builds a helper for this test's
        // activity instead of reusing one left by an earlier test.
        FloatMenuHelper.instance = null;
        FloatMenuHelper helper = FloatMenuHelper.getInstance(gameActivity());
        helper.show2();
        await(() -> helper.menuButton.isAttachedToWindow());
        assertEquals(-24, helper.layoutParams.x);
    }

    @Test
    public void userCenter() {
        Activity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The nickname arrives from the server, and the phone is shown masked.
        await(() -> text(activity, R.id.ppx_tv_nickname).equals("小艾"));
        assertEquals("138****5678", text(activity, R.id.ppx_tv_phone));
    }

    @Test
    public void payPage() {
        Activity activity = openPay(1200);
        // Waits on the coupon count, which comes from the server, before checking the user name
        // and the 12.00 amount for 1200 fen.
        await(() -> text(activity, R.id.ppx_tv_coupon).equals("有 1 张可用代金券"));
        assertEquals("alice", text(activity, R.id.ppx_tv_user_name));
        assertEquals("12.00", text(activity, R.id.ppx_tv_pay_amount));
    }
}
