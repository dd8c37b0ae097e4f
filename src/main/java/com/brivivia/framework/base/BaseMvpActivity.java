package com.brivivia.framework.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity base of the SDK's pages: sets the content view and the presenter before the subclass's
 * onCreate goes on.
 */
public abstract class BaseMvpActivity<P> extends Activity {
    public P mPresenter;

    public abstract P initPresenter();

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        mPresenter = initPresenter();
    }
}
