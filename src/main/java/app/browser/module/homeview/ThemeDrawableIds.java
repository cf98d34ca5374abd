package app.browser.module.homeview;

import com.braranor.browser.R;

/** The home view's drawable resources by the names it calls; each aliases R. */
public final class ThemeDrawableIds {
    public static final int cover_radio_selector = R.drawable.cover_radio_selector;
    public static final int cover_radio_selector_night = R.drawable.cover_radio_selector_night;
    public static final int toolbar_back_black_selector = R.drawable.toolbar_back_black_selector;
    public static final int toolbar_back_black_selector_night = R.drawable.toolbar_back_black_selector_night;
}
