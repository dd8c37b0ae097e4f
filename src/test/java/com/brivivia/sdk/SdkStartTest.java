/*
 * Checks SDK start-up and sign-in against the server, then two helpers that need no network:
 * CurrencyUtils, which converts between yuan strings and fen integers, and SdkPreferences with its
 * empty defaults.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.common.utils.CurrencyUtils;
import com.brivivia.sdk.common.utils.SdkPreferences;

import org.junit.Test;

public class SdkStartTest extends SdkTestBase {

    @Test
    public void startsAndSignsIn() throws Exception {
        startSdk();
        // The config is loaded inside startSdk, so the float icon URL and the service package name
        // can be read before sign-in.
        assertTrue(ConfigManager.getInstance().getChlConfInfo().getFloatIconUrl().endsWith("/img/ppx_float_icon.png"));
        assertEquals("com.brivivia.service", ConfigManager.getInstance().getBtgoAppInfo().getPackageName());
        signIn("alice", "alice123");
        assertEquals("小艾", UserManager.getNickname());
        assertEquals(20.5f, UserManager.getCoinBalance(), 0);
    }

    @Test
    public void amountsInFenAndYuan() {
        // parseAmount turns yuan into fen: 12.5 gives 1250, 0.005 gives 1 and unparsable text
        // gives 0; formatAmount prints fen as yuan with two decimals, so 6 prints as 0.06.
        assertEquals(1250, CurrencyUtils.parseAmount("12.5"));
        assertEquals(1, CurrencyUtils.parseAmount("0.005"));
        assertEquals(0, CurrencyUtils.parseAmount("abc"));
        assertEquals("12.50", CurrencyUtils.formatAmount(1250));
        assertEquals("0.06", CurrencyUtils.formatAmount(6));
    }

    @Test
    public void preferencesDefaultToEmpty() throws Exception {
        startSdk();
        // Unset keys read as empty strings, and a value that has been set reads back at once.
        assertEquals("", SdkPreferences.getInstance().getSecondItemRedPointVersion());
        assertEquals("", SdkPreferences.getInstance().getReadNoticeId());
        SdkPreferences.getInstance().setReadNoticeId("n-1");
        assertEquals("n-1", SdkPreferences.getInstance().getReadNoticeId());
    }
}
