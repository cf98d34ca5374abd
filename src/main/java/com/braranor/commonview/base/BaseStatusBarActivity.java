package com.braranor.commonview.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.braranor.commontools.utils.StatusBarUtils;

/**
 * A screen with a coloured status bar. Subclasses give their layout by getLayoutResId() or by
 * getLayoutId().
 */
public abstract class BaseStatusBarActivity extends BaseActivity {
    protected Context mContext;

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
}
