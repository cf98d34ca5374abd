/*
 * Base page for a list of downloads: it wires a presenter, the app bus and a progress poll into
 * the fragment lifecycle. onAttach keeps the activity. onCreateView builds and attaches the
 * presenter, subscribes to the bus and takes the subclass's view. onViewCreated runs the
 * subclass's initView, then offers to resume a download named in the launching intent. Between
 * onResume and onPause a main-thread runnable redraws progress every half second and stops once
 * the subclass reports nothing running; bus events for the queue feed the same subclass hooks.
 */
package com.braranor.browser.downloadprovider.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.braranor.browser.downloadprovider.DownloadManager;
import com.braranor.browser.downloadprovider.R;
import com.braranor.browser.downloadprovider.mvp.DownloadPresenter;
import com.braranor.browser.downloadprovider.mvp.contract.DownloadContract;
import com.braranor.commontools.bus.AppBus;
import com.braranor.commontools.bus.BusEvent;
import com.braranor.dialog.MaterialDialog;

/**
 * A page of downloads with its presenter. It follows the engine: a download that enters or leaves
 * the queue, progress while downloads run, and a reload when a category page changed the downloads
 * (BusEvent 1796).
 */
public abstract class BaseDownloadFragment extends Fragment implements DownloadContract.DownloadView, AppBus.Subscriber {
    /**
     * Delay between progress polls; with a running download the page redraws about twice a second.
     */
    private static final long REFRESH_INTERVAL_MS = 500;

    protected View mRootView;
    /**
     * Set in onAttach by casting the context, so the host must be an Activity or the cast throws
     * ClassCastException.
     */
    protected Activity mContext;
    /**
     * Created and attached in onCreateView and detached in onDestroyView; between the two it
     * reports back to this fragment.
     */
    protected DownloadPresenter<DownloadContract.DownloadView> mDownloadPresenter;

    /**
     * Bound to the main looper, so each poll touches the views on the UI thread whichever thread
     * called updateIsRefresh.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            // The subclass redraws its unfinished rows and returns true once none are left; only a
            // false result schedules the next poll, so the loop ends on its own.
            if (!onRefreshProgressIfNeeded()) {
                mHandler.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        }
    };

    public abstract View onBindView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView();

    public abstract boolean onBackPress();

    public abstract void onToolbarDelete();

    public abstract void updateDownloadData();

    /** True once no download on the page is left running. */
    protected abstract boolean onRefreshProgressIfNeeded();

    protected abstract void onDownloadItemInQueue(int itemId);

    protected abstract void onDownloadItemOutQueue(int itemId);

    protected abstract void onRefreshUI();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs and for the intent read in onViewCreated.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built before onBindView, so it exists for the subclass's initView and
        // for its loads.
        mDownloadPresenter = new DownloadPresenter<>();
        mDownloadPresenter.attachView(this);
        // Paired with the unregister in onDestroyView, so each view lifetime subscribes exactly
        // once.
        AppBus.getInstance().register(this);
        return onBindView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now mContext and the presenter are set; the resume dialog below needs both.
        initView();
        checkResumeDownloadDialog(mContext.getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn in full because downloads may have moved on while the page was paused,
        // and polling restarts after onPause cancelled it.
        onRefreshUI();
        updateIsRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll so no redraw runs while the page is not visible.
        mHandler.removeCallbacks(mRefresh);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the presenter is detached, so no event arrives while the presenter
        // has no view.
        AppBus.getInstance().unregister(this);
        mDownloadPresenter.detachView();
        super.onDestroyView();
    }

    /** Refreshes the progress until no download on the page is left running. */
    protected void updateIsRefresh() {
        // Removing first keeps a single pending poll, even when queue events call this many times
        // in a row.
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onBusEvent(BusEvent event) {
        // Reloads the page's list when the bus carries code 1796.
        if (event.code == 1796) {
            updateDownloadData();
        } else if (event.code == DownloadManager.EVENT_IN_QUEUE) {
            // The event's data must be an Integer download id, or the cast throws. A download that
            // just entered the queue is running, so polling restarts to show its progress.
            onDownloadItemInQueue((Integer) event.data);
            updateIsRefresh();
        } else if (event.code == DownloadManager.EVENT_OUT_QUEUE) {
            // A download that left the queue only needs its row redrawn; the poll stops by itself
            // once every row is complete.
            onDownloadItemOutQueue((Integer) event.data);
        }
    }

    /**
     * An intent with a download id of 0 or more (a resume on a mobile network) asks whether to
     * resume that download now.
     */
    public void checkResumeDownloadDialog(Intent intent) {
        // A null intent or a missing extra both give -1, so no dialog appears. For example,
        // download_id 5 shows the dialog, and confirming calls resumeDownload(mContext, 5).
        final int downloadId = intent == null ? -1 : intent.getIntExtra("download_id", -1);
        if (downloadId >= 0) {
            new MaterialDialog.Builder(mContext)
                    .title(R.string.resume_download)
                    .content(getString(R.string.resume_download_notice))
                    .positiveText(getString(R.string.confirm_notice))
                    .negativeText(getString(R.string.cancel))
                    .onPositive((dialog, which) -> mDownloadPresenter.resumeDownload(mContext, downloadId))
                    .show();
        }
    }
}
