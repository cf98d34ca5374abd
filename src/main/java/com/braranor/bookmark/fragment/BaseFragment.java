/*
 * Base class for one tab of the bookmarks screen: it holds a list of BookmarkItem objects in
 * mItems and shows them in a RecyclerView. The adapter is built on mItems itself. Subclasses
 * therefore refresh the list through show(), which replaces the contents of mItems and redraws.
 * Subclasses supply load(), the tap behaviour and search. Edit mode, read from mEdit when binding,
 * shows a selection mark on each row.
 */
package com.braranor.bookmark.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braranor.bookmark.data.BookmarkItem;
import com.braranor.browser.mini.BrowserActivity;
import com.braranor.browser.res.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the bookmarks screen: a list of bookmarks, folders or visited pages, with selection
 * marks in edit mode.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Its contents are replaced but the list object never is, because the adapter holds this exact
     * list.
     */
    protected final List<BookmarkItem> mItems = new ArrayList<>();
    protected BaseQuickAdapter<BookmarkItem, BaseViewHolder> mAdapter;
    /**
     * Set by subclasses; changing it takes effect only after the adapter is notified.
     */
    protected boolean mEdit;

    /**
     * state 0: focused with text (list the hits for key), 2: focused and empty, 1: not focused
     * (both: the normal list).
     */
    public abstract void updateSearchData(String key, int state);

    protected abstract void load();

    protected abstract void onItemClick(BookmarkItem item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.layout_bookmark_page, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is handed mItems directly, so it needs no setNewData call.
        mAdapter = new BaseQuickAdapter<BookmarkItem, BaseViewHolder>(R.layout.item_bookmark, mItems) {
            @Override
            protected void convert(BaseViewHolder helper, BookmarkItem item) {
                helper.setText(R.id.bookmark_title, item.title);
                // Folders show a fixed label in place of the URL, which is null for them.
                helper.setText(R.id.bookmark_url, item.folder ? getString(R.string.folder) : item.url);
                View select = helper.getView(R.id.bookmark_select);
                select.setVisibility(mEdit ? View.VISIBLE : View.GONE);
                // The mark's image follows each item's selected flag, and the mark is visible only
                // in edit mode.
                select.setBackgroundResource(item.selected ? R.drawable.icon_edit_selected : R.drawable.icon_edit_unselected);
            }
        };
        // The position indexes mItems directly, since the adapter's data is mItems and no header
        // is added.
        mAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(mItems.get(position)));
        list.setAdapter(mAdapter);
        // Called only after mAdapter exists, because show() notifies it.
        load();
        return list;
    }

    /**
     * Copies the rows into the shared list; passing mItems itself would clear it before the copy.
     */
    protected void show(List<BookmarkItem> items) {
        mItems.clear();
        mItems.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    protected void openUrl(String url) {
        // An explicit ACTION_VIEW intent that opens the URL in BrowserActivity.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), getContext(), BrowserActivity.class));
    }
}
