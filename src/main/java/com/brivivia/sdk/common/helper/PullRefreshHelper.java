package com.brivivia.sdk.common.helper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.R;

/**
 * Loading, content and error states of a scroll view's content; a tap in the error state loads again.
 */
public class PullRefreshHelper {
    public ScrollView scrollView;

    public PullRefreshHelper(ScrollView scrollView) {
        this.scrollView = scrollView;
        // A ScrollView takes touches itself and never clicks: a finger's lift runs the retry it is given.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_UP && v.hasOnClickListeners() && v.performClick();
            }
        });
    }

    public void showLoading() {
        scrollView.getChildAt(0).setVisibility(View.INVISIBLE);
        scrollView.setOnClickListener(null);
    }

    public void showContent() {
        scrollView.getChildAt(0).setVisibility(View.VISIBLE);
        scrollView.setOnClickListener(null);
    }

    public void showError(final View.OnClickListener retryListener) {
        scrollView.getChildAt(0).setVisibility(View.INVISIBLE);
        ToastUtil.show(R.string.ppx_load_error);
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                retryListener.onClick(v);
            }
        });
    }
}
