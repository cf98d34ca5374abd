/*
 * Scales a coloured tab title by selection: it is built at 0.75 of full size, grows to full size
 * when its page is selected, and shrinks back when deselected. The colour change from the parent
 * class runs first in each callback, so colour and size always switch together.
 */
package com.braranor.commonview.tablayout;

import android.content.Context;

/**
 * A SimplePagerTitleView drawn smaller while its page is not selected.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        // Scaling starts at the minimum so a title is drawn as unselected before any selection
        // callback reaches it.
        setScaleX(MIN_SCALE);
        setScaleY(MIN_SCALE);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(MIN_SCALE);
        setScaleY(MIN_SCALE);
    }
}
