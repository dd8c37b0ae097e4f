package com.brivivia.sdk.ui.activity;

import android.app.Activity;

/**
 * 手机验证修改密码: opens as a plain page.
 */
public class ModifyPwdByPhoneActivity extends Activity {
}
