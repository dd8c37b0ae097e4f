package com.brivivia.sdk.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brivivia.sdk.ui.fragment.UserCenterFragment;

/**
 * Hosts the user center; the extra "reddot" is the red point info it opens with.
 */
public class UserCenterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    UserCenterFragment.newInstance(getIntent().getParcelableExtra("reddot"))).commit();
        }
    }
}
