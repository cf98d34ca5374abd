/*
 * Shows one folder of bookmarks at a time. The folders opened so far sit on a stack, and an empty
 * stack means the top level, id 0. Tapping a folder pushes it and back pops it; each of these
 * reloads the list through load(), which also reports the item count to the operator listener. In
 * edit mode, taps toggle selection instead, and reportSelected() sends the count and an
 * all-selected flag to the selection listener. The bottom-bar actions edit, cancel, select all,
 * delete and add folder act on the folder currently shown. Search state 0 lists matches from every
 * folder; any other state reloads the current folder.
 */
package com.braranor.bookmark.fragment;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.braranor.bookmark.data.BookmarkItem;
import com.braranor.bookmark.data.BookmarkStore;
import com.braranor.bookmark.listener.BookmarkOperatorListener;
import com.braranor.browser.res.R;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The bookmarks and folders of the current folder. A folder opens into its contents; back returns
 * to its parent.
 */
public class BookmarkFragment extends BaseFragment {
    /** The folders opened, innermost first. */
    private final Deque<Long> mStack = new ArrayDeque<>();
    /**
     * Optional; each report is skipped while it is null.
     */
    private ItemSelectedListener mSelectedListener;
    private BookmarkOperatorListener mOperatorListener;

    public interface ItemSelectedListener {
        void onItemSelected(int selectedCount, boolean isSelectedAll);
    }

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    public void setSelectedListener(ItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setBookmarkOperatorListener(BookmarkOperatorListener listener) {
        mOperatorListener = listener;
    }

    /**
     * peek() returns the innermost folder, the one shown now.
     */
    private long currentFolder() {
        return mStack.isEmpty() ? 0 : mStack.peek();
    }

    @Override
    protected void load() {
        // Reloading gives fresh item objects, so selection flags set before the reload are lost.
        show(BookmarkStore.getInstance().getBookmarks(currentFolder()));
        if (mOperatorListener != null) {
            mOperatorListener.operatorEdit(mItems.size());
        }
    }

    /**
     * True when the folder shown, or the search result, has no rows.
     */
    public boolean isNull() {
        return mItems.isEmpty();
    }

    public boolean isEdit() {
        return mEdit;
    }

    /**
     * 0 means the top level; each opened folder adds one.
     */
    public int getStackSize() {
        return mStack.size();
    }

    /**
     * Does nothing at the top level.
     */
    public void onBackPress() {
        if (!mStack.isEmpty()) {
            mStack.pop();
            load();
        }
    }

    @Override
    protected void onItemClick(BookmarkItem item) {
        // In edit mode, folders are toggled too instead of being opened.
        if (mEdit) {
            item.selected = !item.selected;
            mAdapter.notifyDataSetChanged();
            reportSelected();
        } else if (item.folder) {
            // Pushing makes the folder current, so load() shows its contents.
            mStack.push(item.id);
            load();
        } else {
            openUrl(item.url);
        }
    }

    /**
     * isSelectedAll needs at least one item. For example, 3 of 3 selected reports (3, true), 2 of
     * 3 reports (2, false) and an empty list reports (0, false).
     */
    private void reportSelected() {
        int count = 0;
        for (BookmarkItem item : mItems) {
            count += item.selected ? 1 : 0;
        }
        if (mSelectedListener != null) {
            mSelectedListener.onItemSelected(count, count > 0 && count == mItems.size());
        }
    }

    /**
     * Reports straight away, so the listener starts from the current count, usually 0.
     */
    public void setOnBottomEdit() {
        mEdit = true;
        mAdapter.notifyDataSetChanged();
        reportSelected();
    }

    /**
     * Clears the flags so that entering edit mode again starts with nothing selected.
     */
    public void setOnBottomCancel() {
        for (BookmarkItem item : mItems) {
            item.selected = false;
        }
        mEdit = false;
        mAdapter.notifyDataSetChanged();
    }

    /** Selects every item, or none when all are selected. */
    public void setOnBottomSelectedAll() {
        // all starts true, so an empty list leaves it true and the loop below has nothing to set.
        // Example: with 2 of 3 selected, all is false and all 3 become selected; with 3 of 3, all
        // 3 are cleared.
        boolean all = true;
        for (BookmarkItem item : mItems) {
            all &= item.selected;
        }
        for (BookmarkItem item : mItems) {
            item.selected = !all;
        }
        mAdapter.notifyDataSetChanged();
        reportSelected();
    }

    /** Deletes the selected items, folders with their contents, and ends edit mode. */
    public void setOnBottomDelete() {
        // Each deletion also removes everything inside a selected folder.
        for (BookmarkItem item : mItems) {
            if (item.selected) {
                BookmarkStore.getInstance().deleteBookmark(item.id);
            }
        }
        // mEdit is cleared before load() redraws, so the selection marks disappear in the same
        // refresh.
        mEdit = false;
        load();
        if (mOperatorListener != null) {
            mOperatorListener.operatorDone();
        }
    }

    /** Asks a name and makes a folder of it in the current folder. */
    public void setOnBottomAddFolder() {
        // The input field is built in code and used as the dialog's whole content view.
        final EditText name = new EditText(getContext());
        name.setSingleLine();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.add_folder)
                .setView(name)
                .setPositiveButton(R.string.confirm_notice, (dialog, which) -> {
                    // Trimmed first, so a name of only spaces counts as empty, and the dialog
                    // closes without adding anything.
                    String title = name.getText().toString().trim();
                    if (!TextUtils.isEmpty(title)) {
                        // A folder row with a null URL under the folder shown now.
                        BookmarkStore.getInstance().addBookmark(currentFolder(), title, null, true);
                        load();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void updateSearchData(String key, int state) {
        // Search covers every folder, not only the one on the stack; states 1 and 2 both return to
        // the current folder.
        if (state == 0) {
            show(BookmarkStore.getInstance().searchBookmarks(key));
        } else {
            load();
        }
    }
}
