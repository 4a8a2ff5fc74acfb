/*
 * Drives the other settings rows: the app's own lock screen, clearing notifications on quit, the
 * recent-tracks limit, and a MIUI permission row. onCreate inflates and binds the layout
 * synchronously, then fills the rows from PreferenceHelper and IntervalPreferences. The lock
 * screen turns on only with overlay permission. When permission is missing, a dialog sends the
 * user to system settings and sets returnedFromSettings; onResume then re-checks the permission
 * and sets the lock screen to match. A single dialog field serves both permission dialogs, so at
 * most one of them shows at a time.
 */
package com.obralix.music.ui.settings.subView;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.firebase.events.screen_event.setting.SettingEv;
import com.obralix.music.ui.lockscreen.LockScreenController;
import com.obralix.music.ui.settings.ItemSettingView;
import com.obralix.music.ui.settings.display.SmartPlayListTracking;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import app.media.IntervalPreferences;

import overlay.OverlayPermissionHelper;

import rom.AutoStartHelper;
import rom.RomUtils;

import com.obralix.music.ui.settings.subView.BaseSubView;

public class OtherSettingSubView extends BaseSubView {

    @BindView(R.id.rl_lock_screen)
    ItemSettingView itemOwnLock;
    @BindView(R.id.rl_clear_notification_when_quit)
    ItemSettingView itemClearNotification;

    @BindView(R.id.rl_track_limit)
    ItemSettingView itemTrackLimit;
    @BindView(R.id.rl_xiaomi_perms)
    ViewGroup rlXiaomiPerm;

    /**
     * Set only when the user is sent to system settings; onResume consumes it once to re-check
     * overlay permission.
     */
    private boolean returnedFromSettings;
    private Context context;
    private Unbinder unbinder;
    /**
     * A new dialog is built only when this one is null or no longer showing.
     */
    private MaterialDialog dialog;

    public OtherSettingSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setTrackLimitSubtitle(String title) {
        itemTrackLimit.setSubTitle(title);
    }

    /**
     * Needs the bound rows, so it runs only after the bind in onCreate.
     */
    private void refreshSettings() {
        itemOwnLock.setChecked(PreferenceHelper.getOnOffPlayLockscreen(context));
        itemClearNotification.setChecked(IntervalPreferences.getInstance(context).isClearNotificationWhenQuit());
        String trackLimitString = IntervalPreferences.getInstance(context).getTrackLimitLabel(context);
        itemTrackLimit.setSubTitle(trackLimitString);
    }

    private void refreshOverlayState() {
        refreshOverlayLockState();
    }

    /**
     * Toggles read the switch's current state, not the stored preference. The lock-screen and
     * clear-notification setters set the switch themselves, so a refused lock-screen request
     * leaves it unchecked.
     */
    @OnClick({R.id.rl_lock_screen,
              R.id.rl_clear_notification_when_quit,
              R.id.rl_track_limit,
              R.id.rl_xiaomi_perms})
    public void onClickedView(View view) {
        switch (view.getId()) {
            case R.id.rl_lock_screen: {
                boolean on = !itemOwnLock.isSwitchChecked();
                FirebaseEvents.logClickEvent(on ? SettingEv.OWN_LOCKSCREEN_ON : SettingEv.OWN_LOCKSCREEN_OFF);
                setOwnLockscreen(on);
            }
            break;
            case R.id.rl_clear_notification_when_quit: {
                boolean on = !itemClearNotification.isSwitchChecked();
                FirebaseEvents.logClickEvent(on ? SettingEv.CLEAR_NOTIFICATION_ON : SettingEv.CLEAR_NOTIFICATION_OFF);
                setClearNotification(on);
            }
            break;
            case R.id.rl_track_limit: {
                FirebaseEvents.logClickEvent(SettingEv.RECENT_ADD_PLAYLIST);
                openTrackLimit();
            }
            break;
            case R.id.rl_xiaomi_perms: {
                FirebaseEvents.logClickEvent(SettingEv.MANAGE_PERMISSION_XIAOMI);
                AutoStartHelper.showDialog(getBaseActivity(), "setting");
            }
            break;
            default:
                break;

        }
    }

    private static void onOverlayDialogCancel(MaterialDialog dialog, DialogAction action) {
        dialog.cancel();
        FirebaseEvents.logPopupEvent("setting", "cancel", "request_overlay_permission");
    }

    /**
     * If the device does not support overlays, the user gets the unsupported dialog instead.
     * Otherwise the permission request starts and the flag makes onResume re-check when the user
     * returns. The allow event is logged on both paths.
     */
    private void onOverlayDialogAllow(MaterialDialog dialog, DialogAction action) {
        dialog.cancel();
        if (!OverlayPermissionHelper.getInstance().isOverlaySupported()) {
            showFloatingNotSupportDialog();
        } else {
            OverlayPermissionHelper.getInstance().requestPermission(getContext());
            returnedFromSettings = true;
        }

        FirebaseEvents.logPopupEvent("setting", "allow", "request_overlay_permission");
    }

    private static void onFloatingDialogCancel(MaterialDialog dialog, DialogAction action) {
        dialog.cancel();
        FirebaseEvents.logPopupEvent("setting", "cancel", "floating_not_support");
    }

    /**
     * Opens the general system settings screen and sets returnedFromSettings, so the overlay check
     * also runs on return from there.
     */
    private void onFloatingDialogAllow(MaterialDialog dialog, DialogAction action) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
        dialog.cancel();
        returnedFromSettings = true;

        FirebaseEvents.logPopupEvent("setting", "allow", "floating_not_support");
    }

    /**
     * Errors while building or showing are logged, and no dialog appears.
     */
    private void showFloatingNotSupportDialog() {
        try {
            if (dialog == null || !dialog.isShowing()) {
                dialog = DialogUtils.createDialogBuilder(getContext())
                                    .cancelable(false)
                                    .title(R.string.title_request_overlay_permission)
                                    .content(R.string.msg_error_device_not_support_overlay_permission)
                                    .negativeText(R.string.action_cancel)
                                    .onNegative(OtherSettingSubView::onFloatingDialogCancel)
                                    .positiveText(R.string.action_allow)
                                    .onPositive(this::onFloatingDialogAllow)
                                    .build();
                dialog.show();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The null guard covers calls before onCreate has set context or bound the rows. The lock
     * screen then follows the permission: present turns it on, absent turns it off and shows a
     * toast.
     */
    private void refreshOverlayLockState() {
        if (itemOwnLock == null || context == null) return;
        if (!OverlayPermissionHelper.getInstance().canDrawOverlays(getContext())) {
            setOwnLockscreen(false);
            UtilsLib.showToast(getContext(), context.getString(R.string.str_msg_overlay_permission_denied));
        } else {
            setOwnLockscreen(true);
        }
    }

    /**
     * Turning on without overlay permission leaves the switch unchecked, stores nothing, and asks
     * for permission. With permission, it stores the choice and registers the screen receiver on
     * the application context, which outlives this view. On MIUI it also prompts for autostart if
     * that is off and shows the permission row. Turning off hides that row and unregisters the
     * receiver.
     */
    public void setOwnLockscreen(boolean on) {
        if (on) {
            if (!OverlayPermissionHelper.getInstance().canDrawOverlays(getContext())) {
                itemOwnLock.setChecked(false);
                showOverlayPermissionDialog();
            } else {
                itemOwnLock.setChecked(true);
                PreferenceHelper.setOnOffPlayLockscreen(context, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_other_lock_screen_enable");

                LockScreenController.registerScreenReceiver(context.getApplicationContext());
                if (RomUtils.INSTANCE.isMiuiRom()) {
                    if (!AutoStartHelper.isEnabled(context)) {
                        AutoStartHelper.showDialog(getBaseActivity(), "setting");
                    }
                    rlXiaomiPerm.setVisibility(VISIBLE);
                }
            }
        } else {
            itemOwnLock.setChecked(false);
            rlXiaomiPerm.setVisibility(GONE);
            PreferenceHelper.setOnOffPlayLockscreen(context, false);
            FirebaseEvents.logExtraEvent("settings_function", "st_other_lock_screen_disable");
            LockScreenController.unregisterScreenReceiver(context.getApplicationContext());
        }
    }

    /**
     * The String the dialog passes back becomes the row's subtitle; the stored setting is not
     * reread here.
     */
    public void openTrackLimit() {
        final SmartPlayListTracking dialog = new SmartPlayListTracking(getBaseActivity());
        dialog.setListener(this::setTrackLimitSubtitle);
        dialog.createDialog();
    }

    /**
     * Writes the preference, updates the switch, and logs only when the request differs from the
     * stored value. A repeated request does nothing, not even a switch update.
     */
    public void setClearNotification(boolean isOn) {
        if (isOn) {
            if (!IntervalPreferences.getInstance(context).isClearNotificationWhenQuit()) {
                IntervalPreferences.getInstance(context).setClearNotificationWhenQuit(true);
                itemClearNotification.setChecked(true);
                FirebaseEvents.logExtraEvent("settings_function", "st_other_clear_notify_enable");
            }
        } else {
            if (IntervalPreferences.getInstance(context).isClearNotificationWhenQuit()) {
                IntervalPreferences.getInstance(context).setClearNotificationWhenQuit(false);
                itemClearNotification.setChecked(false);
                FirebaseEvents.logExtraEvent("settings_function", "st_other_clear_notify_disable");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the check, so later resumes skip it. On MIUI the check waits
        // 1000 ms, through refreshOverlayState, instead of running at once.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            if (RomUtils.INSTANCE.isMiuiRom()) {
                new Handler().postDelayed(this::refreshOverlayState, 1000);
            } else {
                refreshOverlayLockState();
            }
        }
        // Shows the MIUI row on each resume while the lock screen is on; nothing here hides it.
        if (RomUtils.INSTANCE.isMiuiRom() && PreferenceHelper.getOnOffPlayLockscreen(context)) {
            rlXiaomiPerm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate() {
        // Without a base activity, nothing is inflated or bound and the rows stay null. Inflating
        // with this view as root attaches the layout directly to it, and binding uses that same
        // root.
        context = getBaseActivity();
        if (context == null) {
            return;
        }
        unbinder = ButterKnife.bind(this,
                                    LayoutInflater.from(context).inflate(R.layout.subview_other_setting,
                                                                         OtherSettingSubView.this));
        refreshSettings();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinding nulls the rows, which are bound again only in onCreate. The
        // IllegalStateException from a repeated unbind is logged.
        try {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        } catch (IllegalStateException e) {
            DebugLog.loge(e.getLocalizedMessage());
        }
        super.onDetachedFromWindow();
    }

    /**
     * Built from the context field. Any failure while building or showing is swallowed, and no
     * dialog appears.
     */
    public void showOverlayPermissionDialog() {
        try {
            if (dialog == null || !dialog.isShowing()) {
                dialog = DialogUtils.createDialogBuilder(context)
                                    .cancelable(false)
                                    .title(R.string.title_request_overlay_permission)
                                    .content(R.string.content_request_overlay_permission)
                                    .negativeText(R.string.action_cancel)
                                    .onNegative(OtherSettingSubView::onOverlayDialogCancel)
                                    .positiveText(R.string.action_allow)
                                    .onPositive(this::onOverlayDialogAllow)
                                    .build();
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }
}
