/*
 * One tab of a tag page: it loads the tag's downloads for its category, lists them and runs an
 * edit mode for selecting and deleting them. initView reads the arguments and sets up the list.
 * updateDownloadData asks the presenter on a pool thread, and the presenter's updateData call
 * swaps the list in on the main thread. Selection lives in each EDownloadInfo's action-selected
 * flag; after each change the TagListener gets the mode and the selected count. A delete posts bus
 * event 1796, so the pages reload their lists.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadStatusUtils;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.adapter.DownloadAdapter;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One category tab of the tag page: the tag's downloads of that category (the "All" tab: of every
 * category), with selection and delete in edit mode.
 */
public class TagFragment extends BaseTagFragment {
    /**
     * Backing list handed to the adapter; each change to it here is followed by an adapter notify
     * call.
     */
    private final List<EDownloadInfo> mDownloadList = new ArrayList<>();
    private DownloadAdapter mAdapter;
    private View mEmptyView;
    private String mCategory;
    private String mTag;
    private String mPrivacyId;
    /**
     * 0 is normal mode and 1 is edit mode, as the click handlers and onBackPress test.
     */
    private int mModel;

    /**
     * Category and tag travel in the arguments and are read back in initView.
     */
    public static TagFragment newInstance(String category, String tag) {
        TagFragment fragment = new TagFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onBindView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.layout_tag_fragment, container, false);
        return mRootView;
    }

    @Override
    public void initView() {
        String category = getArguments().getString("category");
        // A category equal to the "select all" label becomes "", which loadData receives for the
        // All tab; any other category passes through unchanged.
        mCategory = getString(R.string.edit_selected_all).equals(category) ? "" : category;
        mTag = getArguments().getString("tag");
        // Read only here, so the privacy space in force when the view was built is the one every
        // later load uses.
        mPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
        mEmptyView = mRootView.findViewById(R.id.tag_list_empty);
        RecyclerView recyclerView = mRootView.findViewById(R.id.tag_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new DownloadAdapter(mContext, mDownloadList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            EDownloadInfo info = mAdapter.getItem(position);
            // A tap toggles a row only in edit mode; in normal mode it changes nothing.
            if (mModel == 1 && info != null) {
                info.setActionSelected(!info.isActionSelected());
                mAdapter.notifyItemChanged(position);
                reportSelected();
            }
        });
        mAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            EDownloadInfo info = mAdapter.getItem(position);
            // A long press in normal mode preselects that row and enters edit mode. It returns
            // true in either mode, so the press is always consumed.
            if (info != null && mModel == 0) {
                info.setActionSelected(true);
                fraToEdit();
            }
            return true;
        });
        // First load; the rows arrive later through updateData.
        updateDownloadData();
    }

    @Override
    public void updateDownloadData() {
        // The query runs on a pool thread; its result comes back through updateData.
        ThreadPoolManager.getInstance().executor(() -> {
            if (mDownloadPresenter != null) {
                mDownloadPresenter.loadData(mPrivacyId, mCategory, mTag);
            }
        });
    }

    @Override
    public void updateData(final List<EDownloadInfo> downloadInfoList) {
        // Called from the presenter, possibly off the main thread, so the list is replaced on the
        // main thread, where the adapter reads it.
        HandlerUtils.postOnMainThread(() -> {
            mDownloadList.clear();
            mDownloadList.addAll(downloadInfoList);
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(mDownloadList.isEmpty() ? View.VISIBLE : View.GONE);
            // The new list may hold running downloads, so polling starts again.
            updateIsRefresh();
        });
    }

    @Override
    public void updateSearchData(List<EDownloadInfo> data) {
    }

    @Override
    public void showProgressbar(boolean show) {
    }

    /**
     * Every row's look depends on the mode, so the whole list is redrawn. The listener gets the
     * new mode first, then the count.
     */
    private void setModel(int model) {
        mModel = model;
        mAdapter.setEditModel(model);
        mAdapter.notifyDataSetChanged();
        if (mTagListener != null) {
            mTagListener.onModelChanged(model);
        }
        reportSelected();
    }

    private void reportSelected() {
        int selected = 0;
        for (EDownloadInfo info : mDownloadList) {
            selected += info.isActionSelected() ? 1 : 0;
        }
        if (mTagListener != null) {
            // "All selected" needs a non-empty list that is fully selected. For example, 3 of 3
            // reports (3, true), 2 of 3 reports (2, false) and an empty list reports (0, false).
            mTagListener.selectedCount(selected, selected != 0 && selected == mDownloadList.size());
        }
    }

    @Override
    public void fraToEdit() {
        setModel(1);
    }

    @Override
    public void fraToCancel() {
        // Clears every flag before leaving edit mode, so the next edit starts with nothing
        // selected.
        for (EDownloadInfo info : mDownloadList) {
            info.setActionSelected(false);
        }
        setModel(0);
    }

    @Override
    public void fraToSelectedAll() {
        // Toggles the whole list: if every row is selected, all are cleared, otherwise all are
        // selected. With 2 of 3 selected all 3 end up selected; with an empty list nothing
        // changes.
        boolean all = true;
        for (EDownloadInfo info : mDownloadList) {
            all &= info.isActionSelected();
        }
        for (EDownloadInfo info : mDownloadList) {
            info.setActionSelected(!all);
        }
        mAdapter.notifyDataSetChanged();
        reportSelected();
    }

    /** After a confirm, deletes the selected rows, and their files when the checkbox says so. */
    @Override
    public void fraToDelete() {
        new MaterialDialog.Builder(mContext)
                .title(R.string.delete_selected_notice)
                .content(R.string.delete_selected_notice_confirm)
                .positiveText(R.string.confirm_notice)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    // Uses the iterator's remove, so the list can shrink during the walk without a
                    // ConcurrentModificationException.
                    Iterator<EDownloadInfo> iterator = mDownloadList.iterator();
                    while (iterator.hasNext()) {
                        EDownloadInfo info = iterator.next();
                        if (info.isActionSelected()) {
                            // The third argument is the dialog's delete-local-files checkbox,
                            // which starts checked.
                            mDownloadPresenter.deleteDownload(
                                    mContext, info.getId(), dialog.isPromptCheckBoxChecked());
                            // The path is the save path joined to the file name; settings give
                            // save paths that end with the separator.
                            mDownloadPresenter.removeFilePath(info.getSave_path() + info.getFile_name());
                            iterator.remove();
                        }
                    }
                    // The adapter is not notified here; fraToCancel below redraws the whole list
                    // through setModel.
                    mEmptyView.setVisibility(mDownloadList.isEmpty() ? View.VISIBLE : View.GONE);
                    fraToCancel();
                    // Tells the pages that the downloads changed, so they reload.
                    AppBus.getInstance().post(new BusEvent(1796));
                })
                .checkBoxPrompt(getString(R.string.delete_local_files), true, null)
                .show();
    }

    @Override
    public boolean onBackPress() {
        // In edit mode back only leaves edit mode and reports the press as handled.
        if (mModel == 1) {
            fraToCancel();
            return true;
        }
        return false;
    }

    @Override
    public void onToolbarDelete() {
        // The toolbar's delete only enters edit mode; deleting waits for fraToDelete.
        fraToEdit();
    }

    @Override
    protected boolean onRefreshProgressIfNeeded() {
        // Redraws every row whose status is not complete. It returns true only when none are left,
        // which ends the poll; an empty list returns true at once.
        boolean allFinished = true;
        for (int i = 0; i < mDownloadList.size(); i++) {
            if (!DownloadStatusUtils.isStatusCompleted(mDownloadList.get(i).getCurrent_status())) {
                allFinished = false;
                mAdapter.notifyItemChanged(i);
            }
        }
        return allFinished;
    }

    @Override
    protected void onDownloadItemInQueue(int itemId) {
        // Entering the queue needs the same row redraw as leaving it.
        onDownloadItemOutQueue(itemId);
    }

    @Override
    protected void onDownloadItemOutQueue(int itemId) {
        // Matches on download id, not on row id, and redraws every row that matches.
        for (int i = 0; i < mDownloadList.size(); i++) {
            if (mDownloadList.get(i).getDownloadId() == itemId) {
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onRefreshUI() {
        // Redraws all rows, as onResume asks.
        mAdapter.notifyDataSetChanged();
    }
}
