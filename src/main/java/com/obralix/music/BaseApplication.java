/*
 * Sets up process-wide state when the app starts: onCreate publishes the application as the static
 * instance and appContext, configures ads from remote config, starts app-module and
 * background-service setup on two new threads, and registers receivers and MediaStore observers. A
 * local broadcast sent by sendRefreshBroadcast makes refreshReceiver republish the statics and
 * re-run initAds. MediaStoreObserver folds a burst of media changes into one delayed scan on the
 * main thread. ActivityLifecycleTracker counts resumed activities to set isAppInForeground and
 * notifies registered AdActivityListener objects when an ad activity resumes or stops, while
 * setActivityFocus tracks window focus through AppStateHelper.
 */
package com.obralix.music;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.AdActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.ads.AdsConfig;
import com.obralix.ads.wrapper.AdListenerAdapter;
import com.obralix.music.app_widgets.MusicAppWidget;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.local.preference.WidgetStatePreferenceHelper;
import com.obralix.music.helper.MediaScannerHelper;
import com.obralix.music.notification.RecommendNotificationHelper;
import com.obralix.music.receiver.MediaScannerReceiver;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.AbsBaseActivity;
import com.obralix.music.ui.lockscreen.LockScreenController;
import com.obralix.music.ui.lockscreen.LockScreenPlayerService;
import com.obralix.music.ui.music_observer.MusicObserver;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.video.player.VideoPlayingActivity;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.CoroutineContexts;
import com.obralix.music.utils.CrashHandler;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.PermissionHelper;
import com.obralix.music.utils.VideoUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import io.paperdb.Paper;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import app.BaseAppApplication;
import app.config.DebugFlags;
import app.config.MediaViewModel;
import app.di.AppModule;
import app.music.notification.MusicNotificationManager;
import app.ui.BaseMusicWidget;
import analytics.AdsRemoteConfig;
import analytics.AdsSettings;
import io.reactivex.plugins.RxJavaPlugins;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineExceptionHandler;
import tabs.LocaleHelper;
import timechange.TimeChangeReceiverHelper;

public class BaseApplication extends BaseAppApplication {
    /**
     * Set in onCreate, in refreshReceiver and in init(Context); null until one of them runs.
     */
    public static BaseApplication instance;
    /**
     * Unlike instance, init(Context) sets this even when the application context is not a
     * BaseApplication.
     */
    public static Context appContext;
    public static CoroutineExceptionHandler sCoroutineExceptionHandler = CoroutineContexts.INSTANCE.getExceptionHandler();

    /**
     * Written only by ActivityLifecycleTracker on the main thread: true once the first activity
     * resumes, false once the last delayed pause has settled.
     */
    public static boolean isAppInForeground = false;
    /**
     * elapsedRealtime of the latest activity resume, so it measures time since boot rather than
     * wall-clock time.
     */
    private long lastActiveTime;
    public MediaViewModel appHelper;
    public final AppStateHelper appStateHelper = new AppStateHelper();
    /**
     * Window whose focus gain was reported last; held weakly so a finished activity can still be
     * collected.
     */
    private WeakReference<Activity> focusedActivity = new WeakReference<>(null);

    /**
     * Each observer is created at most once; null means it has not been registered yet.
     */
    private MediaStoreObserver audioObserver;
    private MediaStoreObserver videoObserver;
    /**
     * Main-thread handler shared by both media observers, so their callbacks and debounced scans
     * run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaScannerReceiver mediaScannerReceiver;

    /**
     * Registered with LocalBroadcastManager for ACTION_REFRESH_APPLICATION_INSTANCE, so only
     * broadcasts sent inside this process reach it.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Republishes the statics from the enclosing application, then re-applies ad settings
            // only when ads should be shown.
            instance = BaseApplication.this;
            appContext = BaseApplication.this;
            if (AdsUtils.shouldShowAds(BaseApplication.this)) {
                initAds(BaseApplication.this);
            }
        }
    };

    public interface AdActivityListener {
        void onAdResumed();

        void onAdStopped();
    }

    /**
     * A WeakHashMap with Unit values works as a weak set: a listener that is never removed drops
     * out once nothing else references it, and adding the same listener twice keeps one entry.
     */
    private final WeakHashMap<AdActivityListener, Unit> adListeners = new WeakHashMap<>();

    public static final AdListenerAdapter adListenerBridge = new AdListenerAdapter() {
        boolean pendingResume = false;

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            AbsBaseActivity.resetCompanion();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AbsBaseActivity.resetCompanion();
            if (pendingResume && !MusicPlayer.isPlayingAudio()) {
                MusicPlayer.play();
            }
        }

    };

    /**
     * Installs logError only when RxJava has no global error handler yet, so a handler set
     * elsewhere is kept; a failure here is printed and startup goes on.
     */
    private void setupRxErrorHandler() {
        try {
            if (RxJavaPlugins.getErrorHandler() == null) {

                RxJavaPlugins.setErrorHandler(BaseApplication::logError);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only the message, so the stack trace of the error is not recorded.
     */
    private static void logError(final Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }


    /**
     * Called on its own thread from onCreate; init is skipped when AppModule already reports
     * itself initialized.
     */
    private static void initAppModule(Application application) {
        if (!AppModule.getInstance().isInitialized()) {
            AppModule.getInstance().init(application);
        }
    }

    /**
     * Runs on a background thread started in onCreate after appContext is set, which the widget
     * step reads. The first exception aborts all later steps and is logged and reported to
     * Crashlytics, so a failure in channel creation also skips the lockscreen and widget steps.
     */
    private void initBackgroundServices() {
        try {
            // 0.Init Notification Channels
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                MusicNotificationManager.createPlayingChannel(this, notificationManager);

                // Notification Channel for LockScreen Player Service
                LockScreenPlayerService.ensureNotificationChannel(notificationManager);
            }

            // 1.Update hide/show divider line
            PreferenceHelper.updateHideDivLine(this);

            // 2.Register Screen receiver for Lockscreen
            boolean onOffPlayLockscreen = PreferenceHelper.getOnOffPlayLockscreen(this);
            if (onOffPlayLockscreen) {
                LockScreenController.registerScreenReceiver(this);
            }

            // 3.Auto enable classic widget
            WidgetStatePreferenceHelper widgetStatePreference = WidgetStatePreferenceHelper.INSTANCE;
            // The widget scan runs only until markFirstCheckDone is reached, which happens whether
            // or not a widget was found; if an exception is thrown before it, the check repeats on
            // the next start.
            if (widgetStatePreference.isFirstCheck()) {
                BaseMusicWidget baseMusicWidget = MusicUtils.getWidgetInstance(MusicAppWidget.APP_WIDGET_SIZE_4x1_CLASSIC);

                if (baseMusicWidget != null) {
                    // When a classic 4x1 widget is already placed, it is marked enabled and the
                    // widget section of the home tab is hidden.
                    boolean hasWidgets = baseMusicWidget.hasInstances(appContext);
                    if (hasWidgets) {
                        widgetStatePreference.enableWidget(baseMusicWidget.getWidgetName());

                        // Disable Widget section from Main tabs
                        PreferenceHelper.setShowSectionWidgetsTabHome(appContext, false);

                    }
                }

                widgetStatePreference.markFirstCheckDone();
            }

        } catch (Exception e) {
            DebugLog.loge(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Lets any in-process caller make refreshReceiver re-bind the statics and re-run initAds;
     * failures are only logged.
     */
    public static void sendRefreshBroadcast(Context context) {
        try {
            Intent intent = new Intent("ACTION_REFRESH_APPLICATION_INSTANCE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The null check keeps the receiver from being registered twice; it is exported so system
     * media broadcasts can reach it.
     */
    private void registerMediaScannerReceiver() {
        try {
            if (mediaScannerReceiver == null) {
                mediaScannerReceiver = new MediaScannerReceiver();
                IntentFilter filter = createMediaScanFilter();
                ContextCompat.registerReceiver(this, mediaScannerReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }


    /**
     * Paired with unregisterRefreshReceiver, which onTerminate calls.
     */
    private void registerRefreshReceiver() {
        try {
            IntentFilter filterFrequencyChange = new IntentFilter("ACTION_REFRESH_APPLICATION_INSTANCE");
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filterFrequencyChange);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void initUtilityLib() {
        TimeChangeReceiverHelper.INSTANCE.checkAndRegister(this);
    }

    private void initPlaceholder() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Statics are published first so that everything later in onCreate, including the two
        // background threads, can read instance and appContext.
        instance = this;
        appContext = this;

        // Registered early so a refresh broadcast sent during the rest of startup is received.
        registerRefreshReceiver();

        appHelper = new MediaViewModel(BaseApplication.this);

        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);
        // DebugLog.DEBUG must be set before the check below, which installs CrashHandler as the
        // default uncaught handler only when debug logging is off.
        DebugLog.DEBUG = DebugFlags.DEBUG_ENABLED;

        if (!DebugLog.DEBUG) {
            // Setup handler for uncaught exceptions.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        // Config Ads when app start
        AdsRemoteConfig adsRemoteConfig = AdsRemoteConfig.getInstance();
        // fetch is started before initAds, which reads whatever cap and delay values
        // AdsRemoteConfig holds at that moment.
        adsRemoteConfig.fetch(this);
        initAds(this);

        Paper.init(this);

        Utils.init(this); // Init Utilcode library

        // App-module setup and background services run on two separate threads, so onCreate does
        // not wait for them and their order relative to the rest of startup is not fixed.
        new Thread(() -> BaseApplication.initAppModule(this)).start();
        new Thread(this::initBackgroundServices).start();

        registerMediaScannerReceiver();

        // Registers only the media types whose storage permission is already held.
        registerMediaObservers();

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());


        setupRxErrorHandler();

        showRecommendNotification(this);

        // Init Libraries
        initUtilityLib();
        initPlaceholder();
    }

    /**
     * Does nothing when context is null or the recommend-music notification setting is off;
     * otherwise validates the stored notify time before refreshing the schedule.
     */
    public static void showRecommendNotification(Context context) {
        if (context != null && PreferenceHelper.getShowNotificationRecommendMusic(context)) {
            RecommendNotificationHelper.Companion.validateNotifyTime(context);
            RecommendNotificationHelper notificationHelper = new RecommendNotificationHelper(context);
            notificationHelper.refreshSchedule();
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterRefreshReceiver();
    }

    private void unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Because a data scheme is added, Android matches this filter only for intents whose data URI
     * uses the file scheme, and that holds for every action here, including those added after the
     * scheme.
     */
    private static IntentFilter createMediaScanFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");

        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_UNSHARED);
        return filter;
    }


    /**
     * Static so the refresh receiver and other callers can re-apply ad settings; does nothing for
     * a null application. Ads are disabled exactly when AdsUtils.shouldShowAds is false, logging
     * and debug mode follow DebugFlags, and the caps and delays are copied from AdsRemoteConfig on
     * each call.
     */
    public static void initAds(Application app) {
        if (app != null) {
            boolean debugEnabled = DebugFlags.DEBUG_ENABLED;
            AdsConfig.getInstance()
                    .setApplication(app)
                    .setAdsDisabled(!AdsUtils.shouldShowAds(app))
                    .setShowAdLoading(false)
                    .setLogEnabled(debugEnabled)
                    .setDebugMode(debugEnabled)
                    .setCacheAdEnabled(AdsRemoteConfig.getInstance().isCacheAdEnabled())
                    .setAppOpenFreqCapMs(AdsRemoteConfig.getInstance().getAppOpenFreqCapMs())
                    .setAdsFailWaitMs(AdsRemoteConfig.getInstance().getAdsFailWaitMs())
                    .setAdsEnableState(AdsRemoteConfig.getInstance().getAdsEnableState())
                    .setInterFreqCapMs(AdsRemoteConfig.getInstance().getInterFreqCapMs())
                    .setInterOpaFreqCapMs(AdsRemoteConfig.getInstance().getInterOpaFreqCapMs())
                    .setSplashDelayMs(AdsRemoteConfig.getInstance().getSplashDelayMs())
                    .setInterOpaProgressDelayMs(AdsRemoteConfig.getInstance().getInterOpaProgressDelayMs());


            // The test cache-ad flag is set only in debug builds; otherwise AdsConfig keeps
            // whatever value it already has.
            if (debugEnabled) {
                AdsConfig.getInstance().setTestCacheAdEnabled(AdsSettings.isTestCacheAdEnabled(app));
            }
        }
    }

    /**
     * Time of the last activity resume in elapsedRealtime milliseconds; 0 before any activity has
     * resumed.
     */
    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public Handler mainHandler() {
        return mainHandler;
    }

    /**
     * For an activity that starts before the Application object is known to it: takes the
     * application instance behind the context when it is this class.
     */
    public static void init(Context context) {
        // Uses the application context, so passing an Activity or Service still stores the
        // app-wide context; instance stays unchanged when the application is not a
        // BaseApplication.
        Context app = context.getApplicationContext();
        appContext = app;
        if (app instanceof BaseApplication) {
            instance = (BaseApplication) app;
        }
    }

    /**
     * Called by every screen when its window gains or loses focus; the app is active while one of
     * its windows has focus.
     */
    public void setActivityFocus(Activity activity, boolean hasFocus) {
        // Example: when screen A opens screen B, B may gain focus before A reports its loss; A's
        // loss then finds B stored and is ignored, so the app stays active.
        if (hasFocus) {
            focusedActivity = new WeakReference<>(activity);
            appStateHelper.setActive(true);
        } else if (focusedActivity.get() == activity) {
            focusedActivity = new WeakReference<>(null);
            appStateHelper.setActive(false);
        }
    }

    public boolean isAppActive() {
        return appStateHelper.isActive();
    }

    /**
     * Whether one of the app's windows is in front; the main screen clears it when it is destroyed.
     */
    public static class AppStateHelper {
        private boolean active = false;

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * Audio and video observers are registered independently, each only while it is still null and
     * its permission is granted, so a later call registers just the missing one. Both observe
     * descendants of their URI.
     */
    public void registerMediaObservers() {
        try {
            if (audioObserver == null && PermissionHelper.hasStoragePermission()) {
                audioObserver = new MediaStoreObserver(mainHandler, true);
                getContentResolver().registerContentObserver(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver);
            }

            if (videoObserver == null && VideoUtils.INSTANCE.hasStoragePermission(this)) {
                videoObserver = new MediaStoreObserver(mainHandler, false);

                Uri videoUri;
                // From Android 10 (Q) the video URI is built for the external volume through
                // getContentUri; earlier levels use the fixed EXTERNAL_CONTENT_URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    videoUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                getContentResolver().registerContentObserver(
                        videoUri, true, videoObserver);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Content observer for MediaStore
     */
    private class MediaStoreObserver extends ContentObserver implements Runnable {

        private final Handler       handler;
        private final boolean       isAudio;
        /**
         * Wall-clock time of the first change in the current burst; 0 means no burst is pending.
         */
        private       long          changeTimestamp = 0;

        MediaStoreObserver(Handler handler, boolean isAudio) {
            super(handler);
            this.handler = handler;
            this.isAudio = isAudio;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only the first change after a reset records a time, so the later scan covers
            // everything since the burst began.
            if (changeTimestamp == 0) {
                changeTimestamp = System.currentTimeMillis();
            }

            // let's not start a new thread, but delay this by half a second in case
            // there is a change storm. No need to start 10 refreshes, some of which do
            // nothing, in a short time frame
            handler.removeCallbacks(this);
            // Example: changes at 0, 200 and 400 ms each cancel and re-post the run, so a single
            // scan runs near 900 ms with the 0 ms timestamp.
            handler.postDelayed(this, 500);
        }

        @Override
        public void run() {
            // The scan is skipped when the new-media notification setting is off, but the
            // timestamp is still reset so the next burst starts fresh.
            if (PreferenceHelper.getShowNotificationNewMedia(BaseApplication.this)) {
                DebugLog.loge("MediaScannerHelper" + ".scanNewMedia, isAudio = " + isAudio);
                MediaScannerHelper.scanNewMedia(BaseApplication.this, changeTimestamp, isAudio);
            }

            changeTimestamp = 0;
        }
    }

    /**
     * Counts resumed activities; each pause decrements only 300 ms later, so moving between the
     * app's own screens does not count as leaving the app.
     */
    private class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {
        private int startedCount = 0;
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // started holds the count before this resume; only the step from 0 to 1 dispatches
            // foreground, posted to the handler instead of called inline.
            int started = startedCount;
            startedCount = started + 1;
            lastActiveTime = android.os.SystemClock.elapsedRealtime();
            if (started == 0) handler.post(() -> dispatchForeground(activity));
            // Ad screens notify every registered listener on resume and again on stop.
            if (activity instanceof AdActivity) {
                for (AdActivityListener l : adListeners.keySet()) {
                    l.onAdResumed();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Example: A pauses and B resumes at once, so the count goes from 1 to 2 now and back
            // to 1 after 300 ms, and neither foreground nor background fires. If nothing resumes,
            // the delayed decrement takes 1 to 0 and marks the app as background.
            handler.postDelayed(() -> decrementStarted(activity), 300);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity instanceof AdActivity) {
                for (AdActivityListener l : adListeners.keySet()) {
                    l.onAdStopped();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        private void decrementStarted(Activity activity) {
            // Post-decrement: started is the count before decrementing, so a value of 1 means the
            // last resumed activity has just gone.
            int started = startedCount--;
            if (started == 1) {
                handleBackground(activity);
            }
        }

        private void dispatchForeground(Activity activity) {
            handleForeground(activity);
        }

        private void handleBackground(Activity activity) {
            isAppInForeground = false;
        }

        /**
         * Refreshes the MusicObserver if one exists, then refreshes the song list on the player
         * screen or shows the suggestion dialog on the video screen.
         */
        private void handleForeground(Activity activity) {
            isAppInForeground = true;

            if (MusicObserver.getInstance() != null) {
                MusicObserver.getInstance().refresh(false);
            }

            if (activity instanceof ActivityPlayerNew) {
                ((ActivityPlayerNew) activity).refreshSongList();
            } else if (activity instanceof VideoPlayingActivity) {
                ((VideoPlayingActivity) activity).showSuggestFloatingDialog();
            }
        }
    }

    /**
     * Listeners are held weakly; removeAdListener is needed only to stop callbacks before the
     * listener is collected.
     */
    public void addAdListener(AdActivityListener adActivityListener) {
        adListeners.put(adActivityListener, Unit.INSTANCE);
    }

    public void removeAdListener(AdActivityListener adActivityListener) {
        adListeners.remove(adActivityListener);
    }
}
