/*
 * Implements the download model by forwarding each request to the DownloadManager singleton,
 * except that video cleanup goes to the video provider from DataProvider and opening a file goes
 * to FileOpenHelper. It keeps no state of its own, so every call reads or changes whatever those
 * shared singletons hold at that moment. loadData picks one of four queries from which filters are
 * set, and removeDownload reuses deleteDownload with the row's id.
 */
package com.braranor.browser.downloadprovider.mvp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.mvp.contract.DownloadContract;
import com.braranor.browser.downloadprovider.util.FileOpenHelper;

import java.io.File;
import java.util.List;

public class DownloadModelImpl implements DownloadContract.DownloadModel {

    @Override
    public List<EDownloadInfo> loadData(String privacyId, String fileType,String tag) {
        // An empty file type or tag means no filter on it. These four combinations select four
        // different query methods.
        if (TextUtils.isEmpty(fileType)) {
            if (TextUtils.isEmpty(tag)) {
                // With both filters empty, every download for privacyId is returned;
                // TextUtils.isEmpty treats null and "" alike, so fileType null and tag "" both
                // land here.
                return DownloadManager.getInstance().queryDownloads(privacyId);
            } else {
                return DownloadManager.getInstance().queryDownloadsByTag(privacyId, tag);
            }
        }
        if (TextUtils.isEmpty(tag)) {
            return DownloadManager.getInstance().queryDownloadsByFileType(privacyId, fileType);
        } else {
            return DownloadManager.getInstance().queryDownloadsByFileTypeAndTag(privacyId, fileType,tag);
        }
    }

    @Override
    public List<EDownloadInfo> searchData(String keyword, String privacyId,String scope) {
        // The arguments keep the same order the manager's search takes, unlike the count call
        // below.
        return DownloadManager.getInstance().searchDownloads(keyword, privacyId,scope);
    }

    @Override
    public void pauseDownload(Context context, int id) {
        DownloadManager.getInstance().pauseDownload(context, id);
    }

    @Override
    public void resumeDownload(Context context, int id) {
        DownloadManager.getInstance().resumeDownload(context, id);
    }

    @Override
    public void deleteDownload(Context context, long id, boolean delete_file) {
        DownloadManager.getInstance().deleteDownload(context, id, delete_file);
    }

    @Override
    public void deleteVideo(String downloadUrl) {
    	// Takes the download URL as its key, not a download id.
    	DataProvider.getInstance().getIVideoProvider().deleteVideoPlayer(downloadUrl);
    }

    @Override
    public void openDownload(Activity activity, EDownloadInfo info) {
        DownloadManager.getInstance().openDownload(activity, info);
    }

    @Override
    public void removeDownload(Activity activity, EDownloadInfo info, boolean delete_file) {
        // Only removes: the row is deleted by id, and its file too when delete_file is set.
        deleteDownload(activity, info.getId(), delete_file);
    }

    @Override
    public void openFile(Context context, File file, String type) {
        FileOpenHelper.openFile(context, file, type);
    }

    @Override
    public EDownloadInfo getDownloadInfo(long id) {
        // Reads the row straight through the manager's DAO by its id instead of through one of the
        // query methods.
        return DownloadManager.getInstance().getDownloadDao().load(id);
    }

    @Override
    public int getDownloadCount(String privacyId,String fileType) {
        // The arguments are swapped here, because countDownloads takes the file type first.
        return DownloadManager.getInstance().countDownloads(fileType, privacyId);
    }

    @Override
    public void saveDownload(EDownloadInfo info) {
        DownloadManager.getInstance().saveDownload(info);
    }
}
