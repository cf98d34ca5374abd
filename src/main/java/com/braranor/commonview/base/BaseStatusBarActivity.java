package com.braranor.commonview.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;

import com.braranor.commontools.utils.DensityUtils;
import com.braranor.commontools.utils.StatusBarUtils;

/**
 * A screen with a coloured status bar that a swipe from the left edge closes while swipe-back is
 * enabled. Subclasses give their layout by getLayoutResId() or by getLayoutId().
 */
public abstract class BaseStatusBarActivity extends BaseActivity {
    private static final int SWIPE_EDGE_DP = 24;

    protected Context mContext;
    private boolean mSwipeBackEnable = true;
    private float mSwipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getStatusBarColor());
    }

    @Override
    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return 0;
    }

    public int getStatusBarColor() {
        return Color.WHITE;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mSwipeStartX = ev.getX() < DensityUtils.dip2px(this, SWIPE_EDGE_DP) ? ev.getX() : -1;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // The views may switch swipe-back off while they take the touch.
        if (!mSwipeBackEnable) {
            mSwipeStartX = -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSwipeStartX >= 0
                && ev.getX() - mSwipeStartX > getWindow().getDecorView().getWidth() / 3f) {
            finish();
        }
        return handled;
    }
}
