/*
 * Stacks the indicator over a row of titles inside a horizontal scroll view. setAdapter must come
 * before onPageSelected, which calls the indicator. onPageSelected updates each title's state at
 * once and moves the indicator and the scroll only after layout. mSelected drops posted work that
 * a later selection has made stale.
 */
package com.braranor.commonview.tablayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tab titles with an indicator under the selected one, scrolled so that the selected
 * title sits at the scroll pivot.
 */
public class CommonNavigator extends FrameLayout {
    private final HorizontalScrollView mScrollView;
    private final FrameLayout mContent;
    private final LinearLayout mTitleContainer;
    private NavigatorAdapter mAdapter;
    private PagerIndicator mIndicator;
    /**
     * 0 puts the selected title's centre at the left edge of the scroll view, 0.5 in the middle
     * and 1 at the right edge.
     */
    private float mScrollPivotX = 0.5f;
    /**
     * -1 until the first selection.
     */
    private int mSelected = -1;

    public CommonNavigator(Context context) {
        super(context);
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        // Stretches the content to at least the scroll view's width when the titles are narrower.
        mScrollView.setFillViewport(true);
        mContent = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        // Both the content and the title row wrap their width, so the row can grow past the view
        // and scroll.
        mContent.addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mScrollView.addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    public void setAdapter(NavigatorAdapter adapter) {
        mAdapter = adapter;
        mTitleContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's titles must be Views, because they are added straight to the row.
            mTitleContainer.addView((View) adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mIndicator != null) {
            mContent.removeView((View) mIndicator);
        }
        mIndicator = adapter.getIndicator(getContext());
        // Added after the titles, so it draws above them. It fills the whole content frame, so its
        // coordinates match the titles' left and width.
        mContent.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NavigatorAdapter getAdapter() {
        return mAdapter;
    }

    /** The title at a position. */
    public PagerTitleView getPagerTitleView(int position) {
        return (PagerTitleView) mTitleContainer.getChildAt(position);
    }

    /**
     * Package-private; MagicIndicator forwards selections here.
     */
    void onPageSelected(int position) {
        mSelected = position;
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                getPagerTitleView(i).onSelected(i, count);
            } else {
                getPagerTitleView(i).onDeselected(i, count);
            }
        }
        // An out-of-range position gets null here, so every title is deselected and the indicator
        // and scroll stay where they are.
        final View title = mTitleContainer.getChildAt(position);
        if (title != null) {
            // After layout, so the title has its place.
            post(() -> {
                // If another selection came before this ran, it is skipped, so only the latest
                // selection moves the indicator.
                if (mSelected == position) {
                    mIndicator.onPageSelected(title);
                    int centre = title.getLeft() + title.getWidth() / 2;
                    // Worked example: title centre 500, scroll width 400 and pivot 0.5 give a
                    // target of 500 − 200 = 300, which centres the title. The scroll view clamps
                    // targets past either end.
                    mScrollView.smoothScrollTo((int) (centre - mScrollView.getWidth() * mScrollPivotX), 0);
                }
            });
        }
    }
}
