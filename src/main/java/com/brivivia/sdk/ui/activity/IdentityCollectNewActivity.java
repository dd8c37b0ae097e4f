package com.brivivia.sdk.ui.activity;

import android.app.Activity;

/**
 * 实名认证: opens as a plain page.
 */
public class IdentityCollectNewActivity extends Activity {
}
