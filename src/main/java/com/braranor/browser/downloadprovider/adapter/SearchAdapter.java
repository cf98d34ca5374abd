/*
 * Shows each matching download row in item_search with only its file name; the context argument is
 * accepted but neither kept nor used.
 */
package com.braranor.browser.downloadprovider.adapter;

import android.content.Context;

import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The search hits: one file name a row.
 */
public class SearchAdapter extends BaseQuickAdapter<EDownloadInfo, BaseViewHolder> {

    public SearchAdapter(Context context, List<EDownloadInfo> data) {
        super(R.layout.item_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EDownloadInfo info) {
        helper.setText(R.id.search_name, info.getFile_name());
    }
}
