/*
 * Shows every history entry newest first, opens an entry's URL on tap, and can clear the whole
 * history; search filters by the key.
 */
package com.braranor.bookmark.fragment;

import com.braranor.bookmark.data.BookmarkItem;
import com.braranor.bookmark.data.BookmarkStore;

/**
 * The visited pages, newest first.
 */
public class HistoryFragment extends BaseFragment {

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    protected void load() {
        show(BookmarkStore.getInstance().getHistory(""));
    }

    public void clearAll() {
        BookmarkStore.getInstance().clearHistory();
        load();
    }

    @Override
    protected void onItemClick(BookmarkItem item) {
        openUrl(item.url);
    }

    @Override
    public void updateSearchData(String key, int state) {
        // Only state 0 filters; states 1 and 2 pass "", which lists everything.
        show(BookmarkStore.getInstance().getHistory(state == 0 ? key : ""));
    }
}
