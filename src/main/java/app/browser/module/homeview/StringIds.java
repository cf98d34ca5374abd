package app.browser.module.homeview;

import com.braranor.browser.R;

/** The home view's string resources by the names it calls; each aliases R. */
public final class StringIds {
    public static final int cover_change = R.string.cover_change;
    public static final int cover_local_hint = R.string.cover_local_hint;
}
