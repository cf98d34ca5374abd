/*
 * Runs downloads through a greenDAO table of EDownloadInfo rows in downloads.db. enqueue() inserts
 * a pending row and starts DownloadService, posting EVENT_IN_QUEUE on AppBus first. pause, resume
 * and retry change the status of a loaded row, update its notification, save it, and in the last
 * two cases start the service again. One identity scope per session means every caller that loads
 * a row shares the same object. The query helpers filter by privacy space, file type and tag, and
 * list newest first. getInstance() returns null until init has run.
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.dao.EDownloadInfoDao;
import com.braranor.browser.downloadprovider.notify.DownloadNotifier;
import com.braranor.browser.downloadprovider.util.FileOpenHelper;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The download engine: the downloads database, the queue that DownloadService works through and
 * the notifier. Set up by StartupInitializer.
 */
public class DownloadManager {

    public enum Status {
        RUNNING, PAUSED, SUCCESSFUL, FAILURE
    }

    /**
     * Each list is padded with spaces so that contains() matches whole extensions only. " mp3 " is
     * found, while " mp " or " p3 " is not.
     */
    private static final String MUSIC = " mp3 wav aac flac ogg m4a amr wma mid ";
    private static final String VIDEO = " mp4 mkv avi 3gp mov flv wmv webm rmvb m3u8 ts ";
    private static final String PHOTO = " jpg jpeg png gif bmp webp svg heic ";
    private static final String DOCUMENT = " pdf doc docx xls xlsx ppt pptx txt epub rtf csv ";
    /** Bus events with the download id: a download entered the queue, or its run ended. */
    public static final int EVENT_IN_QUEUE = 1797;
    public static final int EVENT_OUT_QUEUE = 1798;
    /**
     * apk files get this type directly, not through MimeTypeMap.
     */
    public static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Null until init; each call to init replaces it.
     */
    private static DownloadManager sInstance;

    private final EDownloadInfoDao mDownloadDao;
    private final DownloadNotifier mDownloadNotifier;

    private DownloadManager(Context context) {
        // Creates the table on the first open of downloads.db.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                EDownloadInfoDao.createTable(new StandardDatabase(db), false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The writable database is opened here, so init does disk work on whatever thread calls
        // it.
        DaoConfig config = new DaoConfig(new StandardDatabase(helper.getWritableDatabase()), EDownloadInfoDao.class);
        // One object per row, so the screens, the receiver and the service see the same info.
        config.initIdentityScope(IdentityScopeType.Session);
        mDownloadDao = new EDownloadInfoDao(config);
        // The same notifier serves every status change made through setStatus.
        mDownloadNotifier = new DownloadNotifier(context);
    }

    public static synchronized void init(Context context) {
        sInstance = new DownloadManager(context.getApplicationContext());
    }

    public static DownloadManager getInstance() {
        return sInstance;
    }

    /**
     * url, fileName and path are required; optional fields left unset are stored as null.
     */
    public static class Request {
        private final String url;
        private final String fileName;
        private final String path;
        private String cookie;
        private String privacyId;
        private String fileType;
        private String tag;
        private String userAgent;
        private String referer;

        public Request(String url, String fileName, String path) {
            this.url = url;
            this.fileName = fileName;
            this.path = path;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public void setPrivacyId(String privacyId) {
            this.privacyId = privacyId;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }
    }

    /**
     * Saves the request as a pending row and starts DownloadService, which downloads it.
     */
    public void enqueue(Context context, Request request) {
        // The extension is lowercased, so "Report.PDF" gives "pdf". For an extension it does not
        // know, MimeTypeMap returns null, and that null is stored.
        String extension = extension(request.fileName);
        String mime = "apk".equals(extension) ? APK_MIME : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // A null id lets the database assign the key on insert. The row starts pending, with the
        // creation time set to now.
        EDownloadInfo info = new EDownloadInfo(null, request.url, request.fileName, request.path, mime,
                DownloadStatusUtils.STATUS_PENDING, false, request.tag, request.fileType, request.privacyId,
                request.cookie, request.userAgent, request.referer, 0, 0, System.currentTimeMillis());
        // Inserted before startService, so the row exists when the event is posted and the service
        // starts.
        mDownloadDao.insert(info);
        startService(context, info);
    }

    /**
     * Posts EVENT_IN_QUEUE, then starts the service. From API 26 on it uses
     * startForegroundService, which obliges the service to call startForeground soon after it
     * starts.
     */
    static void startService(Context context, EDownloadInfo info) {
        AppBus.getInstance().post(new BusEvent(EVENT_IN_QUEUE, info.getDownloadId()));
        Intent intent = new Intent(context, DownloadService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static String extension(String fileName) {
        // A null name or a name without a dot gives "". "a.tar.gz" gives "gz", and a trailing dot,
        // as in "file.", gives "".
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The category label (music, video, photo, apps, document or other) of a file by its extension.
     */
    public String getFileType(Context context, String fileName) {
        // The spaces make the lookup match whole words. A name with no extension becomes two
        // spaces, which no list contains, so it falls to other.
        String extension = " " + extension(fileName) + " ";
        int label;
        // apk is checked first and gets its own label, apps.
        if (extension.equals(" apk ")) {
            label = R.string.apps;
        } else if (MUSIC.contains(extension)) {
            label = R.string.music;
        } else if (VIDEO.contains(extension)) {
            label = R.string.video;
        } else if (PHOTO.contains(extension)) {
            label = R.string.photo;
        } else if (DOCUMENT.contains(extension)) {
            label = R.string.document;
        } else {
            label = R.string.other;
        }
        return context.getString(label);
    }

    public EDownloadInfoDao getDownloadDao() {
        return mDownloadDao;
    }

    public DownloadNotifier getDownloadNotifier() {
        return mDownloadNotifier;
    }

    /**
     * Folds the detailed status codes into four states. Pending counts as running so that a queued
     * download can be paused, and any code not listed, failures included, gives FAILURE.
     */
    public Status getStatus(int status) {
        switch (status) {
            case DownloadStatusUtils.STATUS_PENDING:
            case DownloadStatusUtils.STATUS_RUNNING:
                return Status.RUNNING;
            case DownloadStatusUtils.STATUS_PAUSED:
            case DownloadStatusUtils.STATUS_WAITING_NETWORK:
            case DownloadStatusUtils.STATUS_NETWORK_LOST:
                return Status.PAUSED;
            case DownloadStatusUtils.STATUS_SUCCESS:
                return Status.SUCCESSFUL;
            default:
                return Status.FAILURE;
        }
    }

    /** The service stops a running download when its row leaves the running status. */
    public void pauseDownload(Context context, int id) {
        // The int id is widened to the DAO's long key. Only a running or pending row is paused;
        // any other state leaves the row untouched.
        EDownloadInfo info = mDownloadDao.load((long) id);
        if (info != null && getStatus(info.getCurrent_status()) == Status.RUNNING) {
            setStatus(info, DownloadStatusUtils.STATUS_PAUSED);
        }
    }

    /** Queues a paused download again; it goes on from where it stopped. */
    public void resumeDownload(Context context, int id) {
        EDownloadInfo info = mDownloadDao.load((long) id);
        // Paused, waiting-for-network and network-lost rows all count as paused here, so all of
        // them can be resumed.
        if (info != null && getStatus(info.getCurrent_status()) == Status.PAUSED) {
            setStatus(info, DownloadStatusUtils.STATUS_PENDING);
            startService(context, info);
        }
    }

    /** Queues a download again from the start. */
    public void retryDownload(Context context, int id) {
        // Requeues a download whatever its status, including a finished or a running one.
        EDownloadInfo info = mDownloadDao.load((long) id);
        if (info != null) {
            info.setCurrentProgress();
            setStatus(info, DownloadStatusUtils.STATUS_PENDING);
            startService(context, info);
        }
    }

    /**
     * The notification is refreshed before the row is saved. Through the session identity scope,
     * holders of this object see the new status at once.
     */
    private void setStatus(EDownloadInfo info, int status) {
        info.setCurrent_status(status);
        mDownloadNotifier.showNotification(info);
        mDownloadDao.update(info);
    }

    public void deleteDownload(Context context, long id, boolean deleteFile) {
        // An unknown id does nothing. The notification id is the download id narrowed to int,
        // matching the cast in removeNotification.
        EDownloadInfo info = mDownloadDao.load(id);
        if (info != null) {
            mDownloadDao.delete(info);
            if (deleteFile) {
                // The file is found from the save path and the file name, the same way
                // openDownload finds it.
                new File(info.getSave_path(), info.getFile_name()).delete();
            }
            mDownloadNotifier.removeNotification((int) id);
        }
    }

    public void openDownload(Activity activity, EDownloadInfo info) {
        File file = new File(info.getSave_path(), info.getFile_name());
        // A missing file is skipped without any message.
        if (file.exists()) {
            FileOpenHelper.openFile(activity, file, info.getMime_type());
        }
    }

    public void saveDownload(EDownloadInfo info) {
        // greenDAO's save inserts when the key is null and updates otherwise.
        mDownloadDao.save(info);
    }

    public int countDownloads(String fileType, String privacyId) {
        // Counts with the same filters as the lists below; an empty fileType counts every
        // category.
        return (int) query(privacyId, fileType, "").buildCount().count();
    }

    public List<EDownloadInfo> queryDownloads(String privacyId) {
        return query(privacyId, "", "").list();
    }

    public List<EDownloadInfo> queryDownloadsByTag(String privacyId, String tag) {
        return query(privacyId, "", tag).list();
    }

    public List<EDownloadInfo> queryDownloadsByFileType(String privacyId, String fileType) {
        return query(privacyId, fileType, "").list();
    }

    public List<EDownloadInfo> queryDownloadsByFileTypeAndTag(String privacyId, String fileType, String tag) {
        return query(privacyId, fileType, tag).list();
    }

    /**
     * Downloads whose file name holds the keyword; scope is a category label or a tag.
     */
    public List<EDownloadInfo> searchDownloads(String keyword, String privacyId, String scope) {
        // The keyword is wrapped in % so it can match anywhere in the file name. This condition is
        // combined by AND with the privacy filter from query().
        QueryBuilder<EDownloadInfo> builder = query(privacyId, "", "")
                .where(EDownloadInfoDao.Properties.File_name.like("%" + keyword + "%"));
        if (!TextUtils.isEmpty(scope)) {
            // The scope matches either field. For example, the scope "Video" keeps rows whose file
            // type or tag equals "Video", and an empty scope keeps all of them.
            builder.whereOr(EDownloadInfoDao.Properties.File_type.eq(scope), EDownloadInfoDao.Properties.Tag.eq(scope));
        }
        return builder.list();
    }

    /** Newest first; an empty argument filters nothing. */
    private QueryBuilder<EDownloadInfo> query(String privacyId, String fileType, String tag) {
        // Every filter that is applied is joined by AND. For example, query("p1", "", "") lists
        // all downloads of privacy space p1, newest first, and null counts as empty here.
        QueryBuilder<EDownloadInfo> builder = mDownloadDao.queryBuilder().orderDesc(EDownloadInfoDao.Properties.Create_time);
        if (!TextUtils.isEmpty(privacyId)) {
            builder.where(EDownloadInfoDao.Properties.Privacy_id.eq(privacyId));
        }
        if (!TextUtils.isEmpty(fileType)) {
            builder.where(EDownloadInfoDao.Properties.File_type.eq(fileType));
        }
        if (!TextUtils.isEmpty(tag)) {
            builder.where(EDownloadInfoDao.Properties.Tag.eq(tag));
        }
        return builder;
    }
}
