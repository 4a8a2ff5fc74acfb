/*
 * Shared base for the app's screens: it applies the saved locale, the current theme, a slide-in
 * transition and fullscreen mode when created, then keeps the system bars hidden by re-hiding them
 * whenever they reappear. Each lifecycle callback is forwarded to views registered through a
 * lazily created dispatcher, and the screen-time timer runs from onResume to onStop. One message
 * dialog, one loading dialog and one notification-permission dialog are kept per activity and torn
 * down in onDestroy. onActivityResult finishes storage-folder, MediaStore rename and delete flows
 * using static pending fields, which the caller must fill before launching those requests.
 */
package com.obralix.music.ui.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsConfig;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.videos.Video;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.DurationTimer;
import com.obralix.music.helper.ActionPrepare;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.video.VideoService;
import com.obralix.music.ui.base.subview.LifeCycle;
import com.obralix.music.ui.editor.ActivityEditAudio;
import com.obralix.music.ui.equalizer.ActivityEqualizer;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.ui.theme.ThemeCustom;
import com.obralix.music.ui.theme.ThemeItem;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.NotificationPermissionHelper;
import com.obralix.music.utils.file.FileUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.yalantis.ucrop.UCrop;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.FirebaseEvents;

import app.di.AppModule;
import app.dialog.DialogUtils;
import app.events.EventEnvelope;
import app.media.IntervalPreferences;
import app.ui.lifecycle.BaseLifeCycleView;
import app.ui.lifecycle.LifeCycleDispatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.util.lib.billing.BillingListener2;
import com.util.lib.billing.PremiumManager;

import tabs.LocaleHelper;

/**
 * Registered as a premium-state observer from onCreate to onDestroy, so purchase changes reach
 * onPurchaseStateChanged only while the activity exists.
 */
public abstract class BaseActivity extends AbsBaseActivity implements AdsVisibilityListener, BillingListener2 {

    /**
     * Results for REQUEST_RENAME and REQUEST_DELETE return early from onActivityResult and never
     * reach super, while REQUEST_CHOOSE_FOLDER and other codes fall through to it.
     */
    public static final int REQUEST_CHOOSE_FOLDER = 1006, REQUEST_RENAME = 2233, REQUEST_DELETE = 2255;
    /**
     * These static fields carry state across the round trip to a system request and are shared by
     * every activity of this base: the rename result reads pendingFileUri, pendingFileName and
     * currentSong, and the delete result reads pendingSongs.
     */
    public static Uri pendingFileUri;
    public static String pendingFileName;
    public static Song currentSong;
    public static List<Song> pendingSongs;

    /**
     * Ad layout views bound by ButterKnife; onConfigurationChanged checks only llAdsRoot for null,
     * so a layout with that root must also contain the other two.
     */
    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;
    /**
     * Holds the background delete subscription so that onDestroy can dispose it and no toast or
     * event is delivered to a destroyed activity.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * True only between onResume and onPause; onPurchaseStateChanged reads it to decide whether to
     * rerun onUiResumed.
     */
    protected boolean resumed = false;
    protected int statusFlags = 0;
    /**
     * Set through setActionPrepare before the folder picker is launched; a granted folder result
     * runs it, and a refused one inspects its action and first argument to choose a failure toast.
     */
    private ActionPrepare pendingActionPrepare;

    /**
     * At most one instance of each dialog is kept; each is dismissed and then nulled in onDestroy
     * so the activity window is no longer referenced.
     */
    private MaterialDialog messageDialog;
    private MaterialDialog loadingDialog;
    private MaterialDialog permissionDialog;

    // life-cycle
    private boolean started;
    /**
     * Created lazily by addLifeCycleListener; until then dispatchLifeCycle does nothing.
     */
    private LifeCycleDispatcher lifeCycleDispatcher;

    // analytics
    private DurationTimer analyticsTracker;

    /**
     * Local broadcast receiver that shows a toast from a string resource id; it is registered only
     * between onResume and onPause, and the foreground check also drops any broadcast delivered
     * after onPause has begun.
     */
    private BroadcastReceiver toastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if ("com.toh.mp3.music.player.SHOW_TOAST".equals(intent.getAction())) {
                if (!foreground)
                    return;
                // A missing extra defaults to 0, which the check below treats as no message, so no
                // toast is shown.
                int resId = intent.getIntExtra("BROADCAST_PARAM_RSID", 0);
                String fbEvt = intent.getStringExtra("BROADCAST_PARAM_FBEVT");
                if (resId != 0)
                    MusicUtils.showToastRes(BaseActivity.this, resId, fbEvt);
            }
        }
    };
    /**
     * Mirrors resumed but is set before the receiver is registered and cleared before it is
     * unregistered, which keeps the receiver's own check consistent.
     */
    protected boolean foreground = false;

    /**
     * Wraps the base context so resources resolved by this activity use the locale chosen in the
     * app rather than the system locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the locale again to the activity itself and stores the localized context in the
        // helper for code that has no activity reference.
        LocaleHelper.applyLocale(this);
        LocaleHelper.setLocalizedContext(LocaleHelper.applyLocale(this));

        // Overrides the enter animation of the start that just happened: the new screen slides in
        // from the right while the previous one fades out.
        applySlideTransition();
        // Fills the application context only once, for the first activity that is created.
        if (BaseApplication.appContext == null)
            BaseApplication.appContext = getApplicationContext();
        fullscreenActivity();
        // setTheme affects only views inflated after it, so a subclass must set its content view
        // after this super call for the style to apply.
        applyTheme();

        PremiumManager.Companion.getInstance(this).addObserver(this);

    }

    /**
     * Dialogs are dismissed first, then registered views get ON_DESTROY, then result listeners are
     * released and removed, subscriptions disposed and the premium observer removed;
     * super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        hideLoadingProgress();
        dismissMessageDialog();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        messageDialog = null;
        loadingDialog = null;
        permissionDialog = null;

        dispatchLifeCycle(LifeCycle.ON_DESTROY);

        // onDestroy for ActivityResultListener
        for (ActivityResultListener l : getActivityResultListeners()) {
            if (l != null)
                l.release();
        }

        compositeDisposable.clear();

        getActivityResultListeners().clear();

        PremiumManager.Companion.getInstance(this).removeObserver(this);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ON_START is dispatched before started is set, so a listener that calls isStarted during
        // this dispatch still sees false.
        dispatchLifeCycle(LifeCycle.ON_START);
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fullscreen is reapplied on every resume because dialogs or other screens may have shown
        // the system bars while this activity was in the background.
        fullscreenActivity();

        // The timer started here is stopped and reported in onStop, not in onPause, so the
        // measured time includes a paused but still visible screen.
        if (isAnalyticsEnabled()) {
            DurationTimer tracker = getAnalyticsTracker();
            if (tracker != null)
                tracker.start();
        }
        // The onUiResumed hook runs before registered views receive ON_RESUME.
        onUiResumed();
        dispatchLifeCycle(LifeCycle.ON_RESUME);
        foreground = true;
        try {
            // Registration errors are ignored; the matching unregister in onPause also swallows
            // errors, so an unbalanced pair does not crash.
            LocalBroadcastManager.getInstance(this).registerReceiver(toastReceiver,
                    new IntentFilter("com.toh.mp3.music.player.SHOW_TOAST"));
        } catch (Exception e) {
            // ignore
        }
        // Common stuffs be used in resume-state (app in foreground)
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ON_PAUSE is dispatched before foreground is cleared and the receiver removed.
        dispatchLifeCycle(LifeCycle.ON_PAUSE);
        foreground = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(toastReceiver);
        } catch (Exception e) {
            // ignore
        }
        // Common stuffs cannot be used in resume-state (app out of foreground)
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops and reports the screen timer before registered views receive ON_STOP.
        pauseTracking();
        dispatchLifeCycle(LifeCycle.ON_STOP);
        started = false;
    }

    /**
     * Colors are resource ids: equal ids give a solid resource background, while different ids
     * give a gradient, so (theme_0_left, theme_0_right) yields a gradient from left to right. The
     * defaultColor argument is not read here.
     */
    protected void applyThemeBackground(View rootView, int leftColor, int rightColor, int defaultColor) {
        if (rootView == null)
            return;
        if (leftColor == rightColor) {
            rootView.setBackgroundResource(leftColor);
        } else {
            rootView.setBackground(MusicUtils.createGradientBackground(this, leftColor, rightColor));
        }
    }

    /**
     * Does nothing while this dialog is already showing, so repeated requests do not stack
     * dialogs. The dialog cannot be dismissed by back or an outside tap, so one of its two buttons
     * must be pressed.
     */
    public void showNotificationPermissionDialog(MaterialDialog.SingleButtonCallback cancelCallback, MaterialDialog.SingleButtonCallback allowCallback, ActivityResultLauncher<Intent> activityResultLauncher) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = DialogUtils.createDialogBuilder(this)
                .cancelable(false)
                .title(R.string.lbl_notification_permission)
                .content(R.string.msg_request_notification_permission)
                .negativeText(R.string.action_cancel)
                .onNegative((dialog, which) -> notifyCallback(cancelCallback, dialog, which))
                .positiveText(R.string.action_allow)
                .onPositive((dialog, which) -> handlePermissionAllow(allowCallback, activityResultLauncher, dialog, which))
                .build();
        // A failure to show the dialog is ignored; permissionDialog still holds the built instance
        // and stays non-null.
        try {
            permissionDialog.show();
        } catch (Exception e) {
            //ignore
        }

    }

    /**
     * The caller's callback runs before the permission request, so it can record the choice first;
     * the request itself goes through the launcher the caller passed in.
     */
    private void handlePermissionAllow(MaterialDialog.SingleButtonCallback callback, ActivityResultLauncher activityResultLauncher, MaterialDialog dialog, DialogAction which) {
        if (callback != null) {
            callback.onClick(dialog, which);
        }
        openNotificationSettings(activityResultLauncher);
    }

    private void openNotificationSettings(ActivityResultLauncher<Intent> activityResultLauncher) {
        NotificationPermissionHelper.requestNotificationPermission(this, activityResultLauncher);
    }

    /**
     * Static null-safe relay used by the Cancel button; a null callback simply closes the dialog.
     */
    private static void notifyCallback(MaterialDialog.SingleButtonCallback callback, MaterialDialog dialog, DialogAction which) {
        if (callback != null) {
            callback.onClick(dialog, which);
        }
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void onExtraSetup() {

    }

    /**
     * Applies the slide-in transition to the activity
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applySlideTransition() {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    protected void applyTheme() {
        // The style comes from the theme controller's current style, so switching themes takes
        // effect for activities created afterwards.
        setTheme(ThemeControl.getInstance().getCurrentStyle().styleRes);
    }

    protected void enableHomeAsUp() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Created on first use with getScreenName(), which is null unless a subclass overrides it; the
     * same timer is then reused for every resume and stop.
     */
    protected DurationTimer getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new DurationTimer(getScreenName());
        }
        return analyticsTracker;
    }


    /**
     * Always true here; a subclass that returns false turns off both starting and reporting the
     * timer.
     */
    protected boolean isAnalyticsEnabled() {
        return true;
    }

    /**
     * Gets the name of the current screen. The default behavior returns {@code null}.
     * Sub-classes should override this method if they want to enable analytics
     * tracking on individual screens.
     *
     * @return The name of the current screen.
     */
    protected String getScreenName() {
        return null;
    }

    /**
     * Stops the screen timer and reports it.
     */
    public void pauseTracking() {
        if (isAnalyticsEnabled()) {
            DurationTimer tracker = getAnalyticsTracker();
            if (tracker != null)
                tracker.stopAndReport();
        }
    }

    public void showMessage(int idTitle, int contentMsg) {
        showMessageDialog(getString(idTitle), getString(contentMsg));
    }

    /**
     * An empty title means no title is set on a new dialog, and an open dialog keeps its current
     * title.
     */
    public void showMessage(String contentMsg) {
        showMessageDialog("", contentMsg);
    }

    /**
     * Blank or null messages are ignored. If a message dialog is already showing, its text is
     * replaced in place instead of opening a second one; a non-empty title replaces the old title,
     * but an empty title leaves it, so showing "A"/"x" then ""/"y" displays title "A" with "y".
     */
    public void showMessageDialog(String title, String msg) {
        if (msg == null || msg.trim().isEmpty())
            return;
        if (messageDialog != null && messageDialog.isShowing()) {
            if (!TextUtils.isEmpty(title)) {
                messageDialog.setTitle(title);
            }
            messageDialog.setContent(msg);
        } else {
            try {
                // Tapping outside dismisses the dialog; only the Close button triggers
                // onAlertClosed and its analytics event.
                messageDialog = DialogUtils.createDialogBuilder(this).canceledOnTouchOutside(true)
                        .positiveText(getString(R.string.str_text_close))
                        .onPositive(this::onAlertClosed).build();
                if (!TextUtils.isEmpty(title)) {
                    messageDialog.setTitle(title);
                }
                messageDialog.setContent(msg);
                messageDialog.show();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    private void onAlertClosed(MaterialDialog dialog, DialogAction which) {
        // Logged with getScreenName(), so it carries a null screen name unless the subclass
        // overrides it.
        FirebaseEvents.logPopupEvent(getScreenName(), "close", "alert");
    }

    /**
     * Must be called before launching REQUEST_CHOOSE_FOLDER, because the folder result handler
     * reads this value to continue or report the pending action.
     */
    public void setActionPrepare(ActionPrepare actionPrepare) {
        this.pendingActionPrepare = actionPrepare;
    }

    public Context getContextRef() {
        return this;
    }

    /**
     * Show loading dialog.
     */
    @Override
    public void showLoadingProgress() {
        hideLoadingProgress();
        try {
            loadingDialog = DialogUtils.createDialogBuilder(this)
                    .content(R.string.str_lbl_please_wait)
                    .progress(true, 0)
                    .widgetColor(ContextCompat.getColor(this, MusicUtils.getThemeResId(this, R.attr.home_accent_color)))
                    .show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same as showLoadingProgress but lets the caller choose whether back can dismiss the spinner.
     */
    public void showLoadingDialog(boolean cancelable) {
        hideLoadingProgress();
        try {
            loadingDialog = DialogUtils.createDialogBuilder(this)
                    .content(R.string.str_lbl_please_wait)
                    .cancelable(cancelable)
                    .progress(true, 0)
                    .widgetColor(ContextCompat.getColor(this, MusicUtils.getThemeResId(this, R.attr.home_accent_color)))
                    .show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Show progress dialog with custom content
     *
     * @param content
     */
    public void showProgressDialog(String content) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setContent(content);
        } else {
            try {
                loadingDialog = DialogUtils.createDialogBuilder(this)
                        .content(content)
                        .progress(true, 0)
                        .widgetColor(ContextCompat.getColor(this, MusicUtils.getThemeResId(this, R.attr.home_accent_color)))
                        .show();
                loadingDialog.getContentView().setMaxLines(2);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void hideLoadingProgress() {
        // The field keeps the dismissed dialog, so isLoadingShowing depends on isShowing and not
        // on a null check.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onSystemUiChanged() {

    }

    /**
     * On a touch-down outside the focused text field, the field loses focus and the keyboard is
     * hidden. The check compares the raw touch position with the field's global visible rectangle.
     * The event is still passed on, so the touched view handles it as usual. Any exception makes
     * the event count as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        v.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public void onUiResumed() {

    }

    /**
     * True between onStart and onStop.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * True while the activity can still show UI, i.e. it is neither finishing nor destroyed.
     */
    public boolean isReady() {
        return !isFinishedOrDestroyed();
    }

    /**
     * Hides the system bars, or shows them again (e.g. while a picker or the keyboard is used).
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            fullscreenActivity();
        } else {
            getUiHandler().removeCallbacks(fullscreenRunnable);
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), null);
            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * Called by a BaseFragment of this activity when it is destroyed; subclasses restore their own
     * UI here.
     */
    public void onFragmentDestroyed() {
    }

    /**
     * Called when a runtime permission request returns; the system dialog may have brought the
     * system bars back, so fullscreen is applied again.
     */
    public void onPermissionResultReceived() {
        fullscreenActivity();
    }

    /**
     * Asks the premium manager at each call instead of caching, so it reflects purchase changes at
     * once.
     */
    protected boolean isPremiumUser() {
        return PremiumManager.Companion.getInstance(this).isPremium();
    }

    protected boolean isFinishedOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Every registered result listener sees every result first, whatever the request code, before
     * the built-in request codes below are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch to ActivityResultListeners
        for (ActivityResultListener l : getActivityResultListeners()) {
            if (l != null)
                l.handleActivityResult(requestCode, resultCode, data);
        }

        // A granted folder tree gets a persistable read/write grant so access survives restarts;
        // only a root tree URI is also saved in preferences, and either way the pending action is
        // then run.
        if (requestCode == REQUEST_CHOOSE_FOLDER) {
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                DebugLog.loge("Handle treeUri : " + treeUri.toString());
                if (FileUtils.isRootTreeUri(treeUri.toString())) {
                    getContextRef().grantUriPermission(getContextRef().getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContextRef().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    SharedPreference.setString(getContextRef(), "com.toh.mp3.music.playerTREE_URI", treeUri.toString());
                    if (pendingActionPrepare != null) {
                        pendingActionPrepare.execute(this);
                    }
                } else {
                    getContextRef().grantUriPermission(getContextRef().getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContextRef().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (pendingActionPrepare != null) {
                        pendingActionPrepare.execute(this);
                    }
                }
            } else {
                // A cancelled picker turns the pending action into a failure toast chosen by the
                // action type and the class of its first argument; the action is not run.
                if (pendingActionPrepare != null) {
                    Object objAction = pendingActionPrepare.args[0];
                    switch (pendingActionPrepare.action) {
                        case DELETE:
                            if (objAction instanceof Song) {
                                MusicUtils.showToastRes(this, R.string.str_msg_delete_song_failed, "de_songnot");
                            } else if (objAction instanceof Song) {
                                MusicUtils.showToastRes(this, R.string.str_msg_delete_song_failed, "de_songnot2");
                            } else if (objAction instanceof Album) {
                                MusicUtils.showToastRes(this, R.string.str_msg_delete_album_failed, "de_abnot");
                            } else if (objAction instanceof Artist) {
                                MusicUtils.showToastRes(this, R.string.str_msg_delete_artist_failed, "de_arnot");
                            } else if (objAction instanceof Playlist) {
                                MusicUtils.showToastRes(this, R.string.str_msg_delete_playlist_failed, "de_plnot");
                            } else if (objAction instanceof Folder) {
                                MusicUtils.showToastRes(this, R.string.str_msg_delete_folder_failed, "de_fdnot");
                            } else if (objAction instanceof Video) {
                                MusicUtils.showToastRes(this, R.string.str_msg_delete_video_failed, "de_songnot");
                            }
                            break;
                        // Tag edits show one failure message whatever the argument type.
                        case EDITAG:
                            MusicUtils.showToastRes(this, R.string.str_edit_tag_fail, "edit_tagnot");
                            break;
                        case RENAME:
                            if (objAction instanceof Song) {
                                MusicUtils.showToastRes(this, R.string.str_msg_rename_song_failed, "rn_songnot");
                            } else if (objAction instanceof Album) {
                                MusicUtils.showToastRes(this, R.string.str_msg_rename_album_failure, "rn_abnot");
                            } else if (objAction instanceof Artist) {
                                MusicUtils.showToastRes(this, R.string.str_msg_rename_artist_failure, "rn_arnot");
                            } else if (objAction instanceof Playlist) {
                                MusicUtils.showToastRes(this, R.string.str_msg_rename_playlist_failure, "rn_plnot");
                            } else if (objAction instanceof Folder) {
                                MusicUtils.showToastRes(this, R.string.str_msg_rename_folder_failure, "rn_fdnot");
                            }
                            break;
                    }
                }
            }
        }

        // The new display name is written to MediaStore for pendingFileUri. Only when a row is
        // updated is the song's path rebuilt from its directory and the new name:
        // "/sdcard/Music/a.mp3" with "b.mp3" becomes "/sdcard/Music/b.mp3". The song is then saved
        // in the app database and refreshed in the playback queue. A path without "/" makes
        // substring throw, and the catch shows the failure toast.
        if (requestCode == REQUEST_RENAME) {
            if (resultCode == RESULT_OK) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, pendingFileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                try {
                    int status = getContentResolver().update(pendingFileUri, values, null, null);
                    if (status > 0) {
                        String newUrl = currentSong.getData().substring(0, currentSong.getData().lastIndexOf("/")) + File.separator + pendingFileName;
                        currentSong.setNameFile(pendingFileName);
                        currentSong.setData(newUrl);
                        AppModule.getInstance().getDaoHelper().updateSong(currentSong);
                        List<Song> songs = new ArrayList<>();
                        songs.add(currentSong);
                        MusicPlayer.updateSongsInQueue(songs);
                        MusicUtils.showToastRes(this, R.string.str_rename_file_ok, "edit_filesuc2");
                    } else {
                        MusicUtils.showToastRes(this, R.string.str_lbl_rename_file_failed, "edit_filefail4");
                    }
                } catch (Exception ex) {
                    MusicUtils.showToastRes(this, R.string.str_lbl_rename_file_failed, "edit_filefail5");
                }
            } else {
                MusicUtils.showToastRes(this, R.string.str_message_permission_denied, "edit_filefail3");
            }
            // Returns so that super does not also handle a result this method has already
            // consumed.
            return;
        }

        if (requestCode == REQUEST_DELETE) {
            if (resultCode == RESULT_OK) {
                // With no pending songs the result is dropped silently, with no toast.
                if (pendingSongs == null)
                    return;

                // A copy is passed so that later reassignment or changes to the shared static list
                // do not affect the background deletion.
                deleteSongsAsync(new ArrayList<>(pendingSongs));
            } else {
                MusicUtils.showToastRes(this, R.string.str_message_permission_denied, "del_filefail3");
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes this and all other activities
     */
    private void exitApp() {
        // Finishes this activity first, then every other activity tracked by the utility library.
        finish();
        ActivityUtils.finishAllActivities();
    }

    /**
     * Dispatch lifecycle of activity to its children
     *
     * @param lifeCycle
     */
    private void dispatchLifeCycle(LifeCycle lifeCycle) {
        if (lifeCycleDispatcher != null)
            lifeCycleDispatcher.dispatch(lifeCycle);
    }

    /**
     * Updates the playback queue for the given songs, then removes them from the app database
     * only. It always returns true so the Single emits a value.
     */
    private static Boolean deleteSongsInDb(List<Song> songs) {
        MusicPlayer.updateQueue(songs);
        AppModule.getInstance().getDaoHelper().deleteSongsJustInDBApp(songs);
        return true;
    }

    /**
     * The database work runs on the io scheduler and the toast and event on the main thread; the
     * toast shows the number of songs, for example the label followed by " 3" for three songs. The
     * list-changed event lets screens reload their song lists.
     */
    private void deleteSongsAsync(List<Song> songs) {
        Single.fromCallable(() -> deleteSongsInDb(songs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        String message = getString(R.string.str_delper_result_tx) + " " + songs.size();
                        MusicUtils.showToastWithAnalytics(BaseActivity.this, message, "DelFromTrashEx5");
                        EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Runs when the window insets change; if the system bars are visible again, for example after
     * a swipe, a re-hide is scheduled. The insets are returned unchanged, so layout is not
     * affected.
     */
    private final OnApplyWindowInsetsListener insetsListener = new OnApplyWindowInsetsListener() {
        @Override
        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            if (insets.isVisible(WindowInsetsCompat.Type.systemBars())) {
                // System bars became visible again, so go back to fullscreen
                scheduleFullscreen();
            }
            return insets;
        }
    };
    /**
     * A single Runnable instance is kept so removeCallbacks can find and cancel a re-hide that is
     * already queued.
     */
    private final Runnable fullscreenRunnable = this::fullscreenActivity;

    /**
     * Hides the system bars; they show transiently on swipe
     */
    public void fullscreenActivity() {
        try {
            WindowInsetsControllerCompat mWindowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            mWindowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            mWindowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), insetsListener);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Re-applies fullscreen shortly after the system bars become visible
     */
    public void scheduleFullscreen() {
        // Cancelling before posting debounces the re-hide: several inset changes within 150 ms
        // lead to a single fullscreenActivity call.
        getUiHandler().removeCallbacks(fullscreenRunnable);
        getUiHandler().postDelayed(fullscreenRunnable, 150);
    }

    protected void transparentStatusBar(View appBar) {
        // Only the first call per activity sets up the window; later calls only adjust the app
        // bar's minimum height through paddingStatusBar.
        if (statusBarPadded) {
            paddingStatusBar(appBar);
            return;
        }

        statusBarPadded = true;

        int statusBarHeight = DeviceUtils.getStatusBarHeight(this);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // With a known status bar height the bar is made transparent, the layout is drawn behind
        // it, and the app bar is padded down by that height. Otherwise the bar gets the accent
        // color and no padding is added.
        if (statusBarHeight > 0) {
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            appBar.setPadding(0, statusBarHeight, 0, 0);
        } else {
            int defaultStatusBarColor = ThemeControl.getColor(this, R.color.colorAccent);
            window.setStatusBarColor(defaultStatusBarColor);
        }
    }

    private boolean statusBarPadded = false;

    /**
     * Sets the app bar's minimum height, not its padding, to the status bar height, and only when
     * the decor view is laid out fullscreen or stable; a height of 0 leaves the bar unchanged.
     */
    public void paddingStatusBar(View appBar) {
        if (appBar == null)
            return;
        int statusBarHeight = DeviceUtils.getStatusBarHeight(this);
        final int SYSTEM_UI_FLAGS = getWindow().getDecorView().getSystemUiVisibility();
        if (statusBarHeight > 0 && (SYSTEM_UI_FLAGS & (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)) != 0) {
            appBar.setMinimumHeight(statusBarHeight);
        }
    }

    /**
     * Registered objects receive every activity result through handleActivityResult and are
     * released in onDestroy before the list is cleared.
     */
    public interface ActivityResultListener {
        void handleActivityResult(int requestCode, int resultCode, Intent data);

        void release();
    }

    /**
     * Creates the dispatcher on first use so later lifecycle callbacks reach the registered view.
     */
    public void addLifeCycleListener(BaseLifeCycleView baseLifeCycleView) {
        if (lifeCycleDispatcher == null) {
            lifeCycleDispatcher = new LifeCycleDispatcher();
        }
        lifeCycleDispatcher.register(baseLifeCycleView);
    }

    public void removeLifeCycleListener(BaseLifeCycleView baseLifeCycleView) {
        if (lifeCycleDispatcher == null) {
            lifeCycleDispatcher = new LifeCycleDispatcher();
        }
        lifeCycleDispatcher.unregister(baseLifeCycleView);
    }

    /**
     * When the quit preference is on, the music service is released only if no audio is playing
     * and the video service is stopped only if no video is playing. The exit itself is posted 250
     * ms later on the UI handler.
     */
    public void stopMediaAndExit() {
        if (IntervalPreferences.getInstance(this).isClearNotificationWhenQuit()) {
            if (!MusicPlayer.isPlayingAudio()) {
                MusicPlayer.releaseService();
            }
            if (VideoPlayerManager.Companion.getInstance().isNotPlaying()) {
                stopService(new Intent(getApplicationContext(), VideoService.class));
            }
        }
        getUiHandler().postDelayed(() -> exitApp(), 250);
    }

    /**
     * The locale is reapplied after the configuration change. In landscape the ad message and ad
     * area sit side by side with weights 1 and 2 over a zero width, so a 900 px row gives about
     * 300 px and 600 px. In portrait they stack at full width with their weights reset to 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
        if (llAdsRoot != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1.0f;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2.0f;
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height =  ViewGroup.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to each BaseFragment in this activity's fragment manager, so
        // fragments handle permissions requested through the activity.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!UtilsLib.isEmptyList(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    baseFragment.onPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onPurchaseStateChanged(boolean isShow) {
        // The flag is stored in the ads config first so anything that runs next sees the new
        // state. When it is false and the activity is resumed, onUiResumed runs again; visible
        // BaseFragments are then told through onFullscreenChanged.
        AdsConfig.getInstance().setPurchased(isShow);
        if (!isShow) {
            if (resumed) {
                onUiResumed();
            }
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!UtilsLib.isEmptyList(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.isVisible()) {
                        baseFragment.onFullscreenChanged(isShow);
                    }
                }
            }
        }
    }

    public void updateTheme(View view) {
        ThemeItem themeItem;
        // The equalizer and audio editor screens use the saved theme, while all other screens use
        // the current theme info.
        if (this instanceof ActivityEqualizer ||
                this instanceof ActivityEditAudio) {
            themeItem = ThemeControl.getSavedTheme();
        } else {
            themeItem = ThemeControl.getInstance().getCurrentThemeInfo();
        }

        if (view != null) {
            View headerView = view.findViewById(R.id.app_bar);
            if (headerView != null) {
                transparentStatusBar(headerView);
            }
            // A single-color theme sets both the background and the status bar color. A gradient
            // theme sets only the background, leaving the status bar as transparentStatusBar set
            // it.
            if (themeItem instanceof Theme) {
                Theme theme = (Theme) themeItem;
                if (theme.startColor == theme.endColor) {
                    view.setBackgroundResource(theme.startColor);
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, theme.startColor));
                } else {
                    view.setBackground(MusicUtils.createGradientBackground(this, theme.startColor, theme.endColor));
                }
            } else if (themeItem instanceof ThemeCustom) {
                // A custom theme first gets the base gradient, then its image is loaded into the
                // background view inside the given view and into the theme background view
                // anywhere in the activity, if each exists.
                ThemeCustom themeCustom = (ThemeCustom) themeItem;
                applyThemeBackground(view, R.color.theme_0_left, R.color.theme_0_right , R.color.theme_0_left);
                ImageView ivMainBg = view.findViewById(com.yalantis.ucrop.R.id.iv_main_bg);
                if (ivMainBg != null) {
                    themeCustom.loadBackground(ivMainBg);
                }
                ivMainBg = findViewById(R.id.iv_main_bg_theme);
                if(ivMainBg != null){
                    themeCustom.loadBackground(ivMainBg);
                }
            }
        }
    }

    /**
     * Build Config for Ucrop
     *
     * @param uCrop
     * @return Intent
     */
    public Intent buildCropIntent(UCrop uCrop) {
        // Starts from the intent built by uCrop and adds toolbar, widget and line colors from the
        // app's resources and theme attributes.
        Intent cropIntent = uCrop.getIntent(this);

        int colorPrimary = ContextCompat.getColor(BaseActivity.this, R.color.colorAccent);
        int lineColor = ContextCompat.getColor(BaseActivity.this, R.color.line);

        int colorHomeActive = ContextCompat.getColor(BaseActivity.this, MusicUtils.getThemeResId(BaseActivity.this, R.attr.home_accent_color));
        int colorHomeInactive = MusicUtils.getThemeColor(BaseActivity.this, R.attr.home_text_main_color);

        cropIntent.putExtra("com.yalantis.ucrop.ToolbarColor", colorPrimary);
        cropIntent.putExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", colorHomeInactive);
        cropIntent.putExtra("com.yalantis.ucrop.UcropColorWidgetActive", colorHomeActive);
        cropIntent.putExtra("com.yalantis.ucrop.UcropColorLine", lineColor);

        // The saved theme is copied into uCrop's own theme model; isGradientOld is set when the
        // saved theme equals the controller's old theme.
        Theme theme = ThemeControl.getSavedTheme();
        com.yalantis.ucrop.model.Theme currentTheme = new com.yalantis.ucrop.model.Theme(theme.name, theme.startColor, theme.endColor, theme.angle);
        if (theme.equals(ThemeControl.getOldTheme())) {
            currentTheme.isGradientOld = true;
        }
        cropIntent.putExtra("com.yalantis.ucrop.UcropTheme", currentTheme);
        return cropIntent;
    }
}
