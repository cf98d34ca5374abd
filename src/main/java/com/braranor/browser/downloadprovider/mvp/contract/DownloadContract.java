/*
 * Declares the two sides of the download screen's MVP split: DownloadView receives progress-bar
 * toggles and lists of EDownloadInfo, and DownloadModel performs the queries and download actions.
 * DownloadPresenter holds a DownloadModel and calls back into a DownloadView, so a view
 * implementation needs only these three methods.
 */
package com.braranor.browser.downloadprovider.mvp.contract;

import android.app.Activity;
import android.content.Context;

import com.braranor.browser.downloadprovider.dao.EDownloadInfo;

import java.io.File;
import java.util.List;

public interface DownloadContract {
    interface DownloadView {
        void showProgressbar(boolean show);

        void updateData(List<EDownloadInfo> downloadInfoList);
        /**
         * Search results arrive through a separate method from updateData, so a view can keep the
         * full list and the search results apart.
         */
        void updateSearchData(List<EDownloadInfo> data);
    }

    interface DownloadModel {
        List<EDownloadInfo> loadData(String privacyId, String fileType,String tag);
        List<EDownloadInfo> searchData(String keyword, String privacyId,String scope);
        /**
         * Pause and resume take int ids, while delete and lookup take long ids.
         */
        void pauseDownload(Context context,int id);
        void resumeDownload(Context context, int id);
        void deleteDownload(Context context, long id, boolean delete_file);
        void deleteVideo(String downloadUrl);
        void openDownload(Activity activity, EDownloadInfo info);
        void removeDownload(Activity activity, EDownloadInfo info, boolean delete_file);
        void openFile(Context context, File file, String type);
        EDownloadInfo getDownloadInfo(long id);
        int getDownloadCount(String privacyId,String fileType);
        public void saveDownload(EDownloadInfo info);
    }
}
