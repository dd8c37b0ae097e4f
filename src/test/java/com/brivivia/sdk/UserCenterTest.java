/*
 * Exercises the user center for alice and bob. open signs in, builds UserCenterActivity, takes its
 * first fragment and waits for the USER_INFO_CHANGED broadcast that follows the page's own account
 * refresh. The tests then check the bound views, the rows that open web pages or activities, the
 * notice red dot, the debug long press, the float ball switch and the customer service fallbacks.
 * started() reports the next thing the application launched, either its class name or its URL.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.core.SDKActions;
import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.common.helper.FloatViewManager;
import com.brivivia.sdk.common.utils.SdkPreferences;
import com.brivivia.sdk.common.utils.SdkUtils;
import com.brivivia.sdk.ui.activity.BindPhoneActivity;
import com.brivivia.sdk.ui.activity.IdentityCollectNewActivity;
import com.brivivia.sdk.ui.activity.ModifyPwdActivity;
import com.brivivia.sdk.ui.activity.ModifyPwdByPhoneActivity;
import com.brivivia.sdk.ui.activity.SubAccountActivity;
import com.brivivia.sdk.ui.activity.UserCenterActivity;
import com.brivivia.sdk.ui.dialog.AboutDialog;
import com.brivivia.sdk.ui.dialog.DebugDialog;
import com.brivivia.sdk.ui.fragment.UserCenterFragment;
import com.brivivia.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user center as the SDK opens it, for alice (phone, verified, level 3) or bob (none of these). */
public class UserCenterTest extends SdkTestBase {
    Activity activity;
    UserCenterFragment fragment;

    void open(String user, String password, RedPointInfo redPoint) throws Exception {
        startSdk();
        signIn(user, password);
        // Broadcasts are cleared first so the wait below can only match the refresh this page asks
        // for.
        shadowOf(app).clearBroadcastIntents();
        activity = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class).putExtra("reddot", redPoint)).setup().get();
        // The fragment is the activity's first fragment, and tests reach its views, presenter and
        // fields through it.
        fragment = (UserCenterFragment) ((UserCenterActivity) activity).getSupportFragmentManager().getFragments().get(0);
        // The account refresh the page asks for as it opens has come back, and cannot land on a later user.
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> SDKActions.USER_INFO_CHANGED.equals(i.getAction())));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Explicit intents return the component's class name; web intents have no component, so
        // their data URL is returned instead; a null intent throws.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    boolean shown(int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheAccount() throws Exception {
        open("alice", "alice123", null);
        assertEquals("小艾", text(activity, R.id.ppx_tv_nickname));
        assertEquals("账号：alice", text(activity, R.id.ppx_tv_account));
        assertEquals("10001", text(activity, R.id.ppx_tv_user_id));
        assertEquals("已实名", text(activity, R.id.ppx_tv_real_name_status));
        assertEquals("玩游戏，赚金币", text(activity, R.id.ppx_tv_slogan));
        assertTrue(shown(R.id.ppx_view_verified) && shown(R.id.ppx_iv_level) && shown(R.id.ppx_layout_security));
        assertFalse(shown(R.id.ppx_view_unverified));
        // Level 3 selects the ppx_ic_level_3 drawable.
        assertEquals(R.drawable.ppx_ic_level_3, shadowOf(fragment.imageLevel.getDrawable()).getCreatedFromResId());

        // Reopening as bob restarts the SDK: with no phone the phone text is empty, he is
        // unverified, the level, security row and divider are hidden, and the avatar shows the
        // default drawable.
        open("bob", "bob123", null);
        assertEquals("", text(activity, R.id.ppx_tv_phone));
        assertEquals("未实名", text(activity, R.id.ppx_tv_real_name_status));
        assertTrue(shown(R.id.ppx_view_unverified));
        assertFalse(shown(R.id.ppx_iv_level) || shown(R.id.ppx_layout_security) || shown(R.id.ppx_view_security_divider));
        assertEquals(R.drawable.ppx_default_avatar, shadowOf(fragment.avatarView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refreshesTheAccountFromTheServer() throws Exception {
        startSdk();
        signIn("alice", "alice123");
        // The first entry of the server's user table is edited after sign-in, so the new nickname
        // and real_name_state 0 can reach the page only through the refresh it makes as it opens.
        StubServer.users.values().iterator().next().getJSONObject("account").put("nickname", "新名字").put("real_name_state", 0);
        activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        await(() -> text(activity, R.id.ppx_tv_nickname).equals("新名字"));
        assertTrue(shown(R.id.ppx_view_unverified));
    }

    @Test
    public void noticeDotUntilTheNoticeIsRead() throws Exception {
        // A type-1 red point with id notice-7 is passed in the reddot extra.
        RedPointInfo notice = new RedPointInfo(new JSONObject("{type: 1, id: 'notice-7'}"));
        open("alice", "alice123", notice);
        assertTrue(shown(R.id.ppx_iv_red_dot));
        // Opening the notice row starts the notice page with the token, hides the dot and stores
        // notice-7 as the read id.
        click(R.id.ppx_layout_notice);
        assertTrue(started().contains("/web/notice?token="));
        assertFalse(shown(R.id.ppx_iv_red_dot));
        assertEquals("notice-7", SdkPreferences.getInstance().getReadNoticeId());
        // Event 17 reaches the server after the notice is opened.
        await(() -> StubServer.events.contains(17));
        // Reopening with the same red point shows no dot now that notice-7 is stored as read.
        activity = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class).putExtra("reddot", notice)).setup().get();
        assertFalse(shown(R.id.ppx_iv_red_dot));
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        open("alice", "alice123", null);
        // rows and pages are paired by index, so both arrays must keep the same length and order;
        // each row opens <server>/web/<page>?token=.
        int[] rows = {R.id.ppx_layout_account, R.id.ppx_tv_feedback, R.id.ppx_tv_privacy, R.id.ppx_layout_security,
                R.id.ppx_layout_help_center, R.id.ppx_layout_bind_phone};
        String[] pages = {"account", "feedback", "privacy", "security", "help", "change_phone"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertTrue(started().startsWith(StubServer.url + "/web/" + pages[i] + "?token="));
        }
        click(R.id.ppx_layout_sub_account);
        assertEquals(SubAccountActivity.class.getName(), started());
        click(R.id.ppx_layout_identity);
        assertEquals(IdentityCollectNewActivity.class.getName(), started());
        // For alice, who has a phone, the password row opens the change-by-phone page.
        click(R.id.ppx_layout_modify_pwd);
        assertEquals(ModifyPwdByPhoneActivity.class.getName(), started());
        // The server has recorded events 15 and 16 by the end of these clicks.
        await(() -> StubServer.events.contains(15) && StubServer.events.contains(16));

        // Bob, with no phone, gets the bind-phone page and the plain password page, and his
        // unverified mark opens identity collection.
        open("bob", "bob123", null);
        click(R.id.ppx_layout_bind_phone);
        assertEquals(BindPhoneActivity.class.getName(), started());
        click(R.id.ppx_view_unverified);
        assertEquals(IdentityCollectNewActivity.class.getName(), started());
        click(R.id.ppx_layout_modify_pwd);
        assertEquals(ModifyPwdActivity.class.getName(), started());
        // A phone is added on the server and refreshAccount is called directly; the page then
        // masks it as 139****1111.
        StubServer.users.values().iterator().next().getJSONObject("account").put("phone", "13900001111");
        fragment.mPresenter.refreshAccount();
        await(() -> text(activity, R.id.ppx_tv_phone).equals("139****1111"));
        // After the refresh, bob's bind-phone row only shows a toast and starts nothing.
        click(R.id.ppx_layout_bind_phone);
        assertEquals("该账号无法换绑手机号，请联系客服处理", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aboutAndTwoLongPressesWithinFourSeconds() throws Exception {
        open("alice", "alice123", null);
        click(R.id.ppx_layout_about);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        fragment.avatarView.performLongClick();
        // lastTapTime is moved back to simulate elapsed time: after a gap above 4000 ms the long
        // press counts as a new first press.
        fragment.lastTapTime -= 4001;
        fragment.avatarView.performLongClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DebugDialog);
        // A gap of 3900 ms falls within four seconds, so this long press is the second and opens
        // DebugDialog.
        fragment.lastTapTime -= 3900;
        fragment.avatarView.performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DebugDialog);
    }

    @Test
    public void floatBallSwitchHidesAndShowsTheBall() throws Exception {
        startSdk();
        signIn("alice", "alice123");
        // The ball is attached before the page opens; open then restarts the SDK and signs in
        // again, and the ball still reacts to the switch.
        FloatViewManager ball = new FloatViewManager(gameActivity());
        ball.attach();
        open("alice", "alice123", null);
        assertTrue(fragment.switchFloatView.toggleOn);
        fragment.switchFloatView.performClick();
        // Switching off hides the ball with GONE and confirms with a toast.
        await(() -> ball.floatView.getVisibility() == View.GONE);
        assertEquals("悬浮图标已隐藏", ShadowToast.getTextOfLatestToast());
        // Clicking the service row shows the ball again.
        click(R.id.ppx_layout_service);
        await(() -> FloatViewManager.isFloatVisible());
        assertEquals("悬浮图标已显示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceOpensTheFirstValidUrl() throws Exception {
        open("alice", "alice123", null);
        click(R.id.ppx_layout_customer_service);
        // With the default config, the channel config's service_jump_url is opened.
        assertEquals(StubServer.url + "/web/service", started());
        // Once that URL is invalid, the other config's service_url is used instead.
        ConfigManager.getInstance().getChlConfInfo().json.put("service_jump_url", "not a url");
        ConfigManager.getInstance().getOtherConfigInfo().json.put("service_url", "https://help.example/chat");
        click(R.id.ppx_layout_customer_service);
        assertEquals("https://help.example/chat", started());
        // When both URLs are invalid, the app in the com.brivivia.service package is launched; the
        // resolve info lets the package manager find its launcher activity.
        ConfigManager.getInstance().getOtherConfigInfo().json.put("service_url", "http://");
        Intent launch = new Intent(Intent.ACTION_MAIN).setPackage("com.brivivia.service");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch.addCategory(Intent.CATEGORY_LAUNCHER),
                new android.content.pm.ResolveInfo() {{
                    activityInfo = new android.content.pm.ActivityInfo();
                    activityInfo.packageName = "com.brivivia.service";
                    activityInfo.name = "ServiceActivity";
                }});
        click(R.id.ppx_layout_customer_service);
        assertEquals("ServiceActivity", started());

        // Without the other config, refreshServiceEntry hides the customer service row.
        ConfigManager.getInstance().otherConfigInfo = null;
        fragment.refreshServiceEntry();
        assertFalse(shown(R.id.ppx_layout_customer_service));
    }

    @Test
    public void urlValidityAndPhoneMasking() {
        assertTrue(SdkUtils.isUrlValid("https://a.example/x"));
        assertFalse(SdkUtils.isUrlValid("ftp://a.example") || SdkUtils.isUrlValid("http://") || SdkUtils.isUrlValid(null));
        assertEquals("138****5678", SdkUtils.maskPhone("13812345678"));
        assertEquals("12345", SdkUtils.maskPhone("12345"));
    }
}
