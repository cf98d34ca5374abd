/*
 * Holds one CommonNavigator as its only child, replacing any earlier one, and forwards page
 * selections to it.
 */
package com.braranor.commonview.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The tab strip: holds a navigator and tells it which page is selected.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        mNavigator = navigator;
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CommonNavigator getNavigator() {
        return mNavigator;
    }

    /** Selects a position. */
    public void onPageSelected(int position) {
        // Selections that come before setNavigator are dropped, not stored, so the first one after
        // it must be sent again.
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }
}
