/*
 * Settings panel for display options: four switch rows (hide divider lines, open player on click,
 * remember last tab, automatic video mini player) plus a row that opens a drag-to-reorder tab
 * dialog. Taps reach onClickedView, which flips a row's switch; the check-change listeners
 * attached in bindCheckListeners route to the apply methods, which write preferences and log
 * analytics only when the stored value changes. The mini-player switch depends on the
 * draw-over-apps permission: a dialog sends the user off to grant it, overlayPermissionRequested
 * marks the trip, and onResume re-checks on return. While attached, EventBus events resync the
 * switches from preferences.
 */
package com.obralix.music.ui.settings.subView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.setting.SettingEv;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.settings.ItemSettingView;
import com.obralix.music.ui.settings.TabAdapter;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import app.songlist.ItemMoveCallback;

import app.ui.lifecycle.BaseLifeCycleView;

import overlay.OverlayPermissionHelper;

import org.greenrobot.eventbus.ThreadMode;

import rom.RomUtils;

import tabs.TabItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DisplaySettingSubView extends BaseLifeCycleView {

    @BindView(R.id.rl_hide_divider)
    ItemSettingView itemHideDivLine;
    @BindView(R.id.rl_open_player)
    ItemSettingView itemOpenPlayer;
    @BindView(R.id.rl_remember_position)
    ItemSettingView itemRememberTab;
    @BindView(R.id.rl_floating_video)
    ItemSettingView itemFloatingVideo;
    private final String screenName = "setting";
    private Unbinder unbinder;
    private Context activityContext;
    /**
     * Shared by the overlay request dialog and the not-supported dialog, so while either is
     * showing neither method builds another one.
     */
    private MaterialDialog overlayDialog;
    /**
     * Set when the user is sent to a permission or system settings screen; onResume consumes it
     * once to re-check the overlay permission on return.
     */
    private boolean overlayPermissionRequested;
    /**
     * Last hide-divider state seen, used by applyHideDividerLine to tell a real change from a
     * repeated value; syncSwitchStates loads it from preferences.
     */
    private boolean hideDividerEnabled = false;

    public DisplaySettingSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*Overlay Permission*/

    private static void onOverlayPermissionCancel(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.cancel();
        FirebaseEvents.logPopupEvent("setting", "cancel", "request_overlay_permission");
    }

    /**
     * Positive action of the overlay request dialog: devices without overlay support get the
     * not-supported dialog instead; otherwise the permission screen is opened and
     * overlayPermissionRequested is set so onResume checks the outcome.
     */
    private void onOverlayPermissionAllow(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.cancel();
        if (!OverlayPermissionHelper.getInstance().isOverlaySupported()) {
            // Giải quyết tính huống máy k support overlay
            showOverlayNotSupportedDialog();
        } else {
            OverlayPermissionHelper.getInstance().requestPermission(getContext());
            overlayPermissionRequested = true;
        }
        FirebaseEvents.logPopupEvent("setting", "allow", "request_overlay_permission");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before checking, so later resumes without a new request do nothing.
        if (overlayPermissionRequested) {
            overlayPermissionRequested = false;
            // On MIUI ROMs the check runs one second after resume instead of at once.
            if (RomUtils.INSTANCE.isMiuiRom()) {
                new Handler().postDelayed(this::checkOverlayPermission, 1000L);
            } else {
                checkOverlayPermission();
            }
        }
    }

    private void checkOverlayPermission() {
        // Either field can be null here: the delayed MIUI check may run after unbind has cleared
        // itemFloatingVideo, and onCreate leaves activityContext null when there is no base
        // activity.
        if (itemFloatingVideo != null && activityContext != null) {
            // Denied turns the switch off and shows a toast; granted goes through
            // updateFloatingVideo(true), which now sees the permission and checks the switch.
            if (!OverlayPermissionHelper.getInstance().canDrawOverlays(getContext())) {
                updateFloatingVideo(false);
                UtilsLib.showToast(getContext(),
                        activityContext.getString(R.string.str_video_mini_player_overlay_permission_denied));
            } else {
                updateFloatingVideo(true);
            }
        }
    }

    /**
     * Reached only through the floating-video check-change listener; the preference is written,
     * toasted and logged only when it differs from checked, so repeating the same state is silent.
     */
    private void applyAutoMiniPlayer(boolean checked) {
        if (checked) {
            if (!PreferenceHelper.getAutoMiniPlayerEnabled(activityContext)) {
                ToastUtils.showShort(R.string.msg_enable_auto_mini_player);
                PreferenceHelper.setAutoMiniPlayer(activityContext, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_auto_video_mini_player_enable");
            }
        } else {
            if (PreferenceHelper.getAutoMiniPlayerEnabled(activityContext)) {
                ToastUtils.showShort(R.string.msg_disable_auto_mini_player);
                PreferenceHelper.setAutoMiniPlayer(activityContext, false);
                FirebaseEvents.logExtraEvent("settings_function", "st_auto_video_mini_player_disable");
            }
        }
    }

    /**
     * Same change-only pattern as the other apply methods for the stored hide-divider flag.
     */
    private void applyHideDividerLine(boolean checked) {
        if (checked) {
            if (!PreferenceHelper.getOnOffHideDivLine(activityContext)) {
                PreferenceHelper.setHideDivLine(activityContext, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_hide_div_line_enable");
            }
        } else {
            if (PreferenceHelper.getOnOffHideDivLine(activityContext)) {
                PreferenceHelper.setHideDivLine(activityContext, false);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_hide_div_line_disable");
            }
        }
        // Example: hideDividerEnabled is false and the user turns hiding on, so checked true
        // differs, the field becomes true and songListChangePending is raised; a second true call
        // leaves the flag alone.
        if (activityContext instanceof AbsMainActivity) {
            //only notify song list changed when status change
            if (hideDividerEnabled != checked) {
                hideDividerEnabled = checked;
                ((AbsMainActivity) activityContext).songListChangePending = true;
            }
        }
    }

    /**
     * The preference is written and the event logged only when the stored value differs from
     * checked.
     */
    private void applyOpenPlayer(boolean checked) {
        if (checked) {
            if (!PreferenceHelper.isOpenPlayerWhenClick(activityContext)) {
                PreferenceHelper.setOpenPlayerWhenClick(activityContext, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_open_player_enable");
            }
        } else {
            if (PreferenceHelper.isOpenPlayerWhenClick(activityContext)) {
                PreferenceHelper.setOpenPlayerWhenClick(activityContext, false);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_open_player_disable");
            }
        }
    }

    private void applyRememberTab(boolean checked) {
        if (checked) {
            if (!PreferenceHelper.getRememberTabPosition(activityContext)) {
                PreferenceHelper.setRememberTabPosition(activityContext, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_remember_tab_enable");
                // Enabling stores the page currently shown as the tab to restore, e.g. index 2
                // when the third page is open; disabling resets the stored position to 0.
                if (activityContext instanceof AbsMainActivity) {
                    int pos = ((AbsMainActivity) activityContext).getCurrentPagerIndex();
                    PreferenceHelper.setCurrentTabPosition(activityContext, pos);
                }
            }
        } else {
            if (PreferenceHelper.getRememberTabPosition(activityContext)) {
                PreferenceHelper.setRememberTabPosition(activityContext, false);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_remember_tab_disable");
                PreferenceHelper.setCurrentTabPosition(activityContext, 0);
            }
        }
    }

    /**
     * Runs after syncSwitchStates in onFinishInflate, so the initial setChecked calls happen
     * before these listeners exist and cannot reach the apply methods.
     */
    private void bindCheckListeners() {
        itemHideDivLine.setOnCheckChangeListener((buttonView, isChecked) -> onHideDividerCheckChanged(buttonView, isChecked));
        itemRememberTab.setOnCheckChangeListener((buttonView, isChecked) -> onRememberTabCheckChanged(buttonView, isChecked));
        itemOpenPlayer.setOnCheckChangeListener((buttonView, isChecked) -> onOpenPlayerCheckChanged(buttonView, isChecked));
        itemFloatingVideo.setOnCheckChangeListener((buttonView, isChecked) -> onFloatingVideoCheckChanged(buttonView, isChecked));
    }

    /*Check item changed*/

    private void onHideDividerCheckChanged(CompoundButton buttonView, boolean isChecked) {
        applyHideDividerLine(isChecked);
    }

    private void onRememberTabCheckChanged(CompoundButton buttonView, boolean isChecked) {
        applyRememberTab(isChecked);
    }

    private void onOpenPlayerCheckChanged(CompoundButton buttonView, boolean isChecked) {
        applyOpenPlayer(isChecked);
    }

    private void onFloatingVideoCheckChanged(CompoundButton buttonView, boolean isChecked) {
        applyAutoMiniPlayer(isChecked);
    }

    /*Floating not support dialog*/

    private static void onFloatingNotSupportCancel(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.cancel();
        FirebaseEvents.logPopupEvent("setting", "cancel", "floating_not_support");
    }

    /**
     * Opens the general system settings and sets overlayPermissionRequested so the overlay
     * permission is re-checked when the view resumes.
     */
    private void onFloatingNotSupportAllow(MaterialDialog materialDialog, DialogAction dialogAction) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        activityContext.startActivity(intent);
        materialDialog.cancel();
        overlayPermissionRequested = true;
        FirebaseEvents.logPopupEvent("setting", "allow", "floating_not_support");
    }

    private static void postMainTabChange() {
        EventBus.getDefault().post(Event.MAIN_TAB_CHANGE);
    }

    /**
     * Persists the order and visibility shown in the adapter: the activity syncs its pages first,
     * the order is saved, and MAIN_TAB_CHANGE is posted on the main thread 100 ms later.
     */
    private void onSortTabsConfirm(TabAdapter tabAdapter, View v, Dialog dialog) {
        FirebaseEvents.logClickEvent(SettingEv.POPUP_SORT_OR_HIDE_TABS_CONFIRM);
        dialog.dismiss();
        List<TabItem> tabItems = tabAdapter.getTabs();
        if (activityContext instanceof AbsMainActivity) {
            ((AbsMainActivity) activityContext).syncPagePreference(tabItems);
        }
        PreferenceHelper.saveTabOrder(activityContext, tabItems);
        new Handler(Looper.getMainLooper()).postDelayed(DisplaySettingSubView::postMainTabChange, 100L);
    }

    private static void onSortTabsCancel(View v, Dialog dialog) {
        FirebaseEvents.logClickEvent(SettingEv.POPUP_SORT_OR_HIDE_TABS_CANCEL);
        dialog.dismiss();
    }

    /**
     * Only swaps the adapter contents for the full list from getTabItems; the dialog stays open
     * and nothing is saved until Confirm.
     */
    private static void onSortTabsReset(TabAdapter tabAdapter, List<TabItem> defaultTabItems, View v, Dialog dialog) {
        FirebaseEvents.logClickEvent(SettingEv.POPUP_SORT_OR_HIDE_TABS_RESET);
        tabAdapter.replaceTabs(defaultTabItems);
    }

    /**
     * Builds a non-cancelable dialog whose positive action opens system settings; an exception
     * while building or showing is logged and no dialog appears.
     */
    private void showOverlayNotSupportedDialog() {
        try {
            if (overlayDialog != null) {
                if (overlayDialog.isShowing()) {
                    return;
                }
            }
            overlayDialog = DialogUtils.createDialogBuilder(getContext())
                    .cancelable(false)
                    .title(R.string.title_request_overlay_permission)
                    .content(R.string.msg_error_device_not_support_overlay_permission)
                    .negativeText(R.string.action_cancel)
                    .onNegative(DisplaySettingSubView::onFloatingNotSupportCancel)
                    .positiveText(R.string.action_allow)
                    .onPositive(this::onFloatingNotSupportAllow)
                    .build();
            overlayDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void showSortTabsDialog() {
        // Inflated without a parent because the view is handed to the dialog as its custom
        // content.
        View contentView = LayoutInflater.from(activityContext).inflate(R.layout.dialog_manage_tabs, null);
        RecyclerView rvTabsList = contentView.findViewById(R.id.rv_tab_list);
        // originalTabItems feeds the Reset button, while savedTabItems, the stored order, is the
        // list the adapter edits.
        List<TabItem> originalTabItems = PreferenceHelper.getTabItems(activityContext);
        List<TabItem> savedTabItems = PreferenceHelper.getTabItemsWithOrder(activityContext);

        TabAdapter tabAdapter = new TabAdapter(activityContext, savedTabItems);
        ItemMoveCallback callback = new ItemMoveCallback(tabAdapter);
        // The helper handles touch gestures through ItemMoveCallback on the adapter, and the
        // adapter also holds the helper via setItemTouchHelper.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        tabAdapter.setItemTouchHelper(touchHelper);

        rvTabsList.setLayoutManager(new LinearLayoutManager(activityContext, RecyclerView.VERTICAL, false));
        rvTabsList.setAdapter(tabAdapter);
        touchHelper.attachToRecyclerView(rvTabsList);

        tabAdapter.notifyDataSetChanged();
        // Confirm saves through onSortTabsConfirm, Cancel dismisses without saving, and Reset
        // restores the original list in place.
        CommonDialogOptions dialogOptions = new CommonDialogOptions.Builder()
                .setCustomView(contentView)
                .setTitle(activityContext.getString(R.string.sort_or_hide_tabs))
                .setActionButtonOptions(CommonDialogActionButtonOption.newPrimaryButton(activityContext, R.string.confirm, (View v, Dialog dialog) -> onSortTabsConfirm(tabAdapter, v, dialog)),
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.cancel, (View v, Dialog dialog) -> onSortTabsCancel(v, dialog)),
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.reset, (View v, Dialog dialog) -> onSortTabsReset(tabAdapter, originalTabItems, v, dialog)))
                .build();
        DialogUtils.showDialogFragment(getBaseActivity(), dialogOptions);
    }

    /*PUBLIC*/

    public void showOverlayPermissionDialog() {
        // Returns early if overlayDialog is already showing; otherwise builds a non-cancelable
        // request dialog whose Allow leads to onOverlayPermissionAllow, and any exception is
        // ignored.
        try {
            if (overlayDialog != null) {
                if (overlayDialog.isShowing()) {
                    return;
                }
            }
            overlayDialog = DialogUtils.createDialogBuilder(activityContext)
                    .cancelable(false)
                    .title(R.string.title_request_overlay_permission)
                    .content(R.string.content_video_mini_player_request_overlay_permission)
                    .negativeText(R.string.action_cancel)
                    .onNegative(DisplaySettingSubView::onOverlayPermissionCancel)
                    .positiveText(R.string.action_allow)
                    .onPositive(this::onOverlayPermissionAllow)
                    .build();
            overlayDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The switch turns on only once canDrawOverlays is true. Example: a tap without permission
     * keeps the switch off and shows the request dialog; after granting, onResume calls back here
     * with true and the switch is checked.
     */
    public void updateFloatingVideo(boolean isChecked) {
        if (isChecked) {
            if (!OverlayPermissionHelper.getInstance().canDrawOverlays(getContext())) {
                itemFloatingVideo.setChecked(false);
                showOverlayPermissionDialog();
            } else {
                itemFloatingVideo.setChecked(true);
                FirebaseEvents.logExtraEvent("settings_function", "st_other_lock_screen_enable");
            }
        } else {
            itemFloatingVideo.setChecked(false);
        }
    }

    public void syncSwitchStates() {
        // hideDividerEnabled is updated before setChecked, so if the listener fires here
        // applyHideDividerLine sees no change and does not raise songListChangePending.
        hideDividerEnabled = PreferenceHelper.getOnOffHideDivLine(activityContext);
        itemHideDivLine.setChecked(hideDividerEnabled);
        itemRememberTab.setChecked(PreferenceHelper.getRememberTabPosition(activityContext));
        itemOpenPlayer.setChecked(PreferenceHelper.isOpenPlayerWhenClick(activityContext));
        itemFloatingVideo.setChecked(PreferenceHelper.getAutoMiniPlayerEnabled(activityContext));
    }

    @OnClick({R.id.rl_hide_divider, R.id.rl_remember_position, R.id.rl_open_player, R.id.rl_floating_video, R.id.rl_sort_tab})
    public void onClickedView(View view) {
        // Each switch row inverts its current state, logs the matching click event and sets the
        // switch; preferences change only if setChecked notifies the listeners from
        // bindCheckListeners. The floating-video row goes through updateFloatingVideo to enforce
        // the overlay permission.
        switch (view.getId()) {
            case R.id.rl_hide_divider:
                boolean isChecked = !itemHideDivLine.isSwitchChecked();
                FirebaseEvents.logClickEvent(isChecked ? SettingEv.HIDE_DIVIDING_LINE_ON : SettingEv.HIDE_DIVIDING_LINE_OFF);
                itemHideDivLine.setChecked(isChecked);
                break;
            case R.id.rl_remember_position:
                isChecked = !itemRememberTab.isSwitchChecked();
                FirebaseEvents.logClickEvent(isChecked ? SettingEv.REMEMBER_LAST_CLOSED_TAB_ON : SettingEv.REMEMBER_LAST_CLOSED_TAB_OFF);
                itemRememberTab.setChecked(isChecked);
                break;
            case R.id.rl_sort_tab:
                FirebaseEvents.logClickEvent(SettingEv.SORT_OR_HIDE_TABS);
                showSortTabsDialog();
                FirebaseEvents.logExtraEvent("settings_function", "st_display_sort_tab");
                break;
            case R.id.rl_open_player:
                isChecked = !itemOpenPlayer.isSwitchChecked();
                FirebaseEvents.logClickEvent(isChecked ? SettingEv.OPEN_PLAYER_WHEN_PLAY_ON : SettingEv.OPEN_PLAYER_WHEN_PLAY_OFF);
                itemOpenPlayer.setChecked(isChecked);
                break;
            case R.id.rl_floating_video:
                isChecked = !itemFloatingVideo.isSwitchChecked();
                FirebaseEvents.logClickEvent(isChecked ? SettingEv.AUTO_VIDEO_MINI_PLAYER_ON : SettingEv.AUTO_VIDEO_MINI_PLAYER_OFF);
                updateFloatingVideo(isChecked);
                break;
        }
    }

    @Override
    public void onCreate() {
        // Without a base activity nothing is inflated, bound or registered, and the view stays
        // empty.
        activityContext = getBaseActivity();
        if (activityContext == null) {
            return;
        }
        View view = LayoutInflater.from(activityContext).inflate(R.layout.subview_display_setting, this);
        unbinder = ButterKnife.bind(this, view);
        // The guard keeps a repeated onCreate from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // unbind throws IllegalStateException once bindings are cleared; nulling unbinder and
            // the catch keep a second detach from failing.
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        } catch (IllegalStateException ex) {
            DebugLog.loge(ex.getLocalizedMessage());
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        // Delivered on the main thread: a config fetch resyncs all four switches, and an
        // auto-video change resyncs only the mini-player switch.
        if (event == Event.FIREBASE_CONFIG_FETCH_SUCCESS) {
            syncSwitchStates();
        } else if (event == Event.AUTO_VIDEO_PLAYER_CHANGE) {
            itemFloatingVideo.setChecked(PreferenceHelper.getAutoMiniPlayerEnabled(activityContext));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        syncSwitchStates();
        bindCheckListeners();
    }
}
