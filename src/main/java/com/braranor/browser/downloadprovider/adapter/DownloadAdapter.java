/*
 * Binds each download row into item_download. The status text and progress bar come from the
 * Status that DownloadManager maps the row's status code to, and mEditModel switches the row
 * between normal and edit mode. Clicks on the content and edit views, and long clicks on the
 * content, are routed through the adapter's child listeners.
 */
package com.braranor.browser.downloadprovider.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.ui.FlikerProgressBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The download rows: name, progress or size, status, the edit icon, and the selection mark in edit
 * mode.
 */
public class DownloadAdapter extends BaseQuickAdapter<EDownloadInfo, BaseViewHolder> {
    private final Context mContext;
    /**
     * 0 until set, which is normal mode; any value but 1 is treated as normal.
     */
    private int mEditModel;

    public DownloadAdapter(Context context, List<EDownloadInfo> data) {
        super(R.layout.item_download, data);
        mContext = context;
    }

    /** 1 is edit mode. */
    public void setEditModel(int editModel) {
        // Only stores the mode; rows already on screen keep the old mode until they are bound
        // again.
        mEditModel = editModel;
    }

    @Override
    protected void convert(BaseViewHolder helper, EDownloadInfo info) {
        helper.setText(R.id.item_name, info.getFile_name());
        helper.addOnClickListener(R.id.item_content).addOnClickListener(R.id.item_edit).addOnLongClickListener(R.id.item_content);
        DownloadManager.Status status = DownloadManager.getInstance().getStatus(info.getCurrent_status());
        // Whole percent, rounded down: 2500 of 10000 bytes gives 25; a total of 0, stored for an
        // unknown size, gives 0.
        int percent = info.getTotal_size() > 0 ? (int) (info.getCurrent_size() * 100 / info.getTotal_size()) : 0;
        FlikerProgressBar progressBar = helper.getView(R.id.item_progress);
        boolean inProgress = status == DownloadManager.Status.RUNNING || status == DownloadManager.Status.PAUSED;
        // Rows are reused, so the bar is hidden for every status other than running or paused.
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        if (inProgress) {
            // Below the maximum, where the bar would finish for good.
            progressBar.setStop(false);
            progressBar.setProgress(Math.min(percent, 99));
            // A paused row keeps its bar stopped at the last percent.
            progressBar.setStop(status == DownloadManager.Status.PAUSED);
        }
        String text;
        switch (status) {
            case RUNNING:
                text = mContext.getString(R.string.download_running, percent);
                break;
            case PAUSED:
                text = mContext.getString(R.string.download_paused);
                break;
            case SUCCESSFUL:
                text = Formatter.formatFileSize(mContext, info.getTotal_size());
                break;
            // Every Status other than the three above shows the failed text.
            default:
                text = mContext.getString(R.string.download_failed);
                break;
        }
        helper.setText(R.id.item_status, text);
        ImageView select = helper.getView(R.id.item_select);
        // Edit mode shows the selection mark and hides the edit icon; normal mode does the
        // reverse.
        select.setVisibility(mEditModel == 1 ? View.VISIBLE : View.GONE);
        select.setImageResource(info.isActionSelected() ? R.drawable.icon_edit_selected : R.drawable.icon_edit_unselected);
        helper.getView(R.id.item_edit).setVisibility(mEditModel == 1 ? View.GONE : View.VISIBLE);
    }
}
