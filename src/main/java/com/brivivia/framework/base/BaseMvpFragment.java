/*
 * Gives SDK fragments a presenter and an inflated layout. onCreateView calls initPresenter before
 * inflating getLayoutResId(), so the presenter exists before any view does, and the view is not
 * attached to container.
 */
package com.brivivia.framework.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivivia.framework.utils.ToastUtil;

/**
 * Fragment base of the SDK's pages: inflates getLayoutResId() and holds the presenter.
 */
public abstract class BaseMvpFragment<P> extends Fragment {
    public P mPresenter;

    public abstract P initPresenter();

    public abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPresenter = initPresenter();
        return inflater.inflate(getLayoutResId(), container, false);
    }

    public void showToast(String message) {
        ToastUtil.show(message);
    }
}
