/*
 * Loads and shows one app-open ad when the whole app returns to the foreground. The constructor
 * reads the ad unit id and registers callbacks only if that id is non-empty. Activity callbacks
 * track the visible activity and whether the last paused one was the browser screen, and process
 * start events call showAdIfAvailable. That method shows the cached ad only when no ad is showing,
 * AdConfigManager allows it, the ad is under four hours old and an activity is known; otherwise it
 * calls fetchAd. Dismissing a shown ad clears it and preloads the next.
 */
package com.braranor.browser.dataprovider.config.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import internal.browser.common.ads.config.AdUnitConfig;

public class GoogleAppOpenAd implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public static final String LOG_TAG = "GoogleAppOpenAd";
    public static String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    /**
     * Static, so it is shared by every instance; it is set once the ad is on screen and cleared on
     * dismissal, which blocks a second show in between.
     */
    public static boolean isShowingAd = false;
    public final Application myApplication;
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public Activity mCurrentActivity;
    /**
     * elapsedRealtime of the last successful load, used for the four-hour freshness check.
     */
    public long loadTime = 0;
    public long lastShowTime = 0;
    /**
     * True only when the most recently paused activity was the browser screen, so an ad appears
     * only when the app returns after being left from there.
     */
    public boolean activityAllowed = false;

    public GoogleAppOpenAd(Application myApplication) {
        this.myApplication = myApplication;
        AdUnitConfig.init(myApplication);
        // The assignment inside the check copies the configured id into the static field. With an
        // empty id no callbacks are registered, so nothing is ever shown and fetchAd returns at
        // once.
        if (TextUtils.isEmpty(AD_UNIT_ID = AdUnitConfig.appOpenAdUnitId)) return;
        lastShowTime = SystemClock.elapsedRealtime();
        myApplication.registerActivityLifecycleCallbacks(this);
        //first setup
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Builds a default ad request.
     */
    private AdRequest getAdRequest() {
        AdRequest request = new AdRequest.Builder().build();
        return request;
    }

    /**
     * Utility method that checks if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // checkInterval always returns true, so availability depends only on a loaded ad and its
        // age.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4) && checkInterval();
    }

    private boolean checkInterval() {
        return true;
    }

    /**
     * Check if ad was loaded less than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // elapsedRealtime is used at both ends, so wall-clock changes do not affect the age;
        // numHours 4 gives a limit of 14,400,000 ms.
        long dateDifference = SystemClock.elapsedRealtime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Request an ad
     */
    public void fetchAd() {
        if (TextUtils.isEmpty(AD_UNIT_ID)) return;
        // A still-fresh ad is kept instead of being replaced by a new request.
        if (isAdAvailable()) {
            return;
        }
        // A failed load leaves appOpenAd unchanged, so a later fetchAd, such as the one made
        // whenever a show is not possible, tries again.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // Storing the load time with the ad starts its four-hour validity.
                        loadTime = SystemClock.elapsedRealtime();
                    }

                    /**
                     * Called when an app open ad has failed to load.
                     *
                     * @param loadAdError the error.
                     */
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = getAdRequest();
        // Requests a portrait ad; the result arrives later through loadCallback, so appOpenAd is
        // still unchanged when this returns.
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Started and resumed both record the activity, so showAdIfAvailable has one to present
        // over.
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        mCurrentActivity = activity;
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Any other activity pausing, including MainActivity when it hands over, resets the flag
        // to false.
        activityAllowed = activity.getClass().getName().equals("com.braranor.browser.mini.BrowserActivity");
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared on any destroy, even of an activity that is not the current one; no ad shows
        // until another activity starts or resumes.
        mCurrentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs each time the process moves to the foreground.
        showAdIfAvailable();
    }

    public void showAdIfAvailable() {
        showAdIfAvailable(null);
    }

    public void showAdIfAvailable(final OpenAdPlayCallBack callBack) {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && AdConfigManager.getInstance().showOpenAds() && isAdAvailable() && activityAllowed
                && mCurrentActivity != null) {
            // Set the fullscreen callback.
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;
                    // Try to preload the ad for the next time app moves to foreground.
                    if (AdConfigManager.getInstance().showOpenAds()) fetchAd();
                    if (callBack != null) callBack.onClosed(false);
                }

                // A failed show reports isFail true but leaves appOpenAd and isShowingAd as they
                // were.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    //no ad showed
                    if (callBack != null) callBack.onClosed(true);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    isShowingAd = true;
                    lastShowTime = SystemClock.elapsedRealtime();
                }
            };
            // The callback is set before show so the showed and dismissed events are caught. The
            // daily count is recorded right after show is called, before the ad confirms it is on
            // screen.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(mCurrentActivity);
            AdConfigManager.getInstance().openAdShown();
        } else {
            // Nothing can be shown now, so a load starts for the next foreground event and the
            // caller is told at once that no ad played.
            fetchAd();
            if (callBack != null) callBack.onClosed(true);
        }
    }

    public interface OpenAdPlayCallBack {
        /**
         * 广告播放结束 失败与成功都会触发，通过判断参数isFail确定是否成功展示广告
         * @param isFail 失败标记 true表示失败
         */
        void onClosed(boolean isFail);
    }
}
