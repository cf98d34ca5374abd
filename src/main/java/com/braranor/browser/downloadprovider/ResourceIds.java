/*
 * Gives the download screens' layout, view id, string, color, drawable, menu and styleable
 * resources a second name set: each nested class copies the matching R values under the same
 * names. Nothing here computes anything. A renamed or removed resource breaks the matching line at
 * compile time, and a new resource needs a line here to be reachable through this class.
 */
package com.braranor.browser.downloadprovider;

/**
 * The resources the download screens use, by the names they call; each aliases R.
 */
public final class ResourceIds {
    /**
     * Fields are read from R when the nested class is first used; each nested class initializes on
     * its own, so using one does not load the others.
     */
    public static final class layout {
        public static final int layout_download_frament = R.layout.layout_download_frament;
    }

    /**
     * View ids for findViewById or a view holder; the values are the same ints as in R.id, so an
     * id taken from here and one taken from R compare equal.
     */
    public static final class id {
        public static final int db_search = R.id.db_search;
        public static final int download_bottombar = R.id.download_bottombar;
        public static final int download_edit = R.id.download_edit;
        public static final int download_edit_cancel = R.id.download_edit_cancel;
        public static final int download_edit_container = R.id.download_edit_container;
        public static final int download_edit_delete = R.id.download_edit_delete;
        public static final int download_edit_redownload = R.id.download_edit_redownload;
        public static final int download_edit_selected_all = R.id.download_edit_selected_all;
        public static final int download_empty_view = R.id.download_empty_view;
        public static final int download_list = R.id.download_list;
        public static final int download_normal_container = R.id.download_normal_container;
        public static final int download_scroll_view = R.id.download_scroll_view;
        public static final int download_search_list = R.id.download_search_list;
        public static final int download_sort = R.id.download_sort;
        public static final int download_tags = R.id.download_tags;
        public static final int edit_delete = R.id.edit_delete;
        public static final int edit_retag = R.id.edit_retag;
        public static final int edit_share = R.id.edit_share;
        public static final int icon_search_back = R.id.icon_search_back;
        public static final int icon_search_clear = R.id.icon_search_clear;
        public static final int item_edit = R.id.item_edit;
        public static final int my_download = R.id.my_download;
        public static final int progressbar = R.id.progressbar;
        public static final int sort_apps = R.id.sort_apps;
        public static final int sort_documents = R.id.sort_documents;
        public static final int sort_music = R.id.sort_music;
        public static final int sort_others = R.id.sort_others;
        public static final int sort_photo = R.id.sort_photo;
        public static final int sort_video = R.id.sort_video;
    }

    /**
     * String resource ids for Context.getString; a string with format arguments still needs them
     * passed at the call site.
     */
    public static final class string {
        public static final int apps = R.string.apps;
        public static final int cancel = R.string.cancel;
        public static final int confirm_notice = R.string.confirm_notice;
        public static final int delete_local_files = R.string.delete_local_files;
        public static final int delete_record = R.string.delete_record;
        public static final int delete_selected_notice = R.string.delete_selected_notice;
        public static final int delete_selected_notice_confirm = R.string.delete_selected_notice_confirm;
        public static final int document = R.string.document;
        public static final int edit_delete = R.string.edit_delete;
        public static final int file_download_failed = R.string.file_download_failed;
        public static final int local_file_lost = R.string.local_file_lost;
        public static final int music = R.string.music;
        public static final int notification_download_failure = R.string.notification_download_failure;
        public static final int other = R.string.other;
        public static final int photo = R.string.photo;
        public static final int repeat_download = R.string.repeat_download;
        public static final int repeat_notice = R.string.repeat_notice;
        public static final int retry_download = R.string.retry_download;
        public static final int video = R.string.video;
    }

    /**
     * Color resource ids, not color values: a resource lookup turns them into the ARGB int.
     */
    public static final class color {
        public static final int black_1F272B = R.color.black_1F272B;
        public static final int gray_999999 = R.color.gray_999999;
    }

    /**
     * The same ids as the R.drawable values DownloadAdapter uses for the selection mark, so either
     * name picks the same image.
     */
    public static final class drawable {
        public static final int flicker_bg = R.drawable.flicker_bg;
        public static final int icon_edit_selected = R.drawable.icon_edit_selected;
        public static final int icon_edit_unselected = R.drawable.icon_edit_unselected;
    }

    /**
     * Menu resource id, for inflating with a MenuInflater.
     */
    public static final class menu {
        public static final int download_edit_menu = R.menu.download_edit_menu;
    }

    /**
     * The int array lists the FlikerProgressBar attributes to pass to obtainStyledAttributes; the
     * other fields are indexes into the returned TypedArray, not attribute ids.
     */
    public static final class styleable {
        /**
         * Holds the same array object as R, so writing into it would also change R's array.
         */
        public static final int[] FlikerProgressBar = R.styleable.FlikerProgressBar;
        public static final int FlikerProgressBar_borderWidth = R.styleable.FlikerProgressBar_borderWidth;
        public static final int FlikerProgressBar_loadingColor = R.styleable.FlikerProgressBar_loadingColor;
        public static final int FlikerProgressBar_radius = R.styleable.FlikerProgressBar_radius;
        public static final int FlikerProgressBar_stopColor = R.styleable.FlikerProgressBar_stopColor;
        public static final int FlikerProgressBar_textSize = R.styleable.FlikerProgressBar_textSize;
    }
}
