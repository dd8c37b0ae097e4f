package com.brivivia.sdk.ui.activity;

import android.app.Activity;

/**
 * 绑定手机: opens as a plain page.
 */
public class BindPhoneActivity extends Activity {
}
