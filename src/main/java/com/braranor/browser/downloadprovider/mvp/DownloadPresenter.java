/*
 * Connects a download view to DownloadModelImpl: most calls forward to the model, while list loads
 * and searches push their results back into the view inherited from BasePresenter. The model is
 * created once in the constructor and shared by all calls. startDownload and restartDownload skip
 * the model and call DownloadStarter and DownloadManager directly. Calls that touch the view check
 * it for null first, so with no view attached loadData does nothing and searchData drops its
 * result.
 */
package com.braranor.browser.downloadprovider.mvp;

import android.app.Activity;
import android.content.Context;

import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.DownloadStarter;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.mvp.contract.DownloadContract;

import java.io.File;
import java.util.List;

public class DownloadPresenter<V extends DownloadContract.DownloadView>
        extends BasePresenter<V> {

    private DownloadContract.DownloadModel model;

    public DownloadPresenter() {
        this.model = new DownloadModelImpl();
    }

    public void loadData(String privacyId, String fileType,String tag) {
    	// The whole load runs between showing and hiding the progress bar on the calling thread,
    	// so the bar is hidden only after updateData returns; with no view attached the model is
    	// not queried at all.
    	if (view != null) {
            view.showProgressbar(true);
            List<EDownloadInfo> downloadInfoList = model.loadData(privacyId, fileType,tag);
            view.updateData(downloadInfoList);
            view.showProgressbar(false);
        }
    }

    public void searchData(String keyword, String privacyId,String scope) {
        // Unlike loadData, the search runs even when no view is attached; its result is then
        // discarded.
        List<EDownloadInfo> downloadInfoList = model.searchData(keyword, privacyId, scope);
        if (view != null) {
            view.updateSearchData(downloadInfoList);
        }
    }


    public void pauseDownload(Context context, int id) {
        model.pauseDownload(context,id);
    }

    public void resumeDownload(Context context, int id) {
        model.resumeDownload(context, id);
    }

    public void deleteDownload(Context context, long id, boolean delete_file) {
        model.deleteDownload(context, id, delete_file);
    }

    public void deleteVideo(String downloadUrl) {
        model.deleteVideo(downloadUrl);
    }
    public void openDownload(Activity activity, EDownloadInfo info) {
        model.openDownload(activity, info);
    }

    public void removeDownload(Activity activity, EDownloadInfo info, boolean delete_file) {
        model.removeDownload(activity, info, delete_file);
    }

    public void openFile(Context context, File file, String type) {
        model.openFile(context, file, type);
    }

    public EDownloadInfo getDownloadInfo(long id) {
        return model.getDownloadInfo(id);
    }

    public int getDownloadCount(String privacyId,String fileType) {
        return model.getDownloadCount(privacyId, fileType);
    }

    public void saveDownload(EDownloadInfo info) {
        model.saveDownload(info);
    }

    /** Starts the download's URL again as a new task, with its name and tag. */
    public void startDownload(Activity activity, EDownloadInfo info) {
        // The fourth argument is left null; the other values come from the stored row, so the new
        // task reuses its save path, name, MIME type, cookie, user agent, referer and tag.
        DownloadStarter.createDownloadTask(activity, info.getSave_path(), info.getUrl(), null,
                info.getFile_name(), info.getMime_type(), info.getCookie(), info.getUser_agent(),
                info.getReferer(), info.getTag());
    }

    /** Downloads the same row again from the start, first deleting its old file when asked. */
    public void restartDownload(Activity activity, EDownloadInfo info, boolean deleteFile) {
        if (deleteFile) {
            // The path is rebuilt from the save directory and file name; the result of delete is
            // ignored, so a missing file does not stop the retry.
            new File(info.getSave_path(), info.getFile_name()).delete();
        }
        // Retries by getDownloadId(), a different getter from the getId() row key used for
        // deletes.
        DownloadManager.getInstance().retryDownload(activity, info.getDownloadId());
    }

    /** Forgets what the video player kept for this file. */
    public void removeFilePath(String path) {
        // Passes the path where deleteVideo takes a download URL, so the video provider receives
        // whatever string the caller gives.
        model.deleteVideo(path);
    }
}
