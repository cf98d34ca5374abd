/*
 * Stores bookmarks, folders and history in one SQLite database with two tables. A folder is a
 * bookmark row with its folder flag set, and other rows point to it through their parent column.
 * Every read goes through read(), which turns the five columns of a query into BookmarkItem
 * objects. Callers reach the store through getInstance(), which returns null until init has run.
 */
package com.braranor.bookmark.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks with folders (parent 0 is the top level) and the visited pages. Set up by
 * StartupInitializer.
 */
public class BookmarkStore extends SQLiteOpenHelper {
    /**
     * Null until init; each call to init replaces it.
     */
    private static BookmarkStore sInstance;

    private BookmarkStore(Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    /**
     * Uses the application context, so the helper does not hold on to an activity.
     */
    public static synchronized void init(Context context) {
        sInstance = new BookmarkStore(context.getApplicationContext());
    }

    public static BookmarkStore getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The parent column holds the _id of the enclosing folder, or 0 at the top level. The
        // folder column holds 1 or 0, and time holds the insert time in milliseconds.
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent INTEGER NOT NULL,"
                + " title TEXT, url TEXT, folder INTEGER NOT NULL, time INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row's _id, or -1 if SQLite rejects the insert. Folders are stored with a
     * null URL.
     */
    public long addBookmark(long parent, String title, String url, boolean folder) {
        ContentValues values = new ContentValues();
        values.put("parent", parent);
        values.put("title", title);
        values.put("url", url);
        values.put("folder", folder ? 1 : 0);
        values.put("time", System.currentTimeMillis());
        return getWritableDatabase().insert("bookmark", null, values);
    }

    /** Folders first, then bookmarks, each in the order they were added. */
    public List<BookmarkItem> getBookmarks(long parent) {
        // folder DESC puts the rows with 1 before those with 0; within each group, ascending _id
        // gives the order of insertion.
        return read("SELECT _id, title, url, folder, time FROM bookmark WHERE parent = ?"
                + " ORDER BY folder DESC, _id", String.valueOf(parent));
    }

    /** Every bookmark whose title or URL holds the key. */
    public List<BookmarkItem> searchBookmarks(String key) {
        // The key is wrapped in % so it can match anywhere. For example, "news" matches a title of
        // "Daily News", since SQLite's LIKE ignores case for ASCII letters.
        String like = "%" + key + "%";
        // folder = 0 leaves folders out, and no parent filter is applied, so hits come from every
        // folder.
        return read("SELECT _id, title, url, folder, time FROM bookmark WHERE folder = 0"
                + " AND (title LIKE ? OR url LIKE ?) ORDER BY _id", like, like);
    }

    /** Deletes a bookmark, or a folder with all it holds. */
    public void deleteBookmark(long id) {
        // Deletes depth first, so children go before their parent. For example, folder 5 holding
        // folder 7, which holds bookmark 9, is deleted in the order 9, 7, 5. A plain bookmark has
        // no children, so the loop is empty for it.
        for (BookmarkItem child : getBookmarks(id)) {
            deleteBookmark(child.id);
        }
        getWritableDatabase().delete("bookmark", "_id = ?", new String[]{String.valueOf(id)});
    }

    public void addHistory(String title, String url, long time) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("time", time);
        getWritableDatabase().insert("history", null, values);
    }

    /** Newest first; an empty key lists all. */
    public List<BookmarkItem> getHistory(String key) {
        String like = "%" + key + "%";
        // The constant 0 fills the folder column so that read() sees the same five columns. An
        // empty key gives the pattern %%, which matches any row with a non-null title or URL.
        return read("SELECT _id, title, url, 0, time FROM history WHERE title LIKE ? OR url LIKE ?"
                + " ORDER BY time DESC, _id DESC", like, like);
    }

    public void clearHistory() {
        getWritableDatabase().delete("history", null, null);
    }

    /**
     * Relies on each query returning _id, title, url, folder and time in that column order. The
     * try-with-resources block closes the cursor even if reading fails.
     */
    private List<BookmarkItem> read(String sql, String... args) {
        List<BookmarkItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                BookmarkItem item = new BookmarkItem();
                item.id = cursor.getLong(0);
                item.title = cursor.getString(1);
                item.url = cursor.getString(2);
                item.folder = cursor.getInt(3) != 0;
                item.time = cursor.getLong(4);
                items.add(item);
            }
        }
        return items;
    }
}
