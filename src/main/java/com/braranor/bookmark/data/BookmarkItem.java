package com.braranor.bookmark.data;

/**
 * A bookmark, a bookmark folder or a history entry.
 */
public class BookmarkItem {
    public long id;
    public String title;
    public String url;
    public boolean folder;
    public long time;
    /** In memory only: selected in edit mode. */
    public boolean selected;
}
