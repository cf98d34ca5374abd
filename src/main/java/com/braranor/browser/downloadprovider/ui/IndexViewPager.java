/*
 * A ViewPager that ignores touch paging while mScanScroll is false; paging set from code still
 * works.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipe paging can be switched off.
 */
public class IndexViewPager extends ViewPager {
    /**
     * Starts true, so swiping works until it is turned off.
     */
    private boolean mScanScroll = true;

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** False stops paging by swipe. */
    public void setScanScroll(boolean scanScroll) {
        mScanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When false, touches are neither intercepted nor handled, so child views and the parent
        // get them.
        return mScanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScanScroll && super.onTouchEvent(ev);
    }
}
