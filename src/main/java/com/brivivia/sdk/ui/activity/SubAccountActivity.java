package com.brivivia.sdk.ui.activity;

import android.app.Activity;

/**
 * 小号管理: opens as a plain page.
 */
public class SubAccountActivity extends Activity {
}
