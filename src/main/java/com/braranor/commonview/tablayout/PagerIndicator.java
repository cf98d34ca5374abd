package com.braranor.commonview.tablayout;

import android.view.View;

/**
 * Marks the selected tab title.
 */
public interface PagerIndicator {
    void onPageSelected(View titleView);
}
