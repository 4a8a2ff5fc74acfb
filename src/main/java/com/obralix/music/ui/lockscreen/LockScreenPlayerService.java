/*
 * Shows a lock-screen player as a full-screen overlay window above other apps. onCreate inflates
 * the layout, binds its views, checks overlay permission and adds two windows. It then places
 * player content in the music container: a VideoPlayerLockScreen at once when
 * VideoPlayerUtils.canPlayVideo() allows it, otherwise a LockScreenView 250 ms later. A time-tick
 * receiver refreshes the clock and a screen-off receiver stops the service. A completed rightward
 * swipe calls onUnlock, which broadcasts the unlock and stops the service, and onDestroy releases
 * content, receivers and windows.
 */
package com.obralix.music.ui.lockscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.firebase.events.DurationTimer;
import com.obralix.music.firebase.events.screen_event.audio.LockScreenEv;
import com.obralix.music.ui.video.player.VideoPlayerUtils;
import com.obralix.music.utils.AdsUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import analytics.FirebaseEvents;
import app.notification.NotificationBuilders;
import app.ui.lifecycle.BaseLifeCycleView;
import tabs.LocaleHelper;

public class LockScreenPlayerService extends Service implements LockScreenListener {

    /**
     * Static so other components can check whether the overlay is up: it is true from onCreate and
     * false again on unlock and in onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Set by ScreenStateReceiver when it asks for the lock screen, cleared when it is not wanted.
     */
    public static boolean lockScreenRequested = false;
    private Context context;
    private View rootView, overdrawView;
    private WindowManager windowManager;

    private RelativeLayout mainLockScreen;
    private FrameLayout musicContainer, adsContainer;
    private ImageView backgroundBlur;

    private TextView tvSlideToUnlock;
    private TextView tvDate, tvTime, tvTimeUnit;
    private int[] textColors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#a4e8e8e0"), Color.parseColor("#7d7d7d")};

    private SwipeLayout swipeLayout;
    private TimeTickReceiver timeTickReceiver;
    /**
     * Posts on the thread that created the service; onDestroy clears it so a delayed content add
     * cannot run after teardown.
     */
    private final Handler addViewHandler = new Handler();

    // Tự finish service khi màn hình bị tắt
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            stopSelf();
        }
    };

    private void setupServiceUtils() {
        AdsUtils.shouldShowAds(this);
    }

    private static void onContainerClicked(View view) {
        //Nothing
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven by start commands.
        return null;
    }

    private BaseLifeCycleView lockScreenContent;
    private final DurationTimer screenTracker = new DurationTimer("lock_screen");

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the app's locale makes getString calls, such as the
        // notification texts, use the chosen language.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    /**
     * From Android 6 the overlay permission must be granted before windows can be added, while
     * older versions grant it at install. A false result means either no permission or a failed
     * window add.
     */
    private boolean checkPermissionAndShow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (RuntimePermissions.checkOverlayPermission(context)) {
                return showOverlayViews();
            }
            return false;
        } else {
            return showOverlayViews();
        }
    }

    /**
     * Tạo Notification Channel nếu chưa có
     */
    public static void ensureNotificationChannel(NotificationManager manager) {
        // getSystemService may return null, so a null manager is simply ignored.
        if (manager == null) return;
        // This id must match the channel id used in showForegroundNotification.
        String id = "music_lock_screen";
        String name = "Lock Screen Player";
        //Notification channel
        NotificationChannel notificationChannel = manager.getNotificationChannel(id);
        // The channel is created only when absent, so later calls leave an existing channel and
        // the user's changes to it untouched.
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(name);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    private void bindViews() {
        musicContainer = rootView.findViewById(R.id.fr_music_lock_screen);
        adsContainer = rootView.findViewById(R.id.fr_ads_lock_screen);
        mainLockScreen = rootView.findViewById(R.id.rl_main_lock_screen);
        swipeLayout = rootView.findViewById(R.id.view_swipe_lock_screen);
        backgroundBlur = rootView.findViewById(R.id.iv_background_blur_lock_screen);
        tvSlideToUnlock = rootView.findViewById(R.id.tv_slide_right_to_unlock);
        tvTime = rootView.findViewById(R.id.tv_time);
        tvTimeUnit = rootView.findViewById(R.id.tv_time_unit);
        tvDate = rootView.findViewById(R.id.tv_date);

        // Both calls use the fields assigned above, so they must follow the lookups.
        setupSwipeLayout();
        updateTime();
        // Attaching even an empty listener makes the container clickable, so taps on it are
        // consumed there and do not reach the views behind it.
        musicContainer.setOnClickListener(lockScreenContainer -> onContainerClicked(lockScreenContainer));
    }

    private void addLockScreenView() {
        lockScreenContent = new LockScreenView(context, this);
        musicContainer.addView(lockScreenContent);
        setupServiceUtils();
    }

    private void setupSwipeLayout() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Only the left edge is draggable and the other directions are turned off, so the bottom
        // view is revealed only by sliding right.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.iv_bottom_swipe_layout));
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fades the lock screen as it slides: an offset of 100 px gives alpha 0.8, 250 px
                // gives 0.5, and 500 px makes it fully transparent.
                if (leftOffset > 0) {
                    mainLockScreen.setAlpha((500 - leftOffset) / 500f);
                }
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float velocityX, float velocityY) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe counts as unlocking.
                onUnlock();
                FirebaseEvents.logClickEvent(LockScreenEv.CLOSE_LOCK_SCREEN);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // A swipe released before it opens springs back, so full opacity is restored.
                mainLockScreen.setAlpha(1f);
            }
        });
    }

    /**
     * Tạo notification foreground cho Android 8+
     */
    private void showForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        ensureNotificationChannel(notificationManager);
        String channelId = "music_lock_screen";
        Notification.Builder builder = NotificationBuilders.newBuilder(this, channelId);
        builder.setOngoing(true)
                .setContentTitle(getString(R.string.str_app_name))
                .setContentText(getString(R.string.str_create_own_slide_lock))
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setTicker(channelId);
        try {
            // A failure to enter the foreground is only printed, and the service keeps running as
            // a plain started service.
            startForeground(1111, builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUnlock() {
        // Announces the unlock to any receiver of this action, with state 0 in the extra.
        Intent intent = new Intent("com.toh.mp3.music.player.LOCK_SCREEN_ACTION");
        intent.putExtra("com.toh.mp3.music.player.LOCK_SCREEN_EXTRA_STATE", 0);
        sendBroadcast(intent);

        // Cleared here as well, so the flag is false at once rather than only when onDestroy runs.
        isRunning = false;
        DebugLog.loge("onUnlock");

        stopSelf();
    }

    public boolean showOverlayViews() {
        DebugLog.loge("displayOverdraw");
        try {
            // From Android 8 app overlays must use TYPE_APPLICATION_OVERLAY, while older versions
            // use the system window types.
            int overdrawLayoutParamType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

            // The first window has zero size and is neither focusable nor touch modal, so touches
            // outside it go on to the windows below.
            WindowManager.LayoutParams _layoutParams = new WindowManager.LayoutParams(
                    0, 0,
                    overdrawLayoutParamType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(overdrawView, _layoutParams);

            int rootLayoutParamType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // The second window fills the screen, and with flags 0 it can take focus and receives
            // the touches on it.
            WindowManager.LayoutParams _layoutRoot = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    rootLayoutParamType,
                    0,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(rootView, _layoutRoot);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            stopSelf();
            return false;
        }
        return true;
    }

    // Cập nhật đồng hồ
    public void updateTime() {
        // Guards calls made before bindViews has assigned the views.
        if (tvDate == null) return;

        String timeSimplePattern = "HH:mm";
        // Formats the current time with the system time format. A 12-hour result such as 9:05 PM
        // has a space before the marker while 21:05 has none, and that space selects the 12-hour
        // branch.
        boolean isOldNotation = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim().contains(" ");
        if (isOldNotation) {
            // The assignment switches the pattern to 12-hour hh:mm, and the separate unit view
            // shows the AM/PM marker from pattern a.
            tvTime.setText(UtilsLib.getDateTime(System.currentTimeMillis(), (timeSimplePattern = "hh:mm")));
            tvTimeUnit.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            tvTimeUnit.setVisibility(View.VISIBLE);
        } else {
            tvTime.setText(UtilsLib.getDateTime(System.currentTimeMillis(), timeSimplePattern));
            tvTimeUnit.setVisibility(View.GONE);
        }

        // Full weekday name, full month name and two-digit day of month.
        String datePattern = "EEEE, MMMM dd";
        tvDate.setText(UtilsLib.getDateTime(System.currentTimeMillis(), datePattern));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started here and reported in onDestroy, so the measurement covers the service's whole
        // life.
        screenTracker.start();
        LocaleHelper.applyLocale(this);

        // A task that ScreenStateReceiver queued on the main handler is cancelled and forgotten,
        // because the service is now being created.
        if (BaseApplication.getInstance() != null && ScreenStateReceiver.pendingTask != null) {
            // Hủy tác vụ đang chờ nếu đã có
            BaseApplication.getInstance().mainHandler().removeCallbacks(ScreenStateReceiver.pendingTask);
            ScreenStateReceiver.pendingTask = null;
        }

        this.context = this;
        isRunning = true;
        // All views exist before the permission check, because bindViews and showOverlayViews need
        // them.
        overdrawView = new View(context);
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_lock_screen, null);
        bindViews();

        // On this early return neither receiver is registered and no content is added; onDestroy
        // copes with that through its null check and try blocks.
        if (!checkPermissionAndShow()) {
            DebugLog.loge("\n----\nSTOP WHEN FALSE CHECK PERMISSION\n-----");
            stopSelf();
            return;
        }

        // Lays the content out under the system bars and hides the navigation bar in sticky
        // immersive mode.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Video content is added at once, while the other view is added 250 ms later through
        // addViewHandler, so onDestroy can still cancel that delay.
        if (VideoPlayerUtils.canPlayVideo()) {
            lockScreenContent = new VideoPlayerLockScreen(context, this);
            musicContainer.addView(lockScreenContent);
            setupServiceUtils();
        } else {
            //delay add lockscreen view
            addViewHandler.postDelayed(this::addLockScreenView, 250);
        }

        timeTickReceiver = new TimeTickReceiver();
        // ACTION_TIME_TICK reaches only receivers registered at runtime and arrives once a minute.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        screenTracker.stopAndReport();

        DebugLog.loge("Lock screen service destroy");
        // Drops a pending addLockScreenView so that no view is attached after teardown.
        addViewHandler.removeCallbacksAndMessages(null);

        if (lockScreenContent != null) {
            lockScreenContent.onDestroy();
            lockScreenContent = null;
        }

        if (timeTickReceiver != null) context.unregisterReceiver(timeTickReceiver);

        // Kept in a try because onCreate may have returned before registering this receiver, and
        // unregistering an unknown receiver throws.
        try {
            context.unregisterReceiver(screenOffReceiver);
        } catch (Exception ignored) {
        }

        try {
            // removeView throws for a view that was never added, for example after the permission
            // check failed, and that exception is ignored.
            if (rootView != null && windowManager != null) windowManager.removeView(rootView);
            if (overdrawView != null && windowManager != null) {
                windowManager.removeView(overdrawView);
                overdrawView = null;
            }
        } catch (Exception ignored) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every start command on Android 8 and later, so each start re-enters the
            // foreground with the same notification id.
            showForegroundNotification();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the clock on each minute tick.
            updateTime();
        }
    }
}
