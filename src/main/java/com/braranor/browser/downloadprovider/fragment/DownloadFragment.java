/*
 * Shows the download list with search, per-category counts, tag chips and an edit mode for bulk
 * delete and redownload. initView finds every view first and then calls updateDownloadData, which
 * runs the presenter's loadData on a pool thread. The loaded list comes back through updateData,
 * which refills mDownloadList on the main thread and redraws tags, counts, the empty state and the
 * adapter. Two pieces of shared state drive the click handlers: mModel (0 normal, 1 edit) and each
 * item's actionSelected flag. bomToEdit and editToCancel switch between the modes, and
 * updateDownloadSelected keeps the bottom bar in step with the flags. Focusing the search box
 * swaps the main scroll view for the search result list, and typing sends queries to the
 * presenter's searchData.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.DownloadStatusUtils;
import com.braranor.browser.downloadprovider.ResourceIds;
import com.braranor.browser.downloadprovider.TagActivity;
import com.braranor.browser.downloadprovider.util.FileOpenHelper;
import com.braranor.browser.downloadprovider.adapter.DownloadAdapter;
import com.braranor.browser.downloadprovider.adapter.SearchAdapter;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.ui.FlowLayoutView;
import com.braranor.browser.downloadprovider.ui.ForbidScrollView;
import com.braranor.browser.downloadprovider.ui.SortItemView;
import com.braranor.browser.downloadprovider.ui.TagDialog;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commonview.popup.MenuPopup;
import com.braranor.dialog.DialogAction;
import com.braranor.dialog.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadFragment extends BaseDownloadFragment implements TextWatcher, View.OnClickListener,
    View.OnFocusChangeListener, FlowLayoutView.FlowListener, SortItemView.ClickListener,
    TagDialog.TagDialogListener, MenuPopup.OnPopItemClickListener {

    /**
     * deleteDownloads removes only selected rows when given TYPE_DELETE_SELECTED; any other type
     * value, such as TYPE_DELETE_ALL, removes every row in mDownloadList.
     */
    private static final int TYPE_DELETE_ALL = 0;
    private static final int TYPE_DELETE_SELECTED = 1;

    /**
     * Argument key. A non-empty value becomes mSortTitle, which ties the fragment to that one
     * category and hides the category grid in initSortView.
     */
    private static final String SOURCE_KEY = "source";

    /**
     * The same instance is handed to the adapter through setNewData, so removing items here
     * changes what the list shows once the adapter is notified. Selection state lives on these
     * items as their actionSelected flags.
     */
    private List<EDownloadInfo> mDownloadList = new ArrayList<>();


    //底部Bar栏
    private LinearLayout mBomNormalLayout;

    private TextView mBomEdit;
    private LinearLayout mBomEditLayout;

    private TextView mBomDelete;
    private TextView mBomReDownload;
    private TextView mBomSelectedAll;
    private TextView mBomCancel;

    private RecyclerView mRecyclerView;
    private DownloadAdapter mAdapter;
    /**
     * The row whose edit icon was tapped most recently. The popup actions (share, delete, retag)
     * act on it, and the delete dialog clears its selection when it is dismissed.
     */
    private EDownloadInfo mCurrentInfo;

    private ForbidScrollView mScrollView;
    private RecyclerView mSearchRecyclerView;
    private SearchAdapter mSearchAdapter;

    private ImageView mSearchClear;
    private EditText mSearchEditText;

    private ImageView mSearchBack;

    private FlowLayoutView mFlowLayoutView;
    private SortItemView mSortMusic;
    private SortItemView mSortVideo;
    private SortItemView mSortPhoto;
    private SortItemView mSortApps;
    private SortItemView mSortDocuments;
    private SortItemView mSortOthers;
    private TextView mDownloadListTitle;

    private ProgressBar mProgressBar;
    private TextView mEmptyView;

    /**
     * Whole bottom bar. switchBotEditView shows it only in edit mode and, inside it, toggles
     * between the edit container and the normal container.
     */
    private View mBottombarView;

    /**
     * Category filter passed to loadData and searchData. An empty string means all categories. It
     * also decides whether a tag tap filters in place or opens TagActivity.
     */
    private String mSortTitle;
    private View mSortContainer;

    /**
     * Privacy space id, read once in initConfig. It scopes loading, search and the category
     * counts.
     */
    private String mPrivacyId;

    private EditModelListener mDownloadListener;

    /**
     * 0 means normal mode and 1 means edit mode. Row clicks, back presses and focus changes all
     * branch on this value.
     */
    private int mModel;
    /**
     * 选中的个数
     */
    private int mSelectedSize = 0;

    private TagDialog mTagDialog;
    /**
     * Current tag filter, passed to loadData. While it is empty, updateFlowLayout rebuilds the tag
     * chips from each loaded list; while a tag is set, the chips are left as they are.
     */
    private String mTag = "";
    /**
     * Backing list for mSearchAdapter; updateSearchData refills it in place.
     */
    private List<EDownloadInfo> mSearchList = new ArrayList<>();


    /**
     * Receives 1 when edit mode starts and 0 when it ends, from bomToEdit and editToCancel.
     */
    public interface EditModelListener {
        void onEditModelChanged(int isEditModel);
    }

    /**
     * The source string is stored as an argument and read back in initSortView, where a non-empty
     * value locks the fragment to that category.
     */
    public static DownloadFragment newInstance(String source) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SOURCE_KEY, source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public View onBindView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(ResourceIds.layout.layout_download_frament, container, false);
        return mRootView;
    }

    /**
     * 设置是否为编辑模式
     */
    public void setModel(boolean editModel) {
        // Sets only the flag. Unlike bomToEdit, it does not touch the bottom bar, the listener or
        // the adapter.
        mModel = editModel ? 1 : 0;
    }

    /**
     * The order matters because later steps use views found by earlier ones. updateEmptyView uses
     * the flow view and the list title, and updateData touches almost every view, so the data load
     * comes last.
     */
    @Override public void initView() {
        initConfig();
        initSearchView();
        initSortView();
        initFlowView();
        initRecyclerView();
        initBottombar();
        initEmptyView();
        initProgressBar();

        updateDownloadData();
    }

    private void initEmptyView() {
        mEmptyView = mRootView.findViewById(ResourceIds.id.download_empty_view);
    }

    private void initProgressBar() {
        mProgressBar = mRootView.findViewById(ResourceIds.id.progressbar);
    }

    /**
     * 初始化搜索View
     */
    private void initSearchView() {
        // The scroll view holds the normal content; the search list replaces it while the search
        // box has focus.
        mScrollView = mRootView.findViewById(ResourceIds.id.download_scroll_view);
        mSearchBack = mRootView.findViewById(ResourceIds.id.icon_search_back);
        mSearchClear = mRootView.findViewById(ResourceIds.id.icon_search_clear);
        mSearchEditText = mRootView.findViewById(ResourceIds.id.db_search);
        mSearchRecyclerView = mRootView.findViewById(ResourceIds.id.download_search_list);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mSearchAdapter = new SearchAdapter(mContext, mSearchList);
        mSearchRecyclerView.setAdapter(mSearchAdapter);

        mSearchBack.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        mSearchEditText.setOnFocusChangeListener(this);
        mSearchEditText.addTextChangedListener(this);
        // The listeners are attached before this call, so if the box held focus,
        // onFocusChange(false) runs and restores the non-search views.
        mSearchEditText.clearFocus();

        // A search hit opens its file only when it exists on disk. Missing files are ignored here,
        // while the main list offers a retry-or-delete dialog instead.
        mSearchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EDownloadInfo info = (EDownloadInfo) adapter.getItem(position);
                if (info != null) {
                    File file = new File(info.getSave_path(), info.getFile_name());
                    if (file.exists() && mDownloadPresenter != null) {
                        mDownloadPresenter.openFile(mContext, file, info.getMime_type());
                    }
                }
            }
        });
    }

    private void initFlowView() {
        mFlowLayoutView = mRootView.findViewById(ResourceIds.id.download_tags);
        mFlowLayoutView.setOnFlowLayoutEvent(this);
        // The add entry is hidden, which matches the empty onFlowAdd and onFlowAddStart callbacks
        // below.
        mFlowLayoutView.setSource(3);
        mFlowLayoutView.setAddVisible(false);
    }

    /**
     * 初始化SortView
     */
    private void initSortView() {
        mSortContainer = mRootView.findViewById(ResourceIds.id.download_sort);
        mSortMusic = mRootView.findViewById(ResourceIds.id.sort_music);
        mSortVideo = mRootView.findViewById(ResourceIds.id.sort_video);
        mSortPhoto = mRootView.findViewById(ResourceIds.id.sort_photo);
        mSortApps = mRootView.findViewById(ResourceIds.id.sort_apps);
        mSortDocuments = mRootView.findViewById(ResourceIds.id.sort_documents);
        mSortOthers = mRootView.findViewById(ResourceIds.id.sort_others);

        mSortMusic.setOnItemClickListener(this);
        mSortVideo.setOnItemClickListener(this);
        mSortPhoto.setOnItemClickListener(this);
        mSortApps.setOnItemClickListener(this);
        mSortDocuments.setOnItemClickListener(this);
        mSortOthers.setOnItemClickListener(this);

        Bundle bundle = getArguments();
        // With a source argument, the fragment shows a single category and hides the grid. Without
        // one, it shows everything and the grid stays visible.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString(SOURCE_KEY))) {
            mSortTitle = bundle.getString(SOURCE_KEY);
            mSortContainer.setVisibility(View.GONE);
        } else {
            mSortTitle = "";
            mSortContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化底部Bar
     */
    private void initBottombar() {
        mBottombarView = mRootView.findViewById(ResourceIds.id.download_bottombar);
        mBomNormalLayout = mBottombarView.findViewById(ResourceIds.id.download_normal_container);
        mBomEdit = mBottombarView.findViewById(ResourceIds.id.download_edit);

        mBomEditLayout = mBottombarView.findViewById(ResourceIds.id.download_edit_container);
        mBomSelectedAll = mBottombarView.findViewById(ResourceIds.id.download_edit_selected_all);
        mBomDelete = mBottombarView.findViewById(ResourceIds.id.download_edit_delete);
        mBomReDownload = mBottombarView.findViewById(ResourceIds.id.download_edit_redownload);
        mBomCancel = mBottombarView.findViewById(ResourceIds.id.download_edit_cancel);

        mBomDelete.setOnClickListener(this);
        mBomReDownload.setOnClickListener(this);
        mBomCancel.setOnClickListener(this);
        mBomEdit.setOnClickListener(this);
        mBomSelectedAll.setOnClickListener(this);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        mDownloadListTitle = mRootView.findViewById(ResourceIds.id.my_download);
        mRecyclerView = mRootView.findViewById(ResourceIds.id.download_list);
        // Vertical scrolling is switched off in this layout manager, so the list never scrolls by
        // itself.
        mRecyclerView.requestFocus();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override public boolean canScrollVertically() {
                return false;
            }
        });
        // Starts with no data; rows arrive through setNewData in updateData.
        mAdapter = new DownloadAdapter(mContext, null);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // Change animations are disabled so the frequent notifyItemChanged calls made for progress
        // updates redraw rows without a cross-fade flicker.
        itemAnimator.setSupportsChangeAnimations(false);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                EDownloadInfo info = (EDownloadInfo) adapter.getItem(position);
                if (info != null) {
                    // The edit icon branches on download status. A running or paused row is
                    // preselected and goes straight to the delete confirmation. A successful or
                    // failed row opens the popup menu, whose choices arrive in onPopItemClick. Any
                    // other status does nothing.
                    if (view.getId() == ResourceIds.id.item_edit) {
                        mCurrentInfo = info;
                        switch (DownloadManager.getInstance().getStatus(info.getCurrent_status())) {
                            case RUNNING:
                            case PAUSED:
                                mCurrentInfo.setActionSelected(true);
                                editToDelete();
                                break;
                            case SUCCESSFUL:
                            case FAILURE:
                                PopupMenu popupMenu = new PopupMenu(mContext, view);
                                popupMenu.inflate(ResourceIds.menu.download_edit_menu);
                                Menu menu = popupMenu.getMenu();
                                // This cast requires the fragment's context to be an Activity.
                                MenuPopup popupHelper = new MenuPopup((Activity) mContext);
                                popupHelper.setOnPopItemClickListener(DownloadFragment.this);
                                popupHelper.show(menu, view);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // In edit mode, a tap toggles the row's selection and recounts the total.
                        // In normal mode the status decides the action: running pauses, paused
                        // resumes, successful opens the file, and failed offers a retry.
                        if (mModel == 1) {
                            info.setActionSelected(!info.isActionSelected());
                            mAdapter.notifyItemChanged(position);
                            updateDownloadSelected();
                        } else {
                            switch (DownloadManager.getInstance().getStatus(info.getCurrent_status())) {
                                case RUNNING:
                                    mDownloadPresenter.pauseDownload(mContext, info.getDownloadId());
                                    break;
                                case PAUSED:
                                    mDownloadPresenter.resumeDownload(mContext, info.getDownloadId());
                                    break;
                                case SUCCESSFUL:
                                    File file = new File(info.getSave_path(), info.getFile_name());
                                    if (file.exists()) {
                                        mDownloadPresenter.openFile(mContext, file, info.getMime_type());
                                    } else {
                                        showFailureConfirmDialog(info,
                                            ResourceIds.string.notification_download_failure, position);
                                    }
                                    break;
                                case FAILURE:
                                    showFailureConfirmDialog(info,
                                        ResourceIds.string.file_download_failed, position);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });

        // A long press selects the pressed row and enters edit mode; it is consumed, so no click
        // follows on release.
        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            // bomToEdit recounts the selection, so the long-pressed row is counted at once; for
            // example, the delete label shows 1.
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                EDownloadInfo info = (EDownloadInfo) adapter.getItem(position);
                if (info != null) {
                    info.setActionSelected(true);
                }
                bomToEdit();
                return true;
            }
        });
    }

    /**
     * Must run before any data load or search, because both pass mPrivacyId.
     */
    private void initConfig() {
        mPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    @Override public void onClick(View v) {
        if (v == mBomDelete) {
            // 删除
            editToDelete();
        } else if (v == mBomReDownload) {
            // 重新下载
            editToRedownload();
        } else if (v == mBomCancel) {
            // 取消
            editToCancel();
        } else if (v == mBomEdit) {
            //编辑
            bomToEdit();
        } else if (v == mBomSelectedAll) {
            //全选
            editToSelectedAll();
        } else if (v == mSearchBack) {
            // Clearing focus fires onFocusChange(false), which hides the search list and the
            // keyboard.
            mSearchEditText.clearFocus();
        } else if (v == mSearchClear) {
            // Clearing the text fires afterTextChanged with empty input, which empties the search
            // results.
            mSearchEditText.setText("");
        }
    }

    /**
     * Entering edit mode keeps any flags already set, so a long-pressed row stays selected. The
     * count is refreshed before the adapter redraws.
     */
    private void bomToEdit() {
        mModel = 1;
        switchBotEditView(true);
        if (mDownloadListener != null) {
            mDownloadListener.onEditModelChanged(mModel);
        }
        updateDownloadSelected();

        if (mAdapter != null) {
            mAdapter.setEditModel(mModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both checks use the count taken before this call, so the two branches never run together.
     * Example: with 5 rows and 3 selected, every row becomes selected. With 5 of 5 selected, every
     * row is cleared. With an empty list, 0 equals 0, so the clearing loop runs over nothing.
     */
    private void editToSelectedAll() {
        int size = mDownloadList.size();
        if (mSelectedSize < size) {
            for (EDownloadInfo info : mDownloadList) {
                if (!info.isActionSelected()) {
                    info.setActionSelected(true);
                }
            }
        }

        if (mSelectedSize == size) {
            for (EDownloadInfo info : mDownloadList) {
                if (info.isActionSelected()) {
                    info.setActionSelected(false);
                }
            }
        }
        updateDownloadSelected();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After confirmation, each selected row has its progress reset, is restarted through the
     * presenter and is removed from the list. editToCancel then clears the remaining flags and
     * redraws the adapter.
     */
    private void editToRedownload() {
        new MaterialDialog.Builder(getActivity())
            .title(ResourceIds.string.repeat_download)
            .content(getString(ResourceIds.string.repeat_notice))
            .positiveText(getString(ResourceIds.string.confirm_notice))
            .negativeText(getString(ResourceIds.string.cancel))
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Iterator<EDownloadInfo> iterator = mDownloadList.iterator();
                    while (iterator.hasNext()) {
                        EDownloadInfo info = iterator.next();
                        if (info.isActionSelected()) {
                            info.setCurrentProgress();
                            mDownloadPresenter.restartDownload(getActivity(), info, false);
                            iterator.remove();
                        }
                    }
                    editToCancel();
                }
            })
            .show();
    }

    /**
     * The checkbox starts checked, so local files are deleted by default. Deletion happens only on
     * the positive button, through deleteDownloads.
     */
    private void editToDelete() {
        new MaterialDialog.Builder(getActivity())
            .title(ResourceIds.string.delete_selected_notice)
            .content(ResourceIds.string.delete_selected_notice_confirm)
            .positiveText(ResourceIds.string.confirm_notice)
            .negativeText(ResourceIds.string.cancel)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    deleteDownloads(dialog, TYPE_DELETE_SELECTED);
                }
            })
            .dismissListener(new DialogInterface.OnDismissListener() {
                // Runs on any dismissal. It clears the flag that the edit icon or popup set on
                // mCurrentInfo, so a cancelled dialog does not leave that row selected.
                @Override public void onDismiss(DialogInterface dialog) {
                    if (mCurrentInfo != null) {
                        mCurrentInfo.setActionSelected(false);
                    }
                }
            })
            .checkBoxPrompt(getString(ResourceIds.string.delete_local_files), true, null)
            .show();
    }

    /**
     * Clears every flag, resets the count to 0, restores the disabled bottom-bar state and redraws
     * the adapter in normal mode. Callers rely on this after deletes and redownloads to refresh
     * the list.
     */
    private void editToCancel() {
        switchBotEditView(false);
        mModel = 0;
        if (mDownloadListener != null) {
            mDownloadListener.onEditModelChanged(mModel);
        }
        updateDownloadList();

        mSelectedSize = 0;
        updateEditAllView(false);
        updateBottomStatus(mSelectedSize);
        updateEditDeleteView(mSelectedSize);
        if (mAdapter != null) {
            mAdapter.setEditModel(mModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 清除所有选中状态
     */
    public void updateDownloadList() {
        for (EDownloadInfo info : mDownloadList) {
            if (info.isActionSelected()) {
                info.setActionSelected(false);
            }
        }
    }

    /**
     * Example: with 5 rows and 2 selected, the select-all icon stays unselected, the delete label
     * is formatted with 2, and delete and redownload are enabled. The nonzero check keeps an empty
     * list from counting as all selected.
     */
    private void updateDownloadSelected() {
        int selected = 0;
        for (EDownloadInfo info : mDownloadList) {
            selected = info.isActionSelected() ? selected + 1 : selected;
        }
        mSelectedSize = selected;
        updateEditAllView(mSelectedSize != 0 && mSelectedSize == mDownloadList.size());
        updateBottomStatus(mSelectedSize);
        updateEditDeleteView(mSelectedSize);
    }

    @Override
    protected boolean onRefreshProgressIfNeeded() {
        boolean allFinished = true;
        int size = mDownloadList.size();
        for (int i = 0; i < size; i++) {
            EDownloadInfo info = mDownloadList.get(i);
            if (!DownloadStatusUtils.isStatusCompleted(info.getCurrent_status())) {
                allFinished = false;
                refreshTargetInfo(info, i);
            }
        }
        return allFinished;
    }

    /**
     * The presenter lookup serves only as a presence check; the returned object is not stored in
     * the list. The adapter redraws the row from the item already at that position.
     */
    private void refreshTargetInfo(EDownloadInfo info, int position) {
        if (info != null) {
            EDownloadInfo eDownloadInfo = mDownloadPresenter.getDownloadInfo(info.getDownloadId());
            if (eDownloadInfo != null && mAdapter != null) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    protected void onDownloadItemInQueue(int itemId) {
        int size = mDownloadList.size();
        for (int i = 0; i < size; i++) {
            EDownloadInfo info = mDownloadList.get(i);
            if (info.getId() == itemId) {
                refreshTargetInfo(info, i);
                return;
            }
        }

        EDownloadInfo itemInfo = mDownloadPresenter.getDownloadInfo(itemId);
        mDownloadList.add(0, itemInfo);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDownloadItemOutQueue(int itemId) {
        int size = mDownloadList.size();
        for (int i = 0; i < size; i++) {
            EDownloadInfo info = mDownloadList.get(i);
            if (info.getDownloadId() == itemId) {
                refreshTargetInfo(info, i);
                break;
            }
        }
    }

    @Override
    protected void onRefreshUI() {
        if (mAdapter != null) {
            int size = mDownloadList.size();
            for (int i = 0; i < size; i++) {
                EDownloadInfo info = mDownloadList.get(i);
                if (!DownloadStatusUtils.isStatusCompleted(info.getCurrent_status())) {
                    refreshTargetInfo(info, i);
                }
            }
        }
    }

    @Override
    public boolean onBackPress() {
        boolean consume = true;
        if (mSearchEditText.hasFocus()) {
            mSearchEditText.clearFocus();
        } else if (mModel == 1) {
            editToCancel();
        } else {
            consume = false;
        }
        return consume;
    }

    @Override
    public void onToolbarDelete() {
        bomToEdit();
    }

    /**
     * Example: with 4 rows, 2 of them selected, and TYPE_DELETE_SELECTED, those 2 are deleted
     * through the presenter and removed from the list. The empty view and the edit button are then
     * updated, editToCancel clears the other flags and redraws, and the same bus event as
     * refreshTag is posted.
     */
    private void deleteDownloads(MaterialDialog dialog, int type) {
        // The checkbox state of the confirming dialog is passed through as the flag for also
        // deleting the files on disk.
        boolean deleteFiles = dialog.isPromptCheckBoxChecked();

        Iterator<EDownloadInfo> iterator = mDownloadList.iterator();
        while (iterator.hasNext()) {
            EDownloadInfo info = iterator.next();
            if (type != TYPE_DELETE_SELECTED || info.isActionSelected()) {
                deleteDatabase(info, deleteFiles);
                iterator.remove();
            }
        }

        updateNormalView();
        editToCancel();
        AppBus.getInstance().post(new BusEvent(1796));
    }

    /**
     * An empty list shows the empty view and disables the edit button.
     */
    private void updateNormalView() {
        boolean listEmpty = mDownloadList.isEmpty();
        updateEmptyView(listEmpty);
        updateBotEditStatus(listEmpty);
    }

    /**
     * Delegates to checkResumeDownloadDialog with the new intent.
     */
    public void onNewIntent(Intent intent) {
        checkResumeDownloadDialog(intent);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Empty input clears the results directly and shows the empty view. Otherwise the query goes
     * to the presenter, scoped by the privacy space and the current category.
     */
    @Override public void afterTextChanged(Editable s) {
        String input = s.toString();
        if (TextUtils.isEmpty(input)) {
            updateSearchData(new ArrayList<EDownloadInfo>());
        } else {
            if (mDownloadPresenter != null) {
                mDownloadPresenter.searchData(input, mPrivacyId, mSortTitle);
            }
        }
    }

    /**
     * The text is reset on both gaining and losing focus. That fires afterTextChanged with empty
     * input, so results from the last search never carry over. Gaining focus also leaves edit mode
     * first. Losing focus recomputes the empty view from mDownloadList, because search may have
     * shown it.
     */
    @Override public void onFocusChange(View v, boolean hasFocus) {
        mSearchBack.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        mSearchClear.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        mSearchEditText.setText("");

        if (hasFocus) {
            if (mModel == 1) editToCancel();
            mScrollView.setVisibility(View.GONE);
            mSearchRecyclerView.setVisibility(View.VISIBLE);
            showInputMethod();
        } else {
            mScrollView.setVisibility(View.VISIBLE);
            mSearchRecyclerView.setVisibility(View.GONE);
            updateEmptyView(mDownloadList.isEmpty());
            hideInputMethod();
        }
    }

    /**
     * Handles the popup opened from a successful or failed row's edit icon; each action applies to
     * mCurrentInfo.
     */
    @Override public void onPopItemClick(int id) {
        if (id == ResourceIds.id.edit_share) {
            if (mCurrentInfo != null) {
                FileOpenHelper.shareFile(
                    mContext, mCurrentInfo.getSave_path(), mCurrentInfo.getFile_name());
            }
        } else if (id == ResourceIds.id.edit_delete) {
            // 删除
            if (mCurrentInfo != null) {
                mCurrentInfo.setActionSelected(true);
                editToDelete();
            }
        } else if (id == ResourceIds.id.edit_retag) {
            if (mCurrentInfo != null) {
                // The tag dialog is created once and reused. Its listener and target download are
                // set again before every show.
                if (mTagDialog == null) {
                    mTagDialog = new TagDialog(getActivity());
                }

                mTagDialog.setTagDialogListener(this);
                mTagDialog.setDownloadInfo(mCurrentInfo);
                mTagDialog.show();
            }
        }
    }

    /**
     * Loads off the main thread, filtered by privacy space, category and tag; the list is
     * delivered back through updateData.
     */
    public void updateDownloadData() {
        ThreadPoolManager.getInstance().executor(new Runnable() {
            @Override public void run() {
                if (mDownloadPresenter != null) {
                    mDownloadPresenter.loadData(mPrivacyId, mSortTitle, mTag);
                }
            }
        });

    }

    /**
     * A category tap only leaves edit mode here, if it is on.
     */
    @Override public void onItemClick() {
        if (mModel == 1) {
            editToCancel();
        }
    }

    /**
     * Without a category (the all-downloads screen), a tag tap clears mTag, leaves edit mode,
     * opens TagActivity for the keyword and returns false. Inside a category, it sets mTag from
     * source (null becomes "") and reloads, returning true.
     */
    @Override public boolean onFlowClick(String source, String keyword) {
        if (TextUtils.isEmpty(mSortTitle)) {
            mTag = "";
            if (mModel == 1) {
                editToCancel();
            }
            TagActivity.startActivity(mContext, keyword);
            return false;
        }

        mTag = source == null ? "" : source;
        updateDownloadData();

        return true;
    }

    public void onFlowAdd(String source) {

    }

    @Override public void onFlowAddStart(boolean isAddMode) {

    }

    /**
     * Called by TagDialog after a retag. The info is saved and the list reloaded. Only inside a
     * category view is the bus event posted as well.
     */
    @Override public void refreshTag(EDownloadInfo info) {
        if (info != null && mDownloadPresenter != null) {
            mDownloadPresenter.saveDownload(info);
            updateDownloadData();

            if (!TextUtils.isEmpty(mSortTitle)) {
                AppBus.getInstance().post(new BusEvent(1796));
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops the edit-mode callbacks.
     */
    public void setOnDownloadListener(EditModelListener listener) {
        mDownloadListener = listener;
    }

    /**
     * The list is replaced on the main thread, together with all view work, since the RecyclerView
     * reads it there. mDownloadList is the same instance handed to the adapter, so it stays the
     * adapter's backing list.
     */
    @Override
    public void updateData(final List<EDownloadInfo> downloadList) {
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override public void run() {
                mDownloadList.clear();
                mDownloadList.addAll(downloadList);
                updateFlowLayout(downloadList);
                updateSortView();
                updateNormalView();
                if (mAdapter != null) {
                    mAdapter.setNewData(mDownloadList);
                }
                updateIsRefresh();
            }
        });
    }

    /**
     * Example: tags "a", "", "b", "a" give chips "a" and "b". Empty tags and repeats are skipped,
     * and the first-seen order is kept.
     */
    private void updateFlowLayout(List<EDownloadInfo> downloadList) {
        if (TextUtils.isEmpty(mTag)) {
            List<String> tagList = new ArrayList<>();
            for (EDownloadInfo info : downloadList) {
                String tag = info.getTag();
                if (!TextUtils.isEmpty(tag) && !tagList.contains(tag)) {
                    tagList.add(tag);
                }
            }
            mFlowLayoutView.setItems(tagList);
        }
    }

    /**
     * Unlike updateData, this touches views directly without posting, so it must be called on the
     * main thread. An empty result shows the empty view.
     */
    @Override public void updateSearchData(List<EDownloadInfo> searchList) {
        mSearchList.clear();
        if (!searchList.isEmpty()) {
            mSearchList.addAll(searchList);
            updateEmptyView(false);
        } else {
            updateEmptyView(true);
        }
        mSearchAdapter.setNewData(mSearchList);
    }

    /**
     * Makes one presenter count query per category, using the localized category label strings as
     * the category keys.
     */
    public void updateSortView() {
        if (mDownloadPresenter != null) {
            mSortMusic.setSortCount(
                mDownloadPresenter.getDownloadCount(mPrivacyId, getString(ResourceIds.string.music)));
            mSortVideo.setSortCount(
                mDownloadPresenter.getDownloadCount(mPrivacyId, getString(ResourceIds.string.video)));
            mSortPhoto.setSortCount(
                mDownloadPresenter.getDownloadCount(mPrivacyId, getString(ResourceIds.string.photo)));
            mSortApps.setSortCount(mDownloadPresenter.getDownloadCount(mPrivacyId, getString(ResourceIds.string.apps)));
            mSortDocuments.setSortCount(
                mDownloadPresenter.getDownloadCount(mPrivacyId, getString(ResourceIds.string.document)));
            mSortOthers.setSortCount(
                mDownloadPresenter.getDownloadCount(mPrivacyId, getString(ResourceIds.string.other)));
        }
    }

    /**
     * Posts to the main thread, so it may be called from the loading thread.
     */
    @Override public void showProgressbar(final boolean visible) {
        HandlerUtils.postOnMainThread(new Runnable() {
            @Override public void run() {
                mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The delete label's format string receives the selected count, e.g. 3.
     */
    public void updateEditDeleteView(int selectedSize) {
        String format =
            String.format(getResources().getString(ResourceIds.string.edit_delete), selectedSize);
        mBomDelete.setText(format);
    }

    /**
     * setCompoundDrawables does not set bounds itself, so the drawable is sized to its minimum
     * width and height first.
     */
    public void updateEditAllView(boolean selectAll) {
        Drawable drawable = ContextCompat.getDrawable(mContext,
            selectAll ? ResourceIds.drawable.icon_edit_selected : ResourceIds.drawable.icon_edit_unselected);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mBomSelectedAll.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * With an empty list, the edit button is made unclickable and grayed out.
     */
    public void updateBotEditStatus(boolean listEmpty) {
        mBomEdit.setClickable(!listEmpty);
        mBomEdit.setTextColor(ContextCompat.getColor(
            mContext, listEmpty ? ResourceIds.color.gray_999999 : ResourceIds.color.black_1F272B));
    }

    /**
     * Delete and redownload are enabled only when at least one row is selected.
     */
    public void updateBottomStatus(int selectedSize) {
        boolean state = selectedSize != 0;

        mBomDelete.setClickable(state);
        mBomDelete.setTextColor(ContextCompat.getColor(
            mContext, state ? ResourceIds.color.black_1F272B : ResourceIds.color.gray_999999));
        mBomReDownload.setClickable(state);
        mBomReDownload.setTextColor(ContextCompat.getColor(
            mContext, state ? ResourceIds.color.black_1F272B : ResourceIds.color.gray_999999));
    }

    public void switchBotEditView(boolean isEditModel) {
        mBottombarView.setVisibility(isEditModel ? View.VISIBLE : View.GONE);
        mBomEditLayout.setVisibility(isEditModel ? View.VISIBLE : View.GONE);
        mBomNormalLayout.setVisibility(isEditModel ? View.GONE : View.VISIBLE);
    }

    /**
     * Shared by the main list and search. Showing the empty view also hides the list title and the
     * tag chips.
     */
    public void updateEmptyView(boolean empty) {
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mDownloadListTitle.setVisibility(empty ? View.GONE : View.VISIBLE);
        mFlowLayoutView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * The positive button retries, and the negative button deletes the record. Both paths go
     * through getConfirmRunnable.
     */
    public void showFailureConfirmDialog(final EDownloadInfo info, final int resId,
                                         final int position) {
        new MaterialDialog.Builder(mContext)
            .title(resId)
            .content(getResources().getString(ResourceIds.string.local_file_lost))
            .positiveText(getString(ResourceIds.string.retry_download))
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                    getConfirmRunnable(info, true, position).run();
                }
            })
            .negativeText(getString(ResourceIds.string.delete_record))
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                    getConfirmRunnable(info, false, position).run();
                }
            })
            .show();
    }

    /**
     * Both choices first remove the record while keeping any local file. A retry then starts a
     * fresh download with the same info. The list is reloaded in either case.
     */
    private Runnable getConfirmRunnable(final EDownloadInfo info, final boolean retry,
                                        int position) {
        return new Runnable() {
            @Override public void run() {
                if (mDownloadPresenter != null) {
                    deleteDatabase(info, false);
                    if (retry) {
                        mDownloadPresenter.startDownload(getActivity(), info);
                    }
                    updateDownloadData();
                }
            }
        };
    }

    /**
     * Removes the database record by getId, optionally with the file on disk, and also removes the
     * file path entry from the presenter.
     */
    private void deleteDatabase(EDownloadInfo info, boolean deleteFile) {
        if (mDownloadPresenter != null) {
            mDownloadPresenter.deleteDownload(mContext, info.getId(), deleteFile);
            mDownloadPresenter.removeFilePath(info.getSave_path() + info.getFile_name());
        }
    }

    /**
     * Called when the search box gains focus; flag 0 requests the keyboard with no extra options.
     */
    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchEditText, 0);
        }
    }

    /**
     * Hides the keyboard using the search box's window token; the null check covers calls made
     * before initSearchView.
     */
    public void hideInputMethod() {
        InputMethodManager imm =
            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mSearchEditText != null) {
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }
}
