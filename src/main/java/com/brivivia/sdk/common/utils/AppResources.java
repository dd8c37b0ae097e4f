/*
 * Gives the SDK's resource ids second names, grouped by kind into nested classes for layouts, view
 * ids, drawables, strings and colors. Each constant is copied from its R field, so both name the
 * same resource: IdRes.tvNickname finds the same view that GameExample reads through
 * R.id.ppx_tv_nickname. The constants are set when their nested class is first loaded, and the
 * names keep the mixed cases they are written in.
 */
package com.brivivia.sdk.common.utils;

import com.brivivia.sdk.R;

/**
 * The SDK's resources under the names its code uses.
 */
public class AppResources {

    /**
     * The pay page has a layout for each orientation. SdkConfig.screenOrientation, whose comment
     * gives 0 for landscape and 1 for portrait, is the setting the game starts the SDK with.
     */
    public static class LayoutRes {
        public static final int FLOAT_VIEW = R.layout.ppx_float_ball;
        public static final int FLOAT_MENU = R.layout.ppx_float_menu;
        public static final int fragmentUserCenter = R.layout.ppx_fragment_user_center;
        public static final int activity_pay = R.layout.ppx_activity_pay;
        public static final int activity_pay_landscape = R.layout.ppx_activity_pay_landscape;
    }

    /**
     * View ids come in three runs split by blank lines: the float menu's two items, the user
     * center's views and the pay page's views. An id only finds a view inside a layout that
     * declares it. Otherwise findViewById returns null, which GameExample.text turns into a
     * NullPointerException.
     */
    public static class IdRes {
        /**
         * FloatMenuActions holds what the first and second menu items open: the user center and
         * the help page.
         */
        public static final int MENU_ITEM_FIRST = R.id.ppx_menu_item_first;
        public static final int MENU_ITEM_SECOND = R.id.ppx_menu_item_second;

        /**
         * GameExample reads tvNickname, tvAccount and tvPhone from UserCenterActivity through
         * their R names.
         */
        public static final int ivAvatar = R.id.ppx_iv_avatar;
        public static final int tvNickname = R.id.ppx_tv_nickname;
        public static final int tvSlogan = R.id.ppx_tv_slogan;
        public static final int ivLevel = R.id.ppx_iv_level;
        public static final int tvAccount = R.id.ppx_tv_account;
        public static final int tvUserId = R.id.ppx_tv_user_id;
        public static final int tvFeedback = R.id.ppx_tv_feedback;
        public static final int tvPrivacy = R.id.ppx_tv_privacy;
        public static final int layoutAccount = R.id.ppx_layout_account;
        public static final int layoutSubAccount = R.id.ppx_layout_sub_account;
        public static final int layoutSecurity = R.id.ppx_layout_security;
        public static final int viewSecurityDivider = R.id.ppx_view_security_divider;
        public static final int layoutHelpCenter = R.id.ppx_layout_help_center;
        public static final int layoutNotice = R.id.ppx_layout_notice;
        public static final int layoutBindPhone = R.id.ppx_layout_bind_phone;
        public static final int layoutIdentity = R.id.ppx_layout_identity;
        public static final int layoutModifyPwd = R.id.ppx_layout_modify_pwd;
        public static final int layoutService = R.id.ppx_layout_service;
        public static final int layoutAbout = R.id.ppx_layout_about;
        public static final int layoutCustomerService = R.id.ppx_layout_customer_service;
        public static final int viewUnverified = R.id.ppx_view_unverified;
        public static final int viewVerified = R.id.ppx_view_verified;
        public static final int ivRedDot = R.id.ppx_iv_red_dot;
        public static final int tvPhone = R.id.ppx_tv_phone;
        public static final int tvRealNameStatus = R.id.ppx_tv_real_name_status;
        public static final int switchFloatView = R.id.ppx_switch_float_view;

        /**
         * GameExample reads tv_user_name, tv_pay_amount, tv_user_balance and tv_coupon from
         * PayActivity. This run covers four pay channels, alipay, wechat, coin and black gold, the
         * same four that PayLauncher's channelId comment numbers 32 to 35.
         */
        public static final int scroll_view = R.id.ppx_scroll_view;
        public static final int tv_coin_name = R.id.ppx_tv_coin_name;
        public static final int tv_user_balance = R.id.ppx_tv_user_balance;
        public static final int tv_user_name = R.id.ppx_tv_user_name;
        public static final int tv_pay_amount = R.id.ppx_tv_pay_amount;
        public static final int tv_original_amount = R.id.ppx_tv_original_amount;
        public static final int tv_notice = R.id.ppx_tv_notice;
        public static final int tv_coupon = R.id.ppx_tv_coupon;
        public static final int iv_coupon_arrow = R.id.ppx_iv_coupon_arrow;
        public static final int cb_alipay = R.id.ppx_cb_alipay;
        public static final int cb_wechat = R.id.ppx_cb_wechat;
        public static final int cb_coin = R.id.ppx_cb_coin;
        public static final int btn_pay = R.id.ppx_btn_pay;
        public static final int tv_balance = R.id.ppx_tv_balance;
        public static final int btn_close = R.id.ppx_btn_close;
        public static final int iv_game_icon = R.id.ppx_iv_game_icon;
        public static final int layout_alipay = R.id.ppx_layout_alipay;
        public static final int layout_wechat = R.id.ppx_layout_wechat;
        public static final int layout_coin = R.id.ppx_layout_coin;
        public static final int iv_wechat = R.id.ppx_iv_wechat;
        public static final int tv_wechat = R.id.ppx_tv_wechat;
        public static final int iv_alipay = R.id.ppx_iv_alipay;
        public static final int tv_alipay = R.id.ppx_tv_alipay;
        public static final int tv_alipay_tip = R.id.ppx_tv_alipay_tip;
        public static final int tv_coin_balance = R.id.ppx_tv_coin_balance;
        public static final int cb_black_gold = R.id.ppx_cb_black_gold;
        public static final int layout_black_gold = R.id.ppx_layout_black_gold;
        public static final int layout_black_gold_expand = R.id.ppx_layout_black_gold_expand;
        public static final int layout_subsidy = R.id.ppx_layout_subsidy;
        public static final int tv_subsidy_title = R.id.ppx_tv_subsidy_title;
        public static final int tv_subsidy_desc = R.id.ppx_tv_subsidy_desc;
        public static final int iv_subsidy_help = R.id.ppx_iv_subsidy_help;
        public static final int switch_subsidy = R.id.ppx_switch_subsidy;
    }

    /**
     * Only alipay and wechat have disabled forms. PayChannelUtils reports those two channels, and
     * coin, as closed unless the config's chl part sets them to 1.
     */
    public static class DrawableRes {
        /**
         * A built-in float ball image; the config's chl part can also carry a float_icon_url.
         */
        public static final int FLOAT_ICON = R.drawable.ppx_float_icon;
        public static final int defaultAvatar = R.drawable.ppx_default_avatar;
        public static final int ic_game_default = R.drawable.ppx_ic_game_default;
        public static final int ic_alipay = R.drawable.ppx_ic_alipay;
        public static final int ic_alipay_disabled = R.drawable.ppx_ic_alipay_disabled;
        public static final int ic_wechat = R.drawable.ppx_ic_wechat;
        public static final int ic_wechat_disabled = R.drawable.ppx_ic_wechat_disabled;
    }

    /**
     * coin_name points at ppx_coin_name, a different resource from the ppx_coin that CurrencyUtils
     * puts into a text's %s.
     */
    public static class StringRes {
        public static final int userCenterSlogan = R.string.ppx_user_center_slogan;
        public static final int coin_name = R.string.ppx_coin_name;
        /**
         * The coin and black gold coupon texts come as matching pairs, one of each kind per
         * channel.
         */
        public static final int no_coupon_available = R.string.ppx_no_coupon_available;
        public static final int coin_pay_no_coupon_tip = R.string.ppx_coin_pay_no_coupon_tip;
        public static final int coupon_unavailable_for_coin = R.string.ppx_coupon_unavailable_for_coin;
        public static final int black_gold_pay_no_coupon_tip = R.string.ppx_black_gold_pay_no_coupon_tip;
        public static final int coupon_unavailable_for_black_gold = R.string.ppx_coupon_unavailable_for_black_gold;
    }

    public static class ColorRes {
        public static final int color_highlight = R.color.ppx_color_highlight;
        public static final int color_text_primary = R.color.ppx_color_text_primary;
        public static final int color_text_disabled = R.color.ppx_color_text_disabled;
    }
}
