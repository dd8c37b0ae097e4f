/*
 * Carries the amount a game asks to pay, plus the chosen coupon and subsidy flag, under the JSON
 * keys money, coupon and subsidy. It parcels through JsonEntity, so pages can pass it in intents.
 */
package com.brivivia.sdk.api;

import android.os.Parcel;

import com.brivivia.sdk.common.entity.JsonEntity;
import com.brivivia.sdk.common.utils.CurrencyUtils;

import org.json.JSONObject;

/**
 * What the game asks to be paid; money in fen.
 */
public class PayInfo extends JsonEntity {
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    public PayInfo(Parcel in) {
        super(in);
    }

    public PayInfo(int money) {
        super(new JSONObject());
        set("money", money);
    }

    public int getMoney() {
        return json.optInt("money");
    }

    /**
     * Two decimals from fen, e.g. 1200 gives 12.00; an absent money key reads as 0, giving 0.00.
     */
    public String getMoneyYuan() {
        return CurrencyUtils.formatAmount(getMoney());
    }

    public void setCoupon(String couponId) {
        set("coupon", couponId);
    }

    public void setIsUseSubsidy(int isUseSubsidy) {
        set("subsidy", isUseSubsidy);
    }
}
