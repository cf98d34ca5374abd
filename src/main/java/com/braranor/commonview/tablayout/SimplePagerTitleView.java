/*
 * Shows a tab title as centred text with side padding, in one of two stored colours. The normal
 * colour is applied as soon as it is set. The selected colour is only stored until onSelected
 * applies it, and onDeselected goes back to the normal colour.
 */
package com.braranor.commonview.tablayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab title in the normal colour, or the selected colour while its page is selected.
 */
public class SimplePagerTitleView extends TextView implements PagerTitleView {
    private int mNormalColor;
    private int mSelectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 10 density-independent pixels to pixels and truncates: density 2.0 gives 20,
        // and 1.5 gives 15. Vertical padding stays 0.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
        // Applied at once so a title that has never been selected still shows the normal colour;
        // an unset colour field stays 0.
        setTextColor(color);
    }

    public void setSelectedColor(int color) {
        // Only stored here; it takes effect on the next onSelected.
        mSelectedColor = color;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }
}
