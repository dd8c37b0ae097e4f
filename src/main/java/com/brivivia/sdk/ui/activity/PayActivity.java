/*
 * Runs a recharge screen that reads a PayInfo parcelable from the launching intent, shows the
 * user, balance and order amount, and lets the player choose among the alipay, wechat, coin and
 * black gold options, an optional coupon and an optional subsidy. A PayPresenter loads pay data
 * and recalculated order amounts and answers through the PayView callbacks. Those callbacks write
 * requiredCoin, couponCount, noticeMessage and hasCoupons, and the refresh methods read these
 * fields back to redraw the coupon and notice rows. The click handler, activity results and
 * presenter callbacks all share subsidyState, selectedCoupon and isPaying; while subsidyState is
 * 1, coupons and the coin and black gold options are refused. Paying is handed to PayLauncher, and
 * its outcome comes back through onActivityResult, which resets state and reloads pay data.
 */
package com.brivivia.sdk.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseBroadcastReceiver;
import com.brivivia.framework.base.BaseMvpActivity;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.core.SDKActions;
import com.brivivia.sdk.common.core.SdkConfig;
import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.core.SdkCore;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.common.entity.OtherConfigInfo;
import com.brivivia.sdk.common.helper.PullRefreshHelper;
import com.brivivia.sdk.common.helper.PayHelper;
import com.brivivia.sdk.common.pay.utils.PayChannelUtils;
import com.brivivia.sdk.common.pay.utils.PayLauncher;
import com.brivivia.sdk.common.statistic.StatisticsReporter;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.common.utils.ImageLoader;
import com.brivivia.sdk.common.utils.CurrencyUtils;
import com.brivivia.sdk.common.utils.AppResources.ColorRes;
import com.brivivia.sdk.common.utils.AppResources.DrawableRes;
import com.brivivia.sdk.common.utils.AppResources.IdRes;
import com.brivivia.sdk.common.utils.AppResources.LayoutRes;
import com.brivivia.sdk.common.utils.AppResources.StringRes;
import com.brivivia.sdk.data.remote.task.PayInfoResponse;
import com.brivivia.sdk.presenter.PayPresenter;
import com.brivivia.sdk.ui.dialog.MessageDialog;
import com.brivivia.sdk.ui.dialog.PayResultDialog;
import com.brivivia.sdk.ui.widget.button.AlphaButton;
import com.brivivia.sdk.ui.widget.button.SwitchButton;

/**
 * 充值--页面
 */
public class PayActivity extends BaseMvpActivity<PayPresenter> implements View.OnClickListener, PayPresenter.PayView {

    /**
     * Used only in initViews to load the game icon from the channel config URL.
     */
    public ImageLoader imageLoader;
    /**
     * Wraps scrollView: showContent is called once pay data arrives, and showError, with a retry
     * listener, is called when the presenter reports coupons unavailable.
     */
    public PullRefreshHelper refreshHelper;
    public ScrollView scrollView;

    public TextView coinNameText;
    public TextView userNameText;
    public TextView userBalanceText;
    public TextView payAmountText;
    public TextView originalAmountText;
    public TextView couponText;
    public TextView noticeText;
    public ImageView couponArrowIcon;
    public Button payButton;
    public TextView balanceText;

    public AlphaButton closeButton;
    public ImageView gameIcon;

    public View alipayLayout;
    public CheckBox alipayCheckBox;
    public ImageView alipayIcon;
    public TextView alipayText;
    public TextView alipayTipText;

    public View wechatLayout;
    public CheckBox wechatCheckBox;
    public ImageView wechatIcon;
    public TextView wechatText;

    public View coinLayout;
    public CheckBox coinCheckBox;
    public TextView coinBalanceText;

    public CheckBox blackGoldCheckBox;
    public LinearLayout blackGoldLayout;
    public LinearLayout blackGoldExpandLayout;

    public LinearLayout subsidyLayout;
    public TextView subsidyTitleText;
    public TextView subsidyDescText;
    public ImageView subsidyHelpIcon;
    public SwitchButton subsidySwitch;

    /**
     * Order taken from the "payinfo" intent extra. Its coupon id and subsidy flag are changed in
     * place as the player chooses, and the same object is passed to PayLauncher, so those setters
     * must run before paying.
     */
    public PayInfo payInfo;

    /**
     * Built in initViews and shown or hidden by the presenter through showLoading and hideLoading.
     */
    public ProgressDialog loadingDialog;

    // 是否有代金券
    public boolean hasCoupons;
    // 已选择的代金券
    public CouponInfo selectedCoupon;
    // 是否正在支付
    public boolean isPaying;
    // 所需金币
    public int requiredCoin;
    // 其他通知信息
    public String noticeMessage;
    // 可用的代金券数量
    public int couponCount;
    // 可用补贴类型状态
    public int subsidyState = 0;
    /**
     * Read from OtherConfigInfo in initViews and left at 0 when that config is null; while it is
     * 0, choosing black gold drops any selected coupon (see refreshCouponState).
     */
    public int payLimit;
    /**
     * Static, so it is shared by every instance; finish resets it to false.
     */
    public static boolean isShowing;
    /**
     * Last non-empty subsidy title from showSubsidyInfo, placed in front of the toasts and
     * coupon-row text that reject coupons, coin or black gold while the subsidy is on.
     */
    public String subsidyName;

    @Override
    public PayPresenter initPresenter() {
        // The presenter receives this activity as its PayView, so its results arrive through the
        // callback methods below.
        return new PayPresenter(this);
    }

    @Override
    public int getLayoutResId() {
        // Screen orientation 0 selects the landscape layout; any other value keeps activity_pay.
        int layoutId = LayoutRes.activity_pay;
        if (SdkConfig.getScreenOrientation() == 0) {
            layoutId = LayoutRes.activity_pay_landscape;
        }
        return layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadPayInfo, because loadPayInfo writes into the bound views
        // and calls mPresenter.
        super.onCreate(savedInstanceState);
        initViews();
        loadPayInfo();
    }

    public final void createLoadingDialog() {
        // The empty message and both cancel flags mean the player cannot dismiss the spinner; only
        // hideLoading or a presenter callback closes it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    /**
     * Binds every view, routes all clickable rows and checkboxes to onClick, and reads the icon
     * and pay limit from ConfigManager. It does not touch payInfo, which is still null at this
     * point.
     */
    public final void initViews() {
        this.imageLoader = new ImageLoader();

        scrollView = findViewById(IdRes.scroll_view);

        refreshHelper = new PullRefreshHelper(scrollView);

        coinNameText = findViewById(IdRes.tv_coin_name);
        coinNameText.setText(CurrencyUtils.formatString(getString(StringRes.coin_name)));

        userBalanceText = findViewById(IdRes.tv_user_balance);

        userNameText = findViewById(IdRes.tv_user_name);

        payAmountText = findViewById(IdRes.tv_pay_amount);
        originalAmountText = findViewById(IdRes.tv_original_amount);

        noticeText = findViewById(IdRes.tv_notice);

        couponText = findViewById(IdRes.tv_coupon);
        couponArrowIcon = findViewById(IdRes.iv_coupon_arrow);

        alipayCheckBox = findViewById(IdRes.cb_alipay);
        wechatCheckBox = findViewById(IdRes.cb_wechat);
        coinCheckBox = findViewById(IdRes.cb_coin);

        payButton = findViewById(IdRes.btn_pay);
        balanceText = findViewById(IdRes.tv_balance);

        closeButton = findViewById(IdRes.btn_close);
        gameIcon = findViewById(IdRes.iv_game_icon);

        alipayLayout = findViewById(IdRes.layout_alipay);
        wechatLayout = findViewById(IdRes.layout_wechat);
        coinLayout = findViewById(IdRes.layout_coin);

        wechatIcon = findViewById(IdRes.iv_wechat);
        wechatText = findViewById(IdRes.tv_wechat);

        alipayIcon = findViewById(IdRes.iv_alipay);
        alipayText = findViewById(IdRes.tv_alipay);
        alipayTipText = findViewById(IdRes.tv_alipay_tip);

        coinBalanceText = findViewById(IdRes.tv_coin_balance);
        blackGoldCheckBox = findViewById(IdRes.cb_black_gold);
        blackGoldLayout = findViewById(IdRes.layout_black_gold);
        blackGoldExpandLayout = findViewById(IdRes.layout_black_gold_expand);

        subsidyLayout = findViewById(IdRes.layout_subsidy);
        subsidyTitleText = findViewById(IdRes.tv_subsidy_title);
        subsidyDescText = findViewById(IdRes.tv_subsidy_desc);
        subsidyHelpIcon = findViewById(IdRes.iv_subsidy_help);
        subsidySwitch = findViewById(IdRes.switch_subsidy);

        // The switch starts off to match the initial subsidyState of 0.
        subsidySwitch.setToggleOff(false);

        couponText.setOnClickListener(this);
        payButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);
        blackGoldLayout.setOnClickListener(this);
        blackGoldExpandLayout.setOnClickListener(this);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox.setOnClickListener(this);
        coinCheckBox.setOnClickListener(this);
        blackGoldCheckBox.setOnClickListener(this);

        // Creating the dialog here lets the null checks in showLoading and hideLoading pass for
        // the rest of the screen's life.
        createLoadingDialog();

        ChlConfInfo chlConfInfo = ConfigManager.getInstance().getChlConfInfo();
        // Without channel config or with an empty icon URL, the static default drawable is set
        // directly; otherwise the same default resource is passed to the loader together with the
        // URL.
        if (chlConfInfo != null && !TextUtils.isEmpty(chlConfInfo.getIconUrl())) {
            imageLoader.loadImage(gameIcon, DrawableRes.ic_game_default, DrawableRes.ic_game_default, chlConfInfo.getIconUrl());
        } else {
            gameIcon.setImageResource(DrawableRes.ic_game_default);
        }
        OtherConfigInfo otherConfigInfo = ConfigManager.getInstance().getOtherConfigInfo();
        if (otherConfigInfo != null) {
            // Any value other than 0 lets black gold be combined with a coupon in
            // refreshCouponState.
            payLimit = otherConfigInfo.getPayLimit();
        }
    }

    public final void loadPayInfo() {
        // A missing extra closes the screen and returns before any view is filled, any receiver is
        // registered or the presenter is called.
        payInfo = getIntent().getParcelableExtra("payinfo");
        if (payInfo == null) {
            finish();
            return;
        }
        // Also checks the alipay option by default when that channel is enabled, so a first pay
        // tap already has a choice.
        updatePayChannelIcons();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SDKActions.USER_INFO_CHANGED);
        // Keeps both balance lines current when USER_INFO_CHANGED is broadcast, for example after
        // a coin recharge opened from the insufficient-balance dialog.
        BroadcastUtil.registerMultiReceiver(new BaseBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String action = intent.getAction();
                // 用户信息变更
                if (SDKActions.USER_INFO_CHANGED.equals(action)) {
                    balanceText.setText("" + UserManager.getCoinBalance());
                    coinBalanceText.setText("" + UserManager.getBlackGoldBalance());
                }
            }
        }, filter);

        userBalanceText.setText(CurrencyUtils.getBalanceDesc(this));
        userNameText.setText(UserManager.getUserName());
        // Both amount views start with the yuan value; refreshNoticeState later overwrites
        // payAmountText with the presenter's requiredCoin.
        payAmountText.setText(payInfo.getMoneyYuan() + "");
        originalAmountText.setText(payInfo.getMoneyYuan() + "");

        // The coupon row stays disabled and its arrow hidden until onPayDataReady sets hasCoupons
        // and refreshCouponState enables it.
        couponText.setText(StringRes.no_coupon_available);
        couponText.setEnabled(false);
        couponArrowIcon.setVisibility(View.INVISIBLE);
        balanceText.setText("" + UserManager.getCoinAmount());
        coinBalanceText.setText("" + UserManager.getBlackGoldBalance());

        // The request uses getMoney rather than getMoneyYuan; its answer arrives in onPayDataReady
        // or onCouponUnavailable.
        mPresenter.loadPayData(UserManager.getUserName(), UserManager.getToken(), payInfo.getMoney());
    }

    @Override
    public void finish() {
        // Every close path goes through here, including the cancel dialog, the back key and a
        // missing payinfo extra, so isShowing is always reset on close.
        super.finish();
        isShowing = false;
    }

    /**
     * Single listener for all clickable views, told apart by identity. Each payment branch
     * unchecks the other three options, so a pay tap sees at most one checked box.
     */
    @Override
    public void onClick(View v) {
        if (v == couponText) {
            // The chooser opens only when coupons exist. The current coupon id is passed so it can
            // be preselected, and request code 32 is matched in onActivityResult.
            if (hasCoupons) {
                Intent intent = new Intent(this, CouponChooseActivity.class);
                intent.putExtra("money", payInfo.getMoney());
                if (selectedCoupon != null) {
                    intent.putExtra("couponid", selectedCoupon.getCouponId());
                }
                startActivityForResult(intent, 32);
            }

        } else if (v == payButton) {
            // If every box is unchecked, for example after a disabled channel reverted its own
            // check, the player only gets a toast.
            if (!alipayCheckBox.isChecked() && !wechatCheckBox.isChecked()
                    && !coinCheckBox.isChecked() && !blackGoldCheckBox.isChecked()) {
                ToastUtil.show("请选择支付方式");
                return;
            }
            // Priority is coin 34, black gold 35, wechat 33, otherwise 32, which also covers a
            // checked alipay box. Example: only wechat checked gives 33.
            int channelId = 32;
            if (coinCheckBox.isChecked()) {
                channelId = 34;
            } else if (blackGoldCheckBox.isChecked()) {
                channelId = 35;
            } else if (wechatCheckBox.isChecked()) {
                channelId = 33;
            }
            // A coin balance below the presenter's requiredCoin shows a dialog instead of paying;
            // for example a balance of 50 with requiredCoin 60 opens it, and its right button
            // opens coin recharge.
            if (channelId == 34
                    && CurrencyUtils.parseAmount(String.valueOf(UserManager.getCoinBalance()))
                    < requiredCoin) {
                final MessageDialog dialog = new MessageDialog(this, "" + CurrencyUtils.getFormattedString(StringRes.coin_name) + "不足，请充值" +
                        CurrencyUtils.getFormattedString(StringRes.coin_name) + "后再进行支付");
                dialog.setLeftButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton("" + CurrencyUtils.getFormattedString(StringRes.coin_name), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayHelper.openCoinRecharge();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // A true return marks a payment in progress, which blocks the close button and
                // back key until onActivityResult clears the flag.
                isPaying = PayLauncher.startPay(this, channelId, 1, payInfo);
            }

        } else if (v == closeButton) {
            // Cancelling is offered only while no payment is running; the left button reports the
            // cancel to SdkCore before closing.
            if (checkNotPaying()) {
                MessageDialog dialog = new MessageDialog(this, "您是否要取消此次充值？");
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.setLeftButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SdkCore.onPayCancel();
                        finish();
                    }
                });
                dialog.setRightButtonText("");
                dialog.show();
            }
        } else if (v == alipayLayout || v == alipayCheckBox) {
            // 支付宝
            if (v == alipayLayout) {
                // A tap on the checkbox has already toggled it, so only a tap on the surrounding
                // row flips it here.
                alipayCheckBox.setChecked(!alipayCheckBox.isChecked());
            }
            wechatCheckBox.setChecked(false);
            coinCheckBox.setChecked(false);
            blackGoldCheckBox.setChecked(false);
            // A disabled channel is unchecked again after the toast, which can leave no option
            // selected.
            if (!PayChannelUtils.isAlipayEnabled() && alipayCheckBox.isChecked()) {
                ToastUtil.show("支付宝支付暂未开通，请使用其它支付方式");
                alipayCheckBox.setChecked(false);
            }
            // With the subsidy on, setSubsidyEnabled has written the coupon row text, and
            // refreshing it would overwrite that text.
            if (subsidyState != 1) {
                refreshCouponState();
            }
        } else if (v == wechatLayout || v == wechatCheckBox) {
            // 微信充值
            if (v == wechatLayout) {
                wechatCheckBox.setChecked(!wechatCheckBox.isChecked());
            }
            alipayCheckBox.setChecked(false);
            coinCheckBox.setChecked(false);
            blackGoldCheckBox.setChecked(false);
            if (!PayChannelUtils.isWechatEnabled() && wechatCheckBox.isChecked()) {
                ToastUtil.show("微信支付暂未开通，请使用其它支付方式");
                wechatCheckBox.setChecked(false);
            }
            if (subsidyState != 1) {
                refreshCouponState();
            }
        } else if (v == coinLayout || v == coinCheckBox) {
            //  1 表示使用补贴  默认为0
            if (subsidyState == 1) {
                coinCheckBox.setChecked(false);
                ToastUtil.show(subsidyName + "活动不可使用金币、黑金进行支付");
            } else {
                if (v == coinLayout) {
                    coinCheckBox.setChecked(!coinCheckBox.isChecked());
                }
                alipayCheckBox.setChecked(false);
                wechatCheckBox.setChecked(false);
                blackGoldCheckBox.setChecked(false);
                if (!PayChannelUtils.isCoinPayEnabled() && coinCheckBox.isChecked()) {
                    ToastUtil.show("该游戏暂不支持" + CurrencyUtils.getFormattedString(StringRes.coin_name) + "支付，请使用其它支付方式");
                    coinCheckBox.setChecked(false);
                }
                // Runs even with the box unchecked, so the coupon row returns to its normal text
                // when coin is deselected.
                refreshCouponState();
            }

        } else if (v == blackGoldCheckBox || v == blackGoldLayout) {
            //  1 表示使用补贴  默认为0
            if (subsidyState == 1) {
                blackGoldCheckBox.setChecked(false);
                ToastUtil.show(subsidyName + "活动不可使用金币、黑金进行支付");
            } else {
                if (v == blackGoldLayout) {
                    blackGoldCheckBox.setChecked(!blackGoldCheckBox.isChecked());
                }
                alipayCheckBox.setChecked(false);
                wechatCheckBox.setChecked(false);
                coinCheckBox.setChecked(false);
                // Unlike the other options, black gold has no enabled check before it is accepted.
                refreshCouponState();
            }
        } else if (v == blackGoldExpandLayout) {
            // Swaps the collapsed entry for the full black gold row.
            blackGoldExpandLayout.setVisibility(View.GONE);
            blackGoldLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when no payment is running; otherwise it shows a "please wait" toast and
     * returns false.
     */
    public final boolean checkNotPaying() {
        boolean isNotPaying = true;
        if (isPaying) {
            isNotPaying = false;
            ToastUtil.show("正在支付中，请稍候...");
        }
        return isNotPaying;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While paying, returning true consumes the back key so the screen stays open; otherwise
        // the cancel is reported and super closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!checkNotPaying()) {
                return true;
            }
            SdkCore.onPayCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First sets the coupon row from hasCoupons and selectedCoupon, then lets a checked coin box,
     * or a checked black gold box while payLimit is 0, drop the coupon and ask for the amount with
     * no coupon and no subsidy. Example: couponCount 3 with nothing selected shows the text "有 3
     * 张可用代金券".
     */
    public final void refreshCouponState() {
        if (hasCoupons) {
            if (selectedCoupon != null) {
                couponText.setTextColor(getResources().getColor(ColorRes.color_highlight));
                couponText.setText("" + selectedCoupon.getTitle() + "" + selectedCoupon.getSubtitle() + "");
            } else {
                couponText.setEnabled(true);
                couponArrowIcon.setVisibility(View.VISIBLE);
                couponText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
                couponText.setText(Html.fromHtml("有 <font color='" + getResources()
                        .getColor(ColorRes.color_highlight) + "'>" + couponCount + "</font> 张可用代金券"));
            }
        } else {
            couponText.setEnabled(false);
            couponText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
            couponText.setText(StringRes.no_coupon_available);
        }
        if (coinCheckBox.isChecked()) {
            // The tip shows only when a chosen coupon is actually discarded.
            if (selectedCoupon != null) {
                ToastUtil.show(StringRes.coin_pay_no_coupon_tip);
            }
            selectedCoupon = null;
            payInfo.setCoupon("");

            couponText.setEnabled(false);
            couponText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
            if (couponCount > 0) {
                couponText.setText(CurrencyUtils.formatString(getString(StringRes.coupon_unavailable_for_coin)));
            } else {
                couponText.setText(getString(StringRes.no_coupon_available));
            }
            // Recomputes the amount without a coupon, because the earlier amount may have included
            // the dropped coupon.
            mPresenter.loadOrderAmount(payInfo.getMoney(), "", 0);
        }
        // With any non-zero payLimit, black gold keeps the selected coupon and this block is
        // skipped.
        if (payLimit == 0 && (blackGoldCheckBox.isChecked())) {
            if (selectedCoupon != null) {
                ToastUtil.show(StringRes.black_gold_pay_no_coupon_tip);
            }
            selectedCoupon = null;
            payInfo.setCoupon("");

            couponText.setEnabled(false);
            couponText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
            if (couponCount > 0) {
                couponText.setText(CurrencyUtils.formatString(getString(StringRes.coupon_unavailable_for_black_gold)));
            } else {
                couponText.setText(getString(StringRes.no_coupon_available));
            }
            mPresenter.loadOrderAmount(payInfo.getMoney(), "", 0);
        }
    }

    /**
     * Any non-empty notice disables the coin row and hides its checkbox; nothing in this class
     * shows them again for the rest of the screen. The amount line always shows the formatted
     * requiredCoin.
     */
    public final void refreshNoticeState() {
        if (TextUtils.isEmpty(noticeMessage)) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(noticeMessage);
            coinLayout.setEnabled(false);
            balanceText.setText("参与折扣的游戏不支持金币支付");
            coinCheckBox.setVisibility(View.GONE);
        }

        payAmountText.setText(CurrencyUtils.formatAmount(requiredCoin) + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as the player backing out of the coupon chooser,
        // leave the screen state unchanged.
        if (resultCode == RESULT_OK) {
            // 支付界面
            if (requestCode == 16) {
                // Missing extras default to -1, which matches none of the result branches below.
                int payResult = data.getIntExtra("pay_result", -1);
                String payMsg = data.getStringExtra("pay_msg");
                String payOutOrderId = data.getStringExtra("pay_outorderid");
                int payType = data.getIntExtra("pay_type", -1);
                // Result 1 shows the result dialog for the out-order id; 2 shows the message and
                // reports a failure; 3 reports a success; other values show nothing.
                if (payResult == 1) {
                    new PayResultDialog(this, payOutOrderId, 1).show();

                } else if (payResult == 2) {
                    if (!TextUtils.isEmpty(payMsg)) {
                        ToastUtil.show(payMsg);
                    }
                    reportPayStatistic(payType, false);
                } else if (payResult == 3) {
                    ToastUtil.show("");
                    reportPayStatistic(payType, true);

                }
                // After any pay result the flag is cleared and the coupon is dropped, whatever the
                // outcome.
                isPaying = false;
                if (selectedCoupon != null) {
                    selectedCoupon = null;
                    payInfo.setCoupon("");
                }
                // Results 2 and 4 turn the subsidy off; the reload below then reaches
                // showSubsidyInfo, which sets the switch to off because the state is 0.
                if (payResult == 2 || payResult == 4) {
                    subsidyState = 0;
                    payInfo.setIsUseSubsidy(subsidyState);
                }
                mPresenter.loadPayData(UserManager.getUserName(), UserManager.getToken(),
                        payInfo.getMoney());
                // A subsidy that is still on needs its own amount request, because loadPayData
                // does not carry the subsidy flag.
                if (subsidyState == 1) {
                    mPresenter.loadOrderAmount(payInfo.getMoney(), "", subsidyState);
                }

            } else if (requestCode == 32) {
                // 代金券
                selectedCoupon = data.getParcelableExtra("couponinfo");
                if (selectedCoupon == null) {
                    payInfo.setCoupon("");
                    mPresenter.loadOrderAmount(payInfo.getMoney(), "", 0);
                } else {
                    payInfo.setCoupon(selectedCoupon.getCouponId());
                    mPresenter.loadOrderAmount(payInfo.getMoney(),
                            selectedCoupon.getCouponId(), 0);
                }
                refreshCouponState();
            }
        }
    }

    @Override
    public void onPayDataReady(int payType, int couponCount, int requiredCoin, String noticeMessage,
                               float balance, String subsidyTitle, String subsidyDesc, String subsidyWebUrl) {
        // The fields are stored before the refresh calls below because those methods read them.
        this.requiredCoin = requiredCoin;
        this.noticeMessage = noticeMessage;
        this.couponCount = couponCount;

        // The reported balance is stored in UserManager first and then read back for display.
        UserManager.getInstance().setCoinAmount(balance);
        balanceText.setText("" + UserManager.getCoinAmount());
        coinBalanceText.setText("" + UserManager.getBlackGoldBalance());

        // Zero or a negative count leaves the coupon row disabled.
        hasCoupons = couponCount > 0;

        refreshNoticeState();
        refreshCouponState();
        // Runs after refreshCouponState so that, with the subsidy on, its "no coupon" text wins.
        showSubsidyInfo(subsidyTitle, subsidyDesc, subsidyWebUrl);
        refreshHelper.showContent();
    }

    /**
     * An empty title hides the section and turns the subsidy off in both the state and payInfo.
     * Otherwise the section is shown and its listeners are set; each call replaces the previous
     * listeners.
     */
    public final void showSubsidyInfo(final String subsidyTitle, final String subsidyDesc,
                                      final String subsidyWebUrl) {
        if (TextUtils.isEmpty(subsidyTitle)) {
            subsidyLayout.setVisibility(View.GONE);
            subsidyState = 0;
            payInfo.setIsUseSubsidy(0);
            return;
        }

        // A subsidy that is already on is applied again, which repeats its amount request and
        // clears the coupon row.
        if (subsidyState == 0) {
            subsidySwitch.setToggleOff(false);
        } else {
            setSubsidyEnabled(true);
        }
        subsidyName = subsidyTitle;
        subsidyLayout.setVisibility(View.VISIBLE);
        subsidyTitleText.setText(subsidyTitle);
        subsidyDescText.setText(subsidyDesc);
        subsidyHelpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(PayActivity.this, subsidyWebUrl);
                dialog.setLeftButtonText("");
                dialog.setTitle("");
                dialog.show();
            }
        });
        subsidySwitch.setOnToggleChanged(new SwitchButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(View view, boolean on) {
                setSubsidyEnabled(on);
            }
        });
    }

    /**
     * Stores 1 or 0, writes it to payInfo and always asks for the amount without a coupon. Turning
     * it on drops the coupon, and a coin or black gold choice moves to alipay if that channel is
     * enabled, otherwise to wechat. Turning it off restores the coupon row through
     * refreshCouponState.
     */
    public final void setSubsidyEnabled(boolean isOn) {
        subsidyState = isOn ? 1 : 0;
        payInfo.setIsUseSubsidy(subsidyState);
        mPresenter.loadOrderAmount(payInfo.getMoney(), "", subsidyState);
        if (isOn) {
            selectedCoupon = null;
            payInfo.setCoupon("");
            couponArrowIcon.setVisibility(View.GONE);
            couponText.setEnabled(false);
            couponText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
            couponText.setText(subsidyName + "不可用代金券");
            if (coinCheckBox.isChecked() || blackGoldCheckBox.isChecked()) {
                if (PayChannelUtils.isAlipayEnabled()) {
                    alipayCheckBox.setChecked(true);
                } else {
                    wechatCheckBox.setChecked(true);
                }
                coinCheckBox.setChecked(false);
                blackGoldCheckBox.setChecked(false);
            }
        } else {
            refreshCouponState();
        }
    }

    @Override
    public void showLoading() {
        // The isShowing checks keep repeated calls from showing the dialog twice or dismissing one
        // that is not shown.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCouponUnavailable() {
        // Resets the coupon row to its empty state and swaps the content for an error view whose
        // retry reloads the whole pay data.
        hasCoupons = false;
        couponText.setText(StringRes.no_coupon_available);
        couponText.setEnabled(false);
        couponText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
        couponArrowIcon.setVisibility(View.INVISIBLE);
        refreshHelper.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadPayData(UserManager.getUserName(), UserManager.getToken(), payInfo.getMoney());
            }
        });
    }

    @Override
    public void onPayInfoLoaded(PayInfoResponse response) {
        // The dialog is dismissed directly here rather than through hideLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Both fields come from the response and are shown at once by refreshNoticeState, which
        // overwrites the amount line.
        noticeMessage = response.getNotice();
        requiredCoin = response.getAmount();

        refreshNoticeState();
    }

    @Override
    public void onPayError() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // With the subsidy on, the full pay data is reloaded; otherwise a dialog offers a retry
        // that cannot be closed by an outside touch.
        if (subsidyState == 1) {
            mPresenter.loadPayData(UserManager.getUserName(), UserManager.getToken(), payInfo.getMoney());
        } else {
            MessageDialog dialog = new MessageDialog(this, "");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("");
            dialog.setRightButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry reuses the current coupon, or an empty id when none is chosen, and
                    // always sends subsidy 0.
                    String couponId;
                    if (selectedCoupon == null) {
                        couponId = "";
                    } else {
                        couponId = selectedCoupon.getCouponId();
                    }
                    mPresenter.loadOrderAmount(payInfo.getMoney(), couponId, 0);
                }
            });
            dialog.show();
        }
    }

    /**
     * 更新支付渠道图标
     */
    public final void updatePayChannelIcons() {
        // An enabled alipay channel also becomes the default choice, and it shows the optional tip
        // text from OtherConfigInfo when that text is non-empty.
        if (PayChannelUtils.isAlipayEnabled()) {
            alipayIcon.setImageResource(DrawableRes.ic_alipay);
            alipayText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
            alipayCheckBox.setChecked(true);
            if (ConfigManager.getInstance().getOtherConfigInfo() != null
                    && !TextUtils.isEmpty(ConfigManager.getInstance().getOtherConfigInfo().getAlipayTip())) {
                alipayTipText.setVisibility(View.VISIBLE);
                alipayTipText.setText(ConfigManager.getInstance().getOtherConfigInfo().getAlipayTip());
            }
        } else {
            alipayIcon.setImageResource(DrawableRes.ic_alipay_disabled);
            alipayText.setTextColor(getResources().getColor(ColorRes.color_text_disabled));
        }

        // Only the icon and text colour change here; the wechat box is never checked by default.
        if (PayChannelUtils.isWechatEnabled()) {
            // 微信已支持
            wechatIcon.setImageResource(DrawableRes.ic_wechat);
            wechatText.setTextColor(getResources().getColor(ColorRes.color_text_primary));
        } else {
            // 微信暂不支持
            wechatIcon.setImageResource(DrawableRes.ic_wechat_disabled);
            wechatText.setTextColor(getResources().getColor(ColorRes.color_text_disabled));
        }
    }


    /**
     * Reports paired events for two groups of pay types: one group reports 3 on success or 4 on
     * failure, the other 7 or 8. Example: payType 8 succeeding reports 7, and payType 2 failing
     * reports 4. Any other payType, including the default -1, reports nothing.
     */
    public final void reportPayStatistic(int payType, boolean isSuccess) {
        if (payType == 2 || payType == 7 || payType == 9 || payType == 12) {
            StatisticsReporter.report(isSuccess ? 3 : 4);

        } else if (payType == 3 || payType == 8 || payType == 13 || payType == 16 || payType == 20) {
            StatisticsReporter.report(isSuccess ? 7 : 8);
        }
    }
}
