/*
 * Holds the translation ad settings and the per-day count of app-open ads for the process. init
 * builds the single instance: its constructor prepares preferences and the remote config service,
 * restores today's counts and may preload an app-open ad, and fetchConfig then requests settings
 * asynchronously. Until that request succeeds, getConfig serves built-in defaults. showOpenAds
 * combines install age, config and stored count, and openAdShown must be called after each shown
 * ad so the count is saved.
 */
package com.braranor.browser.dataprovider.config.ad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.braranor.browser.adview.model.AdSettingConfig;
import com.braranor.browser.dataprovider.config.model.RequestParams;
import com.braranor.browser.dataprovider.utils.ConversionUtils;
import com.braranor.commontools.logger.UmeLogger;

import h.x;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import k.r;
import k.u.a.g_2;
import k.v.a.a;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 翻译广告配置管理类
 */
public class AdConfigManager {
    /**
     * Set only by init; getInstance returns null before init has run.
     */
    public static AdConfigManager instance;
    public static final String AD_CONFIG_FILE = "AdConfig";
    public static final String KEY_AD_TIMES_DAY = "ShowTimesOfDay";
    public static final String KEY_OPEN_AD_TIMES_DAY = "OpenAdShowTimesOfDay";
    /**
     * Equals 86,400,000 ms, one day.
     */
    public static final long HOUR48 = 1000*60*60*24L;
    /**
     * Stays 0 if the package info cannot be read, in which case showOpenAds treats the app as
     * installed long ago.
     */
    public long installTime = 0;
    public Context appContext;
    public AdConfigInterface mService;
    public AdSettingConfig mConfig;
    public SimpleDateFormat dateFormat;
    public SharedPreferences configSp;

    public int countOfTranslate;
    public int countOfDay;
    public int openAdCountOfDay;
    /**
     * Day key in yyyyMMdd form; openAdShown compares it with the current day to restart the count.
     */
    public String todayStr;

    public static AdConfigManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new AdConfigManager(context);
        //init config
        instance.fetchConfig();
    }

    public AdConfigManager(Context context) {
        appContext = context;
        dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        configSp = appContext.getSharedPreferences(AD_CONFIG_FILE, Context.MODE_PRIVATE);
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        countOfTranslate = 0;
        //init api service
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        x.b builder = new x.b();
        builder.a(loggingInterceptor);
        builder.a(10L, TimeUnit.SECONDS);
        builder.b(10L, TimeUnit.SECONDS);
        builder.c(10L, TimeUnit.SECONDS);
        x client = builder.a();
        r.b retrofitBuilder = new r.b();
        retrofitBuilder.a("https://api.config-service.example/v1/");
        retrofitBuilder.a(g_2.a());
        retrofitBuilder.a(a.a());
        retrofitBuilder.a(client);
        mService = retrofitBuilder.a().a(AdConfigInterface.class);
        initSp();
        // The cast requires appContext to be the Application. The helper is always created, so it
        // registers its lifecycle hooks, but it preloads only when showOpenAds allows. Because
        // fetchConfig runs after this constructor, that check sees getConfig's defaults.
        GoogleAppOpenAd googleAppOpenAd = new GoogleAppOpenAd((Application)appContext);
        if(showOpenAds()) {
            googleAppOpenAd.fetchAd();
        }
    }

    /**
     * Each stored value has the form day~count, and the count is restored only when the day part
     * equals today: today~3 gives 3, while an older day gives 0. A value with no tilde or a
     * non-numeric count throws inside the try and falls back to 0.
     */
    private void initSp(){
        todayStr = dateFormat.format(new Date());
        String adInfo = configSp.getString(KEY_AD_TIMES_DAY, "");
        String openAdInfo = configSp.getString(KEY_OPEN_AD_TIMES_DAY, "");
        try {
            if (!TextUtils.isEmpty(adInfo)) {
                String[] info = adInfo.split("~");
                if (todayStr.equals(info[0])) {
                    countOfDay = Integer.parseInt(info[1]);
                } else {
                    countOfDay = 0;
                }
            } else {
                countOfDay = 0;
            }
        } catch (Exception e) {
            countOfDay = 0;
        }

        try {
            if (!TextUtils.isEmpty(openAdInfo)) {
                String[] info = openAdInfo.split("~");
                if (todayStr.equals(info[0])) {
                    openAdCountOfDay = Integer.parseInt(info[1]);
                } else {
                    openAdCountOfDay = 0;
                }
            } else {
                openAdCountOfDay = 0;
            }
        } catch (Exception e) {
            openAdCountOfDay = 0;
        }
    }

    /**
     * 获取广告配置
     */
    public void fetchConfig() {
        // Request parameters come from a RequestParams bean turned into a map. On success the
        // result replaces mConfig, including any defaults getConfig filled in; on failure mConfig
        // keeps its current value.
        Map<String, Object> requestMap = ConversionUtils.bean2Map(new RequestParams(appContext));
        mService.getTranslationConfig(requestMap)
                .b(e.a.c0.a.a())
                .a(e.a.c0.a.a())
                .a(adSettingConfig -> mConfig = adSettingConfig, e -> {
                    UmeLogger.e("AdConfigManager", "获取广告配置失败");
                    e.printStackTrace();
                });
    }

    /**
     * 获取广告配置
     */
    public AdSettingConfig getConfig() {
        // Fallback used until fetchConfig succeeds; it is stored in mConfig, so callers share this
        // object until a fetched config replaces it.
        if (mConfig == null) {
            mConfig = new AdSettingConfig();
            mConfig.setDay_limit(100);
            mConfig.setAd_toggle(true);
            mConfig.setConfig_id(1);
            mConfig.setFree_count(20);
            mConfig.setStep_count(10);
            mConfig.setTimestamp(0);
            mConfig.setWordly_language_timestamp(0);
            mConfig.setSplash_toggle(true);
            mConfig.setSplash_day_limit(100);
            mConfig.setSplash_interval_second(300);
        }
        return mConfig;
    }

    /**
     * 查看api对象
     */
    public AdConfigInterface getService() {
        return mService;
    }

    public void openAdShown() {
        openAdCountOfDay++;
        // With a count of 4 on the same day, the value saved is today~5.
        String t = dateFormat.format(new Date());
        // When the day has changed, the counter restarts at this ad before it is saved under the
        // new day.
        if (!t.equals(todayStr)) {
            todayStr = t;
            openAdCountOfDay = 1;
        }
        configSp.edit().putString(KEY_OPEN_AD_TIMES_DAY, t + "~" + openAdCountOfDay).apply();
    }

    /**
     * 功能描述: 开屏广告在手机推广第一天不做展示
     **/
    public boolean showOpenAds() {
        // abs also keeps a clock set before the install time inside the window. All three
        // conditions must hold: more than HOUR48 ms since install, splash toggle on, and fewer ads
        // today than splash_day_limit; with limit 100, the check fails once 100 have been shown.
        boolean withinInstallHours = Math.abs(System.currentTimeMillis() - installTime) < HOUR48;
        AdSettingConfig config = getConfig();
        return !withinInstallHours && config.isSplash_toggle() && openAdCountOfDay < config.getSplash_day_limit();
    }

}
