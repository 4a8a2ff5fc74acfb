/*
 * Settings screen with three stored options (the custom lock-screen player, clearing the
 * notification on quit, and the time range of the recently added playlist) plus, on MIUI ROMs, a
 * row that reopens the autostart dialog. onCreate caches the context, onCreateView inflates and
 * binds the views, and onViewCreated copies the stored values into the switches and label without
 * side effects. Row clicks arrive at onClickedView, which flips the current switch state through
 * setOwnLockEnabled or setClearNotificationEnabled, or opens the track limit dialog. Turning on
 * the lock screen needs overlay permission; when the user is sent away to grant it,
 * waitingForPermission is set and the next onResume re-checks the permission once.
 */
package com.obralix.music.ui.settings.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.lockscreen.LockScreenController;
import com.obralix.music.utils.AdsUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import app.media.IntervalPreferences;

import overlay.OverlayPermissionHelper;

import rom.AutoStartHelper;
import rom.RomUtils;

public class OtherSettingFragment extends BaseFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_track_limit)
    TextView tvTrackLimit;
    @BindView(R.id.sw_own_lock)
    SwitchCompat swOwnLock;
    @BindView(R.id.sw_clear_notify)
    SwitchCompat swClearNotification;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAd;
    @BindView(R.id.rl_xiaomi_perms)
    ViewGroup rlXiaomiPerm;

    /**
     * Holds the last overlay dialog built; both dialog builders return early while it is showing,
     * so the permission dialog and the not-supported dialog never stack.
     */
    private MaterialDialog dialog;
    /**
     * Captured in onCreate and used for every preference read and write and for receiver
     * registration afterwards.
     */
    private Context context;
    /**
     * Set just before the user leaves for a permission or settings screen; onResume consumes it
     * once to re-check the overlay permission.
     */
    private boolean waitingForPermission;

    private Unbinder unbinder;

    /**
     * Re-applies the lock-screen choice after the user returns. With overlay permission it runs
     * the full enable path; without it the feature is switched off (saving false and unregistering
     * the receiver) and a toast explains why. The null check covers a call made after unbind has
     * cleared the bound views, such as the delayed MIUI callback from onResume.
     */
    private void syncOwnLockState() {
        if (swOwnLock != null) {
            if (!OverlayPermissionHelper.getInstance().canDrawOverlays(getContext())) {
                setOwnLockEnabled(false);
                UtilsLib.showToast(getContext(), getString(R.string.str_msg_overlay_permission_denied));
            } else {
                setOwnLockEnabled(true);
            }
        }
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
    }

    /**
     * Sets the switches straight from storage instead of through setOwnLockEnabled, so opening the
     * screen logs no events and does not touch the screen receiver. Must run after the views are
     * bound.
     */
    private void loadSettings() {
        swOwnLock.setChecked(PreferenceHelper.getOnOffPlayLockscreen(context));
        swClearNotification.setChecked(IntervalPreferences.getInstance(context).isClearNotificationWhenQuit());
        String trackLimit = IntervalPreferences.getInstance(context).getTrackLimitLabel(context);
        tvTrackLimit.setText(trackLimit);
    }

    // handle events
    private static void cancelDialog(MaterialDialog dialog, DialogAction dialogAction) {
        dialog.cancel();
    }

    /**
     * Reached from the not-supported dialog: opens the general system settings and flags
     * waitingForPermission so the return to this screen re-checks the permission.
     */
    private void openSystemSettings(MaterialDialog dialog, DialogAction dialogAction) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
        dialog.cancel();
        waitingForPermission = true;
    }

    private static void dismissDialog(MaterialDialog dialog, DialogAction dialogAction) {
        dialog.cancel();
    }

    private void onOverlayPermissionAllowed(MaterialDialog dialog, DialogAction dialogAction) {
        // Cancelled first because showOverlayNotSupportedDialog returns early while the field
        // still points at a showing dialog.
        dialog.cancel();
        if (!OverlayPermissionHelper.getInstance().isOverlaySupported()) { // if overlay permission is not supported, show dialog and handle nothing
            showOverlayNotSupportedDialog();
        } else {
            OverlayPermissionHelper.getInstance().requestPermission(getContext()); // open and request overlay permission
            // The result is checked in onResume, when the user comes back from the permission
            // screen.
            waitingForPermission = true;
        }
    }

    /**
     * Not cancelable, so only Cancel (which leaves the switch off) or Allow closes it. Any
     * exception while building or showing it is swallowed, and the switch simply stays off.
     */
    public void showOverlayPermissionDialog() {
        try {
            if (dialog != null && dialog.isShowing()) return;
            dialog = DialogUtils.createDialogBuilder(context)
                    .cancelable(false)
                    .title(R.string.title_request_overlay_permission)
                    .content(R.string.content_request_overlay_permission)
                    .negativeText(R.string.action_cancel).onNegative((dialog, which) -> dismissDialog(dialog, which))
                    .positiveText(R.string.action_allow).onPositive((dialog, which) -> onOverlayPermissionAllowed(dialog, which))
                    .build();
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    private void showOverlayNotSupportedDialog() {
        try {
            if (dialog != null && dialog.isShowing()) return;
            dialog = DialogUtils.createDialogBuilder(getContext())
                    .cancelable(false)
                    .title(R.string.title_request_overlay_permission)
                    .content(R.string.msg_error_device_not_support_overlay_permission)
                    .negativeText(R.string.action_cancel).onNegative((dialog, which) -> cancelDialog(dialog, which))
                    .positiveText(R.string.action_allow).onPositive((dialog, which) -> openSystemSettings(dialog, which))
                    .build();
            dialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Applies a requested lock-screen state. Example: the switch is off and the row is tapped, so
     * enable is true; without overlay permission the switch stays off, the permission dialog opens
     * and nothing is saved; with it the preference is saved as true, an event is logged and the
     * screen receiver is registered on the application context. Disabling has no precondition and
     * reverses each of those steps.
     */
    public void setOwnLockEnabled(boolean enable) {
        if (enable) {
            if (!OverlayPermissionHelper.getInstance().canDrawOverlays(getContext())) { //if not granted => open permission dialog
                swOwnLock.setChecked(false);
                showOverlayPermissionDialog();
            } else { //if granted => enable ownLock
                swOwnLock.setChecked(true);
                PreferenceHelper.setOnOffPlayLockscreen(context, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_other_lock_screen_enable");
                LockScreenController.registerScreenReceiver(context.getApplicationContext());
                // On MIUI the autostart dialog is offered only if autostart is not yet enabled,
                // but the row for reopening it is shown either way while the feature is on.
                if (RomUtils.INSTANCE.isMiuiRom()) {
                    if (!AutoStartHelper.isEnabled(context)) {
                        AutoStartHelper.showDialog(getBaseActivity(), "setting");
                    }
                    rlXiaomiPerm.setVisibility(View.VISIBLE);
                }
            }
        } else {    // disable ownLock
            swOwnLock.setChecked(false);
            rlXiaomiPerm.setVisibility(View.GONE);
            PreferenceHelper.setOnOffPlayLockscreen(context, false);
            FirebaseEvents.logExtraEvent("settings_function", "st_other_lock_screen_disable");
            LockScreenController.unregisterScreenReceiver(context.getApplicationContext());
        }
    }

    /**
     * The dialog stores the new range itself and reports only its display label, which is then
     * shown in the row.
     */
    public void showTrackLimitDialog() {
        SmartPlayListTracking trackingDialog = new SmartPlayListTracking(getBaseActivity());
        trackingDialog.setListener(trackLimit -> showTrackLimit(trackLimit));
        trackingDialog.createDialog();
    }

    private void showTrackLimit(String trackLimit) {
        tvTrackLimit.setText(trackLimit);
    }

    /**
     * Writes, updates the switch and logs only when the stored value actually changes; a request
     * that matches the stored value, such as enable true while it is already true, does nothing at
     * all.
     */
    public void setClearNotificationEnabled(boolean enable) {
        // save value
        if (enable) {
            if (!IntervalPreferences.getInstance(context).isClearNotificationWhenQuit()) {
                IntervalPreferences.getInstance(context).setClearNotificationWhenQuit(true);
                swClearNotification.setChecked(true);
                FirebaseEvents.logExtraEvent("settings_function", "st_other_clear_notify_enable");
            }
        } else {
            if (IntervalPreferences.getInstance(context).isClearNotificationWhenQuit()) {
                IntervalPreferences.getInstance(context).setClearNotificationWhenQuit(false);
                swClearNotification.setChecked(false);
                FirebaseEvents.logExtraEvent("settings_function", "st_other_clear_notify_disable");
            }
        }
    }

    /**
     * Clicks land on whole rows, not on the switches; each toggle requests the opposite of its
     * switch's current checked state.
     */
    @OnClick({R.id.rl_lock_screen, R.id.rl_track_limit, R.id.rl_clear_notification_when_quit, R.id.rl_xiaomi_perms})
    public void onClickedView(View v) {
        switch (v.getId()) {
            case R.id.rl_lock_screen:
                setOwnLockEnabled(!swOwnLock.isChecked());
                break;
            case R.id.rl_track_limit:
                showTrackLimitDialog();
                break;
            case R.id.rl_clear_notification_when_quit:
                setClearNotificationEnabled(!swClearNotification.isChecked());
                break;
            case R.id.rl_xiaomi_perms:
                AutoStartHelper.showDialog(getBaseActivity(), "setting");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_setting, container, false);
        // Kept so onDestroyView can release the bindings; unbinding sets every bound view field to
        // null.
        unbinder = ButterKnife.bind(this, view);
        getBaseActivity().updateTheme(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the re-check so later resumes, for example after the screen turns off and
        // on, do not repeat it.
        if (waitingForPermission) {
            waitingForPermission = false;
            if (RomUtils.INSTANCE.isMiuiRom()) {
                // On MIUI the check runs one second later through a Handler on the calling
                // thread's looper; the view may be destroyed by then, which syncOwnLockState
                // tolerates.
                new Handler().postDelayed(this::refreshOwnLockState, 1000L);
            } else {
                syncOwnLockState();
            }
        }
        if (AdsUtils.shouldShowAds(getContext())) {
            AdsModule.getInstance().showBottomNativeAd(frBottomNativeAd);
        }
        // The MIUI row is shown again on every resume while the feature is stored as on; only
        // disabling hides it.
        if (RomUtils.INSTANCE.isMiuiRom()) {
            if (PreferenceHelper.getOnOffPlayLockscreen(context)) {
                rlXiaomiPerm.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the views bound in onCreateView, which runs before this callback.
        loadSettings();
        setupToolbar();
        FirebaseEvents.logExtraEvent("app_screen_view", "setting_other");
    }

    private void refreshOwnLockState() {
        syncOwnLockState();
    }

    private void onNavigateBack(View v) {
        getBaseActivity().onBackPressed();
    }
}
