/*
 * Robolectric tests that drive FloatViewManager and FloatMenuHelper. Touches go straight to the
 * views, delayed work runs on the main looper through later(), and server answers come from
 * StubServer for the signed-in user. Positions follow from the stated sizes: a 48 px ball is half
 * hidden at x -24 or at 320 - 24 = 296, sits flush between x 0 and 320 - 48 = 272, and stays at or
 * above y 470 - 48 = 422.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.core.SDKActions;
import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.common.helper.FloatMenuHelper;
import com.brivivia.sdk.common.helper.FloatViewManager;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.common.utils.SdkPreferences;
import com.brivivia.sdk.ui.activity.UserCenterActivity;
import com.brivivia.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The float ball, its menu and the float menu button on a game activity: screen 320 x 470 px, ball
 * 48 px (the config names no icon to load).
 */
public class FloatTest extends SdkTestBase {
    Activity game;
    FloatViewManager manager;

    @Before
    public void setUp() throws Exception {
        startSdk();
        ConfigManager.getInstance().getChlConfInfo().json.remove("float_icon_url");
        signIn("alice", "alice123");
        game = gameActivity();
        manager = new FloatViewManager(game);
    }

    void attachAndLoad() {
        manager.attach();
        // The ball's dot turning on shows that the red point answer has arrived.
        await(() -> manager.floatView.isRedPointShown());
    }

    static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void later(int seconds) {
        // Advances the main looper clock and runs tasks that fall due, such as the half-hide three
        // seconds after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void attachesOnceForSignedInUserAndDetaches() {
        JSONObject account = UserManager.getInstance().account;
        // An empty account counts as signed out, so attach must leave the ball off.
        UserManager.getInstance().account = new JSONObject();
        manager.attach();
        assertFalse(manager.attached);
        UserManager.getInstance().account = account;
        manager.attach();
        // A second attach must not add the ball twice.
        manager.attach();
        // -24 puts half of the 48 px ball past the left edge.
        assertEquals(-24, manager.floatParams.x);
        // 211 = (470 - 48) / 2, which centres the ball vertically.
        assertEquals(211, manager.floatParams.y);
        assertTrue(FloatViewManager.isCurrentActivity(game) && FloatViewManager.isFloatVisible());
        manager.showMenu();
        manager.detach();
        // detach removes the ball and closes the open menu.
        assertFalse(manager.floatView.isAttachedToWindow() || manager.menuShown);
        assertFalse(FloatViewManager.isCurrentActivity(game));
    }

    @Test
    public void dragClampsThenSnapsAndHalfHides() {
        attachAndLoad();
        touch(manager.floatView, MotionEvent.ACTION_DOWN, 10, 200);
        touch(manager.floatView, MotionEvent.ACTION_MOVE, 200, 300);
        // The ball centres on the finger: 200 - 24 = 176 and 300 - 24 = 276.
        assertEquals(176, manager.floatParams.x);
        assertEquals(276, manager.floatParams.y);
        touch(manager.floatView, MotionEvent.ACTION_MOVE, 500, 1);
        // 500 - 24 is clamped to 320 - 48 = 272, and 1 - 24 = -23 is kept above 0.
        assertEquals(272, manager.floatParams.x);
        assertTrue(manager.floatParams.y > 0);
        touch(manager.floatView, MotionEvent.ACTION_MOVE, 300, 900);
        // 900 - 24 is clamped to 470 - 48 = 422.
        assertEquals(422, manager.floatParams.y);
        touch(manager.floatView, MotionEvent.ACTION_UP, 300, 900);
        assertEquals(272, manager.floatParams.x);
        later(2);
        // A new touch before the 3 s half-hide must restart its wait.
        touch(manager.floatView, MotionEvent.ACTION_DOWN, 300, 400);
        touch(manager.floatView, MotionEvent.ACTION_MOVE, 300, 300);
        touch(manager.floatView, MotionEvent.ACTION_UP, 300, 300);
        later(2);
        assertEquals(272, manager.floatParams.x);
        later(1);
        // Three seconds after the last release the ball half-hides at 320 - 24 = 296.
        assertEquals(296, manager.floatParams.x);
        // A 100 px drag is not a tap.
        assertFalse(manager.menuShown);
    }

    @Test
    public void tapWithinSlopTogglesMenuAndOutsideTouchClosesIt() {
        attachAndLoad();
        touch(manager.floatView, MotionEvent.ACTION_DOWN, 10, 200);
        // A 5 px move stays within the tap slop, so the release counts as a tap.
        touch(manager.floatView, MotionEvent.ACTION_MOVE, 15, 205);
        touch(manager.floatView, MotionEvent.ACTION_UP, 15, 205);
        assertTrue(manager.menuShown);
        // Opening the menu clears the ball's dot.
        assertFalse(manager.floatView.isRedPointShown());
        // Event 11 must reach the stub server.
        await(() -> StubServer.events.contains(11) && manager.menuView.isAttachedToWindow());
        later(3);
        // The touch at x 10 gave 10 - 24 = -14, clamped to 0, and with the menu open the ball does
        // not half-hide.
        assertEquals(0, manager.floatParams.x);
        // the menu is 168 x 56 px, the ball's area its left 48 px
        touch(manager.menuView, MotionEvent.ACTION_DOWN, 100, 28);
        // A touch on the menu outside the ball's area keeps the menu open.
        assertTrue(manager.menuShown);
        touch(manager.menuView, MotionEvent.ACTION_DOWN, 20, 28);
        assertFalse(manager.menuShown);
        manager.toggleMenu();
        // A touch outside the menu view's bounds closes the menu.
        touch(manager.menuView, MotionEvent.ACTION_DOWN, -5, -5);
        assertFalse(manager.menuShown);
    }

    @Test
    public void redPointVersionsAndTheServersNoBall() throws Exception {
        // This matches the second item's version from the stub server, so its dot stays off while
        // the first item's dot shows.
        SdkPreferences.getInstance().saveSecondItemRedPointVersion("5");
        attachAndLoad();
        assertTrue(manager.menuRedPointFirst.isRedPointShown());
        assertFalse(manager.menuRedPointSecond.isRedPointShown());
        assertEquals("notice-7", manager.redPointInfo.getId());
        // Status 0 keeps the dot off even for a newer version 6.
        manager.onRedPointsLoaded(java.util.Collections.singletonList(new RedPointInfo(
                new JSONObject("{entry_type: 2, status: 0, version: '6'}"))));
        assertFalse(manager.menuRedPointSecond.isRedPointShown());

        // show_float 0 on the stub user makes the next red point answer close the ball.
        StubServer.users.values().iterator().next().put("show_float", 0);
        FloatViewManager closed = new FloatViewManager(game);
        closed.attach();
        // attached turns false when that answer arrives.
        await(() -> !closed.attached);
    }

    @Test
    public void firstItemOpensUserCenter() {
        attachAndLoad();
        manager.toggleMenu();
        manager.menuRedPointFirst.performClick();
        // Opening the first item clears its dot and closes the menu.
        assertFalse(manager.menuRedPointFirst.isRedPointShown() || manager.menuShown);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        // The loaded red point info travels as the "reddot" extra.
        assertEquals("notice-7", started.<RedPointInfo>getParcelableExtra("reddot").getId());
        await(() -> StubServer.events.contains(13));
    }

    @Test
    public void secondItemOpensHelpCenterAndIsReadNextTime() {
        attachAndLoad();
        manager.toggleMenu();
        manager.menuRedPointSecond.performClick();
        assertFalse(manager.menuRedPointSecond.isRedPointShown() || manager.menuShown);
        // Opening the second item stores the server's version for that item.
        assertEquals("5", SdkPreferences.getInstance().getSecondItemRedPointVersion());
        // The help page opens as a URL on the stub server that carries a token parameter.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith(StubServer.url + "/web/help?token="));
        await(() -> StubServer.events.contains(14));
        manager.detach();
        FloatViewManager next = new FloatViewManager(gameActivity());
        next.attach();
        // A fresh manager on a new activity shows the first item's dot again, but not the second
        // item's dot, which was read.
        await(() -> next.menuRedPointFirst.isRedPointShown());
        assertFalse(next.menuRedPointSecond.isRedPointShown());
    }

    @Test
    public void broadcastsHideAndShowTheBall() {
        attachAndLoad();
        manager.toggleMenu();
        BroadcastUtil.sendBroadcast(new Intent(SDKActions.HIDE_FLOAT_VIEW));
        await(() -> manager.floatView.getVisibility() == View.GONE);
        // Hiding also closes the menu and clears the static visible flag.
        assertFalse(FloatViewManager.isFloatVisible() || manager.menuShown);
        BroadcastUtil.sendBroadcast(new Intent(SDKActions.SHOW_FLOAT_VIEW));
        await(() -> FloatViewManager.isFloatVisible() && manager.floatView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void floatMenuButtonDragsVerticallyAndOpensTheMenu() {
        // Clears the singleton so this test builds its own helper.
        FloatMenuHelper.instance = null;
        FloatMenuHelper helper = FloatMenuHelper.getInstance(game);
        later(3);
        helper.show2();
        helper.show2();
        // After show2 the button sits half hidden with the ppx_float_view_50 background.
        assertEquals(-24, helper.layoutParams.x);
        assertEquals(app.getDrawable(R.drawable.ppx_float_view_50).getConstantState(), helper.menuButton.getBackground().getConstantState());
        touch(helper.menuButton, MotionEvent.ACTION_DOWN, 10, 200);
        assertEquals(0, helper.layoutParams.x);
        // A touch down pulls the button flush to x 0 and gives it the full background.
        assertEquals(app.getDrawable(R.drawable.ppx_float_view).getConstantState(), helper.menuButton.getBackground().getConstantState());
        touch(helper.menuButton, MotionEvent.ACTION_MOVE, 200, 300);
        // The button moves only vertically, so x stays 0.
        assertEquals(0, helper.layoutParams.x);
        assertEquals(201, helper.layoutParams.y);
        touch(helper.menuButton, MotionEvent.ACTION_UP, 200, 300);
        // Releasing after a drag opens no menu dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        touch(helper.menuButton, MotionEvent.ACTION_DOWN, 10, 200);
        touch(helper.menuButton, MotionEvent.ACTION_UP, 10, 200);
        // A tap opens the menu dialog, and its item 0 starts the user center.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        later(3);
        // Three seconds later the button half-hides again.
        assertEquals(-24, helper.layoutParams.x);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        FloatMenuHelper.instance = null;
        FloatMenuHelper.getInstance(first.get()).show2();
        // The singleton keeps its first activity while that activity lives.
        assertSame(first.get(), FloatMenuHelper.getInstance(game).activity);
        first.pause().stop().destroy();
        // Once the first activity is destroyed, getInstance binds to the activity passed in.
        assertSame(game, FloatMenuHelper.getInstance(game).activity);
    }
}
