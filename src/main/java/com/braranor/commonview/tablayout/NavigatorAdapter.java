package com.braranor.commonview.tablayout;

import android.content.Context;

/**
 * Makes a CommonNavigator's tab titles and its indicator.
 */
public abstract class NavigatorAdapter {
    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);
}
