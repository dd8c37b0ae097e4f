package com.brivivia.sdk.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.brivivia.sdk.R;
import com.brivivia.sdk.common.core.SdkCore;
import com.brivivia.sdk.common.user.UserManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The coin's name in texts, amounts (money in fen as int, balances in yuan as float) and sizes.
 */
public class CurrencyUtils {

    // {宽, 高}; landscape puts the longer side first
    public static int[] getScreenSize(boolean landscape) {
        DisplayMetrics metrics = SdkCore.getContext().getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return landscape ? new int[]{longSide, shortSide} : new int[]{shortSide, longSide};
    }

    public static int dpToPx(float dp) {
        return (int) (dp * SdkCore.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    // Puts the coin's name where the text has %s.
    public static String formatString(String text) {
        return String.format(text, SdkCore.getContext().getString(R.string.ppx_coin));
    }

    public static String formatCurrency(String text) {
        return formatString(text);
    }

    public static String getFormattedString(int resId) {
        return formatString(SdkCore.getContext().getString(resId));
    }

    // 元 -> 分, rounded half up; 0 for a text that is no amount
    public static int parseAmount(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // 分 -> 元, two decimals
    public static String formatAmount(int fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    public static String getBalanceDesc(Context context) {
        return context.getString(R.string.ppx_balance_desc, context.getString(R.string.ppx_coin),
                formatAmount(parseAmount(String.valueOf(UserManager.getCoinBalance()))));
    }
}
