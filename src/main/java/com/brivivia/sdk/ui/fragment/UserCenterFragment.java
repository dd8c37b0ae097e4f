/*
 * Builds the user-center screen: it shows the signed-in user's avatar, nickname, account, id,
 * masked phone, real-name and level state, and routes taps on its rows to activities, dialogs or
 * JumpHelper pages. newInstance puts a red-dot record into the arguments, and onCreate reads it
 * back. onViewCreated then runs initViews, which binds every view and listener and fills them
 * through refreshUserInfo and refreshServiceEntry. onAccountUpdated, part of the presenter's view
 * interface, redraws the profile fields. A switch sends show or hide broadcasts for the floating
 * icon, and two avatar long-presses close together open a debug dialog.
 */
package com.brivivia.sdk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivivia.framework.base.BaseMvpFragment;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.core.SDKActions;
import com.brivivia.sdk.common.entity.BtgoAppInfo;
import com.brivivia.sdk.common.entity.OtherConfigInfo;
import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.common.helper.FloatViewManager;
import com.brivivia.sdk.common.helper.JumpHelper;
import com.brivivia.sdk.common.statistic.StatisticsReporter;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.common.utils.AppResources;
import com.brivivia.sdk.common.utils.CurrencyUtils;
import com.brivivia.sdk.common.utils.ImageLoader;
import com.brivivia.sdk.common.utils.SdkPreferences;
import com.brivivia.sdk.common.utils.SdkUtils;
import com.brivivia.sdk.presenter.UserCenterPresenter;
import com.brivivia.sdk.ui.activity.BindPhoneActivity;
import com.brivivia.sdk.ui.activity.IdentityCollectNewActivity;
import com.brivivia.sdk.ui.activity.ModifyPwdActivity;
import com.brivivia.sdk.ui.activity.ModifyPwdByPhoneActivity;
import com.brivivia.sdk.ui.activity.SubAccountActivity;
import com.brivivia.sdk.ui.dialog.AboutDialog;
import com.brivivia.sdk.ui.dialog.DebugDialog;
import com.brivivia.sdk.ui.widget.button.SwitchButton;
import com.brivivia.sdk.ui.widget.roundimageview.RoundedImageView;

/**
 * 个人中心
 */

public class UserCenterFragment extends BaseMvpFragment<UserCenterPresenter> implements View.OnClickListener, UserCenterPresenter.UserCenterView {

    public RoundedImageView avatarView;
    public TextView textNickname;
    public TextView textSlogan;
    public ImageView imageLevel;
    public TextView textAccount;
    public TextView textUserId;
    public TextView textFeedback;
    public TextView textPrivacy;
    public LinearLayout layoutAccount;
    public LinearLayout layoutSubAccount;
    public LinearLayout layoutSecurity;
    public View viewSecurityDivider;
    public LinearLayout layoutHelpCenter;
    public LinearLayout layoutNotice;
    public LinearLayout layoutBindPhone;
    public LinearLayout layoutIdentity;
    public LinearLayout layoutModifyPwd;
    public LinearLayout layoutService;
    public LinearLayout layoutAbout;
    public ImageLoader imageLoader;
    public LinearLayout layoutCustomerService;

    public ImageView imageRedDot;
    public TextView textPhone;
    public SwitchButton switchFloatView;

    public TextView textRealNameStatus;
    public View viewUnverified;
    public View viewVerified;

    /**
     * Comes from the "reddot" argument in onCreate and is null when none was passed. Its id
     * decides whether the notice dot shows, and it is saved as read when the notice row is tapped.
     */
    public RedPointInfo redPointInfo;

    /**
     * tapCount and lastTapTime are the avatar long-press state; lastTapTime marks the start of the
     * current 4000 ms window, not the latest press.
     */
    public int tapCount;
    public long lastTapTime;

    /**
     * The red-dot record is stored under "reddot", the same key onCreate reads. onCreate calls
     * getArguments() with no null check, so the fragment must be created through this factory.
     */
    public static Fragment newInstance(RedPointInfo redPointInfo) {
        Fragment fragment = new UserCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("reddot", redPointInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public UserCenterPresenter initPresenter() {
        // The presenter gets this fragment as its view, which is how onAccountUpdated is reached.
        return new UserCenterPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redPointInfo = getArguments().getParcelable("reddot");
    }

    @Override
    public int getLayoutResId() {
        return AppResources.LayoutRes.fragmentUserCenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after the base class has handled the created view, so the layout
        // from getLayoutResId is already inflated here.
        initViews(view);
    }

    /**
     * Order matters here: imageLoader must exist before refreshUserInfo loads the avatar, and
     * every findViewById must run before the listeners and refresh calls that use those fields.
     */
    public final void initViews(View view) {

        imageLoader = new ImageLoader();

        avatarView = view.findViewById(AppResources.IdRes.ivAvatar);
        textNickname = view.findViewById(AppResources.IdRes.tvNickname);
        textSlogan = view.findViewById(AppResources.IdRes.tvSlogan);
        // The slogan string resource goes through the currency formatter before it is shown; it is
        // set once and not refreshed later.
        textSlogan.setText(CurrencyUtils.formatCurrency(getString(AppResources.StringRes.userCenterSlogan)));
        imageLevel = view.findViewById(AppResources.IdRes.ivLevel);

        textAccount = view.findViewById(AppResources.IdRes.tvAccount);
        textUserId = view.findViewById(AppResources.IdRes.tvUserId);

        textFeedback = view.findViewById(AppResources.IdRes.tvFeedback);
        textPrivacy = view.findViewById(AppResources.IdRes.tvPrivacy);

        layoutAccount = view.findViewById(AppResources.IdRes.layoutAccount);
        layoutSubAccount = view.findViewById(AppResources.IdRes.layoutSubAccount);
        layoutSecurity = view.findViewById(AppResources.IdRes.layoutSecurity);
        viewSecurityDivider = view.findViewById(AppResources.IdRes.viewSecurityDivider);
        layoutHelpCenter = view.findViewById(AppResources.IdRes.layoutHelpCenter);
        layoutNotice = view.findViewById(AppResources.IdRes.layoutNotice);
        layoutBindPhone = view.findViewById(AppResources.IdRes.layoutBindPhone);
        layoutIdentity = view.findViewById(AppResources.IdRes.layoutIdentity);
        layoutModifyPwd = view.findViewById(AppResources.IdRes.layoutModifyPwd);
        layoutService = view.findViewById(AppResources.IdRes.layoutService);
        layoutAbout = view.findViewById(AppResources.IdRes.layoutAbout);
        layoutCustomerService = view.findViewById(AppResources.IdRes.layoutCustomerService);

        viewUnverified = view.findViewById(AppResources.IdRes.viewUnverified);
        viewVerified = view.findViewById(AppResources.IdRes.viewVerified);
        imageRedDot = view.findViewById(AppResources.IdRes.ivRedDot);
        textPhone = view.findViewById(AppResources.IdRes.tvPhone);
        textRealNameStatus = view.findViewById(AppResources.IdRes.tvRealNameStatus);

        switchFloatView = view.findViewById(AppResources.IdRes.switchFloatView);

        // This fragment is the shared click listener, and onClick tells the views apart by
        // reference. layoutCustomerService is missing here because refreshServiceEntry gives it
        // its own listener.
        textFeedback.setOnClickListener(this);
        textPrivacy.setOnClickListener(this);
        layoutAccount.setOnClickListener(this);
        layoutSubAccount.setOnClickListener(this);
        layoutSecurity.setOnClickListener(this);
        layoutHelpCenter.setOnClickListener(this);
        layoutNotice.setOnClickListener(this);
        layoutBindPhone.setOnClickListener(this);
        layoutIdentity.setOnClickListener(this);
        layoutModifyPwd.setOnClickListener(this);
        layoutService.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        viewUnverified.setOnClickListener(this);

        avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Example: a press at t=10000 starts a window (count 1). A press at t=12500 is
                // within 4000 ms, so the count reaches 2 and the dialog opens. lastTapTime is then
                // reset to 0, so a press at t=13000 starts a new window instead of opening it
                // again.
                long now = System.currentTimeMillis();
                if (now - lastTapTime > 4000L) {
                    lastTapTime = now;
                    tapCount = 1;
                } else {
                    tapCount++;
                    if (tapCount >= 2) {
                        new DebugDialog(getActivity()).show();
                        lastTapTime = 0L;
                    }
                }
                // Returning true consumes the long press, so no ordinary click is delivered to the
                // avatar afterwards.
                return true;
            }
        });

        // The switch copies the current float-icon visibility before its listener is attached, so
        // setting the first state cannot reach the broadcast code below.
        if (FloatViewManager.isFloatVisible()) {
            switchFloatView.setToggleOn();
        } else {
            switchFloatView.setToggleOff();
        }

        switchFloatView.setOnToggleChanged(new SwitchButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(View v, boolean on) {
                if (on) {
                    // The switch only announces the change by broadcast; the float icon is shown
                    // or hidden by whatever receives SDKActions.SHOW_FLOAT_VIEW and
                    // HIDE_FLOAT_VIEW.
                    BroadcastUtil.sendBroadcast(new Intent(SDKActions.SHOW_FLOAT_VIEW));
                    ToastUtil.show("悬浮图标已显示");
                } else {
                    BroadcastUtil.sendBroadcast(new Intent(SDKActions.HIDE_FLOAT_VIEW));
                    ToastUtil.show("悬浮图标已隐藏");
                }
            }
        });

        refreshUserInfo();

        // 设置红点
        if (redPointInfo != null) {
            int messageType = redPointInfo.getType();
            String messageId = redPointInfo.getId();

            // 通知消息
            if (messageType == 1) {
                // Only type 1 records are checked. The dot shows when the saved read-notice id
                // differs from this message's id, e.g. saved "a" and message "b". Other types
                // leave the dot hidden.
                String curId = SdkPreferences.getInstance().getReadNoticeId();
                if (!curId.equals(messageId)) {
                    imageRedDot.setVisibility(View.VISIBLE);
                }
            }
        }

        // A security state of 0 hides both the security row and its divider, so no stray divider
        // is left behind.
        if (UserManager.getSecurityState() == 0) {
            layoutSecurity.setVisibility(View.GONE);
            viewSecurityDivider.setVisibility(View.GONE);
        }

        refreshServiceEntry();
    }

    /**
     * The entry is shown only when OtherConfigInfo exists. Both config objects are read here, at
     * refresh time, and the click listener keeps those values. On a click, the global service jump
     * URL is tried first, then the config's service URL; if neither passes isUrlValid, the app
     * named by BtgoAppInfo is launched. If that is null too, the tap does nothing.
     */
    public final void refreshServiceEntry() {
        OtherConfigInfo otherConfigInfo = ConfigManager.getInstance().getOtherConfigInfo();
        BtgoAppInfo serviceCenterInfo = ConfigManager.getInstance().getBtgoAppInfo();
        if (otherConfigInfo != null) {
            layoutCustomerService.setVisibility(View.VISIBLE);
            layoutCustomerService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String serviceJumpUrl = null;
                    // 依次尝试两个跳转链接，都无效时打开应用
                    if (SdkUtils.isUrlValid(SdkUtils.getServiceJumpUrl())) {
                        serviceJumpUrl = SdkUtils.getServiceJumpUrl();
                    } else if (SdkUtils.isUrlValid(otherConfigInfo.getServiceUrl())) {
                        serviceJumpUrl = otherConfigInfo.getServiceUrl();
                    }

                    if (!TextUtils.isEmpty(serviceJumpUrl)) {
                        SdkUtils.openUrl(getActivity(), serviceJumpUrl);
                    } else if (serviceCenterInfo != null) {
                        SdkUtils.launchApp(serviceCenterInfo.getPackageName());
                    }
                }
            });
        } else {
            layoutCustomerService.setVisibility(View.GONE);
        }
    }

    public final void refreshUserInfo() {
        String avatar = UserManager.getAvatar();
        // The default avatar drawable is passed twice, as both the placeholder and the error
        // image, so an empty or failing avatar URL still shows it.
        imageLoader.loadImage(avatarView, AppResources.DrawableRes.defaultAvatar, AppResources.DrawableRes.defaultAvatar, avatar);
        textNickname.setText(UserManager.getNickname());

        textAccount.setText("账号：" + UserManager.getUserName());
        textUserId.setText(UserManager.getUserId());
        // The phone number is masked by SdkUtils.maskPhone before display.
        textPhone.setText(SdkUtils.maskPhone(UserManager.getPhone()));

        // A real-name state of 1 means verified: the status reads verified, the verified badge
        // shows and the clickable unverified badge hides. Any other value does the reverse.
        textRealNameStatus.setText(UserManager.getRealNameState() == 1 ? "已实名" : "未实名");
        viewUnverified.setVisibility(UserManager.getRealNameState() == 1 ? View.GONE : View.VISIBLE);
        viewVerified.setVisibility(UserManager.getRealNameState() == 1 ? View.VISIBLE : View.GONE);

        // A level state of 0 hides the level icon. Any other value shows the icon that SdkUtils
        // maps from the user's level.
        if (UserManager.getLevelState() != 0) {
            imageLevel.setVisibility(View.VISIBLE);
            int levelRes = SdkUtils.getLevelIconRes(UserManager.getLevel());
            imageLevel.setImageResource(levelRes);
        } else {
            imageLevel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == layoutAccount) {
            JumpHelper.openAccountPage();
        } else if (v == layoutSubAccount) {
            startActivity(new Intent(getActivity(), SubAccountActivity.class));
        } else if (v == textFeedback) {
            // 意见反馈
            JumpHelper.openFeedback();
            StatisticsReporter.reportEvent(15);
        } else if (v == textPrivacy) {
            // 隐私条款
            JumpHelper.openPrivacy();
            StatisticsReporter.reportEvent(16);
        } else if (v == layoutSecurity) {
            JumpHelper.openSecurity();
        } else if (v == layoutHelpCenter) {
            // 帮助中心
            JumpHelper.openHelpCenter();
        } else if (v == layoutNotice) {
            // 官方消息
            JumpHelper.openNotice();
            // The dot is hidden at once, and the message id is saved so that the comparison in
            // initViews keeps it hidden the next time this fragment is built.
            imageRedDot.setVisibility(View.GONE);
            if (redPointInfo != null) {
                SdkPreferences.getInstance().setReadNoticeId(redPointInfo.getId());
            }
            StatisticsReporter.reportEvent(17);
        } else if (v == layoutBindPhone) {
            // 绑定手机

            if (TextUtils.isEmpty(UserManager.getPhone())) {
                // 未绑定手机，立即绑定
                startActivity(new Intent(getActivity(), BindPhoneActivity.class));
            } else {
                // When a phone is already bound, account types 1 and 3 only get a toast, and every
                // other type goes to the change-phone page. An empty phone always opens the bind
                // screen first.
                if (UserManager.getAccountType() == 1 || UserManager.getAccountType() == 3) {
                    showToast("该账号无法换绑手机号，请联系客服处理");
                } else {
                    JumpHelper.openChangePhone();
                }
            }
        } else if (v == layoutIdentity || v == viewUnverified) {
            // 实名认证
            startActivity(new Intent(getActivity(), IdentityCollectNewActivity.class));
        } else if (v == layoutModifyPwd) {
            // 修改密码
            if (UserManager.getPasswordMode() == 1) {
                // Password mode 1 changes the password through a phone-based screen; every other
                // mode uses the ordinary modify-password screen.
                startActivity(new Intent(getActivity(), ModifyPwdByPhoneActivity.class));
            } else {
                startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
            }
        } else if (v == layoutAbout) {
            new AboutDialog(getActivity()).show();
        } else if (v == layoutService) {
            // A tap on the service row is passed to the float-icon switch, so both controls change
            // the same setting.
            switchFloatView.toggle();
        }
    }

    @Override
    public void onAccountUpdated() {
        // Only the profile fields are redrawn; the service entry, security row and red dot keep
        // the state initViews gave them.
        refreshUserInfo();
    }
}
