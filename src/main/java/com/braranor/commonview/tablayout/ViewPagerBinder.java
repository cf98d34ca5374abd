/*
 * Keeps an indicator in step with a ViewPager. A page-change listener forwards every later
 * selection, and one direct call passes the page already shown.
 */
package com.braranor.commonview.tablayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps a MagicIndicator on the page a ViewPager shows.
 */
public class ViewPagerBinder {

    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener is never removed, so the indicator follows this pager for as long
                // as the pager keeps its listeners.
                indicator.onPageSelected(position);
            }
        });
        // The listener only reports later changes, so the current page is pushed once by hand so
        // that the indicator starts on the right tab.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
