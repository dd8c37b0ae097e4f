/*
 * Drives the pay page through Robolectric against the server that SdkTestBase starts. Each test
 * opens the page for 1200 fen, which is shown as 12.00, mostly as alice and sometimes as bob. The
 * helpers click and then idle the main looper, send raw touch events, or run the payment activity
 * the page launched and pass its result back through the shadow, so the page handles it as it
 * would on return from the system. The tests share static StubServer state (users, billingPaid,
 * events), and some of them change it partway through.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.ui.activity.CouponChooseActivity;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.brivivia.sdk.ui.activity.PayOrderActivity;
import com.brivivia.sdk.ui.dialog.MessageDialog;
import com.brivivia.sdk.ui.dialog.PayResultDialog;
import com.brivivia.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay page as the game opens it. alice: 20.5 coin, 8 black gold, coupon c-2 (2 yuan off from 10),
 * a 10% subsidy; bob: 1 coin, no coupon, no subsidy. The config opens Alipay and coin pay, not WeChat.
 */
public class PayTest extends SdkTestBase {
    PayActivity pay;

    /**
     * Returns only once requiredCoin is positive, so every test starts from a page whose amounts
     * are filled in; otherwise await fails after 500 polls.
     */
    void open(String user, int money) throws Exception {
        startSdk();
        signIn(user, user + "123");
        pay = openPay(money);
        await(() -> pay.requiredCoin > 0);
    }

    /**
     * performClick runs the listener at once, and the always-true await then idles the main looper
     * once so that posted toasts, dialogs and refreshes run before the test asserts.
     */
    void click(View view) {
        view.performClick();
        await(() -> true);
    }

    /** A finger's tap (down, then up) on the view's middle, dispatched to the page's window. */
    void tap(View view) {
        // getLocationInWindow gives the top-left corner in window coordinates, which is what the
        // activity's dispatchTouchEvent expects; adding half the width and height hits the centre.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one down time, so they form a single gesture; meta state 0 means
            // no modifier keys.
            pay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    /** Runs the payment activity that the page started and hands its result back; answers pay_result. */
    int payResult() {
        // This is the intent the pay button started for a result; if nothing was started, reading
        // .intent on null throws and fails the test.
        Intent order = shadowOf(pay).getNextStartedActivityForResult().intent;
        // Builds PayOrderActivity with that intent and waits until it finishes itself, then hands
        // its result code and intent to the pay page.
        Activity activity = Robolectric.buildActivity(PayOrderActivity.class, order).setup().get();
        await(activity::isFinishing);
        shadowOf(pay).receiveResult(order, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        await(() -> true);
        // A value of -1 means the result intent had no pay_result extra.
        return shadowOf(activity).getResultIntent().getIntExtra("pay_result", -1);
    }

    @Test
    public void loadsPayDataAndRetriesAfterAnError() throws Exception {
        startSdk();
        signIn("alice", "alice123");
        // The user table is copied and then emptied, so the server cannot answer for alice and the
        // first load fails; it is refilled before the retry.
        Map<String, JSONObject> users = new HashMap<>(StubServer.users);
        StubServer.users.clear();
        pay = openPay(1200);
        await(() -> "加载失败，点击重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load the page content stays invisible.
        assertEquals(View.INVISIBLE, pay.scrollView.getChildAt(0).getVisibility());
        StubServer.users.putAll(users);
        // The retry is triggered by a touch on the scroll view, so the test sends a real down/up
        // pair through the window instead of a click.
        tap(pay.scrollView);
        await(() -> pay.scrollView.getChildAt(0).getVisibility() == View.VISIBLE);
        // These values come from alice's account: one coupon, 20.5 coin and the subsidy section.
        assertEquals("有 1 张可用代金券", text(pay, R.id.ppx_tv_coupon));
        assertEquals("20.5", text(pay, R.id.ppx_tv_balance));
        assertEquals("新人补贴", text(pay, R.id.ppx_tv_subsidy_title));
    }

    @Test
    public void couponChosenThenOrderAmountAndItsError() throws Exception {
        open("alice", 1200);
        click(pay.couponText);
        Intent choose = shadowOf(pay).getNextStartedActivityForResult().intent;
        // The coupon chooser receives the order amount in fen.
        assertEquals(1200, choose.getIntExtra("money", 0));
        CouponChooseActivity coupons = Robolectric.buildActivity(CouponChooseActivity.class, choose).setup().get();
        await(() -> coupons.listView.getCount() == 2);
        // The chooser lists two rows for alice, and position 1 picks coupon c-2.
        coupons.listView.performItemClick(null, 1, 1);
        shadowOf(pay).receiveResult(choose, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        // Worked through: 1200 fen less the 2-yuan (200 fen) coupon gives 1000, shown as 10.00 to
        // pay against an original 12.00.
        await(() -> pay.requiredCoin == 1000);
        assertEquals("10.00", text(pay, R.id.ppx_tv_pay_amount));
        assertEquals("12.00", text(pay, R.id.ppx_tv_original_amount));
        assertEquals("满10元减2元全部游戏", text(pay, R.id.ppx_tv_coupon));

        // Asking for an amount with c-30, a coupon alice does not hold, makes the server answer
        // with an error that appears in a MessageDialog.
        pay.mPresenter.loadOrderAmount(1200, "c-30", 0);
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog error = (MessageDialog) ShadowDialog.getLatestDialog();
        // The right button dismisses the error, and the failed request leaves the earlier 1000
        // unchanged.
        error.rightButton.performClick();
        await(() -> !pay.loadingDialog.isShowing());
        assertEquals(1000, pay.requiredCoin);
        assertFalse(error.isShowing());

        click(pay.blackGoldExpandLayout);
        click(pay.blackGoldLayout);
        // Choosing black gold drops the selected coupon, so the required amount returns to the
        // full 1200.
        assertEquals("黑金支付不可使用代金券", ShadowToast.getTextOfLatestToast());
        assertNull(pay.selectedCoupon);
        await(() -> pay.requiredCoin == 1200);
    }

    @Test
    public void channelsFollowTheConfigAndExcludeEachOther() throws Exception {
        open("alice", 1200);
        // Icons are checked by the drawable resource they were created from; WeChat shows its
        // disabled icon because the config does not open it.
        assertEquals(R.drawable.ppx_ic_alipay, shadowOf(pay.alipayIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ppx_ic_wechat_disabled, shadowOf(pay.wechatIcon.getDrawable()).getCreatedFromResId());
        assertTrue(pay.alipayCheckBox.isChecked());
        // Clicking the unopened WeChat row only shows a toast, but it also clears the Alipay
        // check, so no channel is left checked.
        click(pay.wechatLayout);
        assertEquals("微信支付暂未开通，请使用其它支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.wechatCheckBox.isChecked() || pay.alipayCheckBox.isChecked());
        // Alipay and then coin ends with only coin checked, because the channels exclude each
        // other.
        click(pay.alipayLayout);
        click(pay.coinLayout);
        assertTrue(pay.coinCheckBox.isChecked());
        assertFalse(pay.alipayCheckBox.isChecked());
        // Under coin pay the coupon row shows that coupons cannot be used, in place of the coupon
        // count.
        assertEquals("金币支付不可使用代金券", text(pay, R.id.ppx_tv_coupon));
        click(pay.blackGoldExpandLayout);
        click(pay.blackGoldLayout);
        assertTrue(pay.blackGoldCheckBox.isChecked());
        // Black gold clears the coin check and disables the coupon row.
        assertFalse(pay.coinCheckBox.isChecked() || pay.couponText.isEnabled());
        // The config JSON is edited in place and the coin row reads coin_pay when clicked, so 0
        // makes the row refuse.
        ConfigManager.getInstance().getChlConfInfo().json.put("coin_pay", 0);
        click(pay.coinLayout);
        assertEquals("该游戏暂不支持金币支付，请使用其它支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.coinCheckBox.isChecked());
    }

    @Test
    public void subsidyRefusesCoinAndBlackGold() throws Exception {
        open("alice", 1200);
        // Coin is chosen before the subsidy is switched on, to show that the switch moves the
        // choice back to Alipay.
        click(pay.coinLayout);
        click(pay.subsidySwitch);
        // The 10% subsidy takes 120 off 1200, which leaves 1080.
        await(() -> pay.requiredCoin == 1080);
        assertTrue(pay.alipayCheckBox.isChecked());
        assertEquals("新人补贴不可用代金券", text(pay, R.id.ppx_tv_coupon));
        // While the subsidy is on, black gold is refused with a toast and stays unchecked.
        click(pay.blackGoldLayout);
        assertEquals("新人补贴活动不可使用金币、黑金进行支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.blackGoldCheckBox.isChecked());
        click(pay.subsidyHelpIcon);
        // The help icon opens a MessageDialog whose message is the subsidy page URL on the server.
        assertEquals(StubServer.url + "/web/subsidy", ((MessageDialog) ShadowDialog.getLatestDialog()).messageText.getText().toString());
    }

    @Test
    public void coinPaymentLowersTheBalance() throws Exception {
        open("alice", 1200);
        // Clicking the already-checked Alipay row unchecks it, so paying with no channel only
        // shows a toast.
        click(pay.alipayLayout);
        click(pay.payButton);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(pay.coinLayout);
        click(pay.payButton);
        assertEquals(1, payResult());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof PayResultDialog));
        // Alice's coin drops from 20.5 to 8.5, which is the 12 coin of the order.
        await(() -> text(pay, R.id.ppx_tv_balance).equals("8.5"));
        // isPaying is cleared once the result has been handled.
        assertFalse(pay.isPaying);
    }

    @Test
    public void tooLittleCoinOffersRecharge() throws Exception {
        open("bob", 1200);
        click(pay.coinLayout);
        click(pay.payButton);
        // Bob has 1 coin against the 12 needed, so no payment activity starts and a MessageDialog
        // appears instead.
        assertNull(shadowOf(pay).getNextStartedActivityForResult());
        ((MessageDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        // The dialog's right button opens the server's recharge page, and the application, not the
        // pay activity, starts it.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith(StubServer.url + "/web/recharge"));
    }

    @Test
    public void eachPayResult() throws Exception {
        open("alice", 1200);
        click(pay.payButton);
        // The default Alipay order gives 4 while the server's billingPaid flag is off; with the
        // flag on, the same order gives 3, and event 3 then reaches the server.
        assertEquals(4, payResult());
        StubServer.billingPaid = true;
        click(pay.payButton);
        assertEquals(3, payResult());
        await(() -> StubServer.events.contains(3));
        // Reopening as bob restarts the SDK and signs in again within the same test.
        open("bob", 1200);
        click(pay.blackGoldExpandLayout);
        click(pay.blackGoldLayout);
        click(pay.payButton);
        assertEquals(2, payResult());
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTellsTheGameUnlessPaying() throws Exception {
        open("alice", 1200);
        click(pay.closeButton);
        ((MessageDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        assertFalse(pay.isFinishing());
        assertEquals(0, payCancels);
        click(pay.closeButton);
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        // The left button finishes the page, dismisses the dialog and calls onPayCancel once.
        confirm.leftButton.performClick();
        assertTrue(pay.isFinishing());
        assertFalse(confirm.isShowing());
        assertEquals(1, payCancels);
        // Back reports another cancel, even though the page is already finishing.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, payCancels);
        // While isPaying is set, back is consumed (onKeyDown returns true), shows a wait toast and
        // reports no cancel.
        pay.isPaying = true;
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("正在支付中，请稍候...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, payCancels);
    }

    @Test
    public void userInfoChangedRefreshesBalances() throws Exception {
        open("alice", 1200);
        // Setting a new account on UserManager is enough to refresh the open page: coin 3 shows as
        // 3.0, and black gold 4.5 shows in the view with id ppx_tv_coin_balance.
        UserManager.getInstance().setAccount(new JSONObject("{token: 't', coin_balance: 3, black_gold_balance: 4.5}"));
        await(() -> text(pay, R.id.ppx_tv_balance).equals("3.0"));
        assertEquals("4.5", text(pay, R.id.ppx_tv_coin_balance));
    }
}
