package com.braranor.commonview.tablayout;

/**
 * A tab title that shows whether its page is the selected one.
 */
public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
