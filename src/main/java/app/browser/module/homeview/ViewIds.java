/*
 * Gives the home view's view ids the names its code uses, one int constant per id. Each constant
 * copies the matching R.id field, so a renamed or removed id in the app's resources has to change
 * here as well. The class has no methods or state and is only read.
 */
package app.browser.module.homeview;

import com.braranor.browser.R;

/** The home view's id resources by the names it calls; each aliases R. */
public final class ViewIds {
    public static final int back = R.id.back;
    public static final int cover_addContainer = R.id.cover_addContainer;
    public static final int cover_addText = R.id.cover_addText;
    public static final int cover_localRecyclerView = R.id.cover_localRecyclerView;
    public static final int cover_serverRecyclerView = R.id.cover_serverRecyclerView;
    public static final int local_coverTitle = R.id.local_coverTitle;
    public static final int local_radioContainer = R.id.local_radioContainer;
    public static final int local_radioView = R.id.local_radioView;
    public static final int root_layout = R.id.root_layout;
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbar_line = R.id.toolbar_line;
    public static final int wrapperContainer = R.id.wrapperContainer;
}
