package app.browser.module.homeview;

import com.braranor.browser.R;

/** The home view's color resources by the names it calls; each aliases R. */
public final class ColorIds {
    public static final int dark_333333 = R.color.dark_333333;
    public static final int gray_EEF3FB = R.color.gray_EEF3FB;
    public static final int public_night_mode_content = R.color.public_night_mode_content;
    public static final int public_night_mode_text = R.color.public_night_mode_text;
    public static final int statusbar_toolbar_color = R.color.statusbar_toolbar_color;
    public static final int white_ffffff = R.color.white_ffffff;
}
