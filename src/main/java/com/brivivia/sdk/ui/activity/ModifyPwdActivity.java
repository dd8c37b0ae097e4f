package com.brivivia.sdk.ui.activity;

import android.app.Activity;

/**
 * 修改密码: opens as a plain page.
 */
public class ModifyPwdActivity extends Activity {
}
