package app.browser.module.homeview;

import com.braranor.browser.R;

/** The home view's layout resources by the names it calls; each aliases R. */
public final class LayoutIds {
    public static final int activity_changer_cover = R.layout.activity_changer_cover;
    public static final int layout_cover_local_view = R.layout.layout_cover_local_view;
    public static final int layout_cover_server_view = R.layout.layout_cover_server_view;
}
