/*
 * Shows the display settings screen, where three switches store preferences through
 * PreferenceHelper and a dialog lets the user reorder or hide the main tabs. loadSettings fills
 * the switches before setupListeners attaches their listeners, so only user changes reach the
 * apply methods. Those methods write a preference and log an analytics event only when the stored
 * value actually changes. Tapping a row flips its switch, and the switch's listener does the work.
 * Confirming the tab dialog stores the order, removes this fragment and broadcasts a tab change,
 * and leaving the view broadcasts a song list refresh when the divider setting differs from its
 * value on opening.
 */
package com.obralix.music.ui.settings.display;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.settings.TabAdapter;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;

import java.util.List;

import analytics.FirebaseEvents;

import tabs.TabItem;

import app.dialog.DialogUtils;

import app.songlist.ItemMoveCallback;

import app.events.EventEnvelope;

import org.greenrobot.eventbus.EventBus;

public class DisplaySettingFragment extends BaseFragment {

    @BindView(R.id.sw_hide_divider)
    SwitchCompat swHideDivLine;
    @BindView(R.id.sw_open_player)
    SwitchCompat swOpenPlayer;
    @BindView(R.id.sw_remember_position)
    SwitchCompat swRememberTab;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAd;

    private Unbinder unbinder;

    private Context context;
    /**
     * Divider setting as read by loadSettings. onDestroyView compares it with the stored value to
     * decide whether the song list must refresh.
     */
    private boolean initialHideDivider = false;

    /**
     * Writes and logs only on a real change. If the preference is already true, checking the
     * switch again does nothing, so repeated setChecked calls produce no duplicate analytics
     * events.
     */
    private void applyHideDividerSetting(boolean isChecked) {
        if (isChecked) {
            if (!PreferenceHelper.getOnOffHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_hide_div_line_enable");
            }
        } else {
            if (PreferenceHelper.getOnOffHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, false);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_hide_div_line_disable");
            }
        }
    }

    /**
     * Uses the same change-only pattern as the divider setting, for opening the player when a song
     * is clicked.
     */
    private void applyOpenPlayerSetting(boolean isChecked) {
        if (isChecked) {
            if (!PreferenceHelper.isOpenPlayerWhenClick(context)) {
                PreferenceHelper.setOpenPlayerWhenClick(context, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_open_player_enable");
            }
        } else {
            if (PreferenceHelper.isOpenPlayerWhenClick(context)) {
                PreferenceHelper.setOpenPlayerWhenClick(context, false);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_open_player_disable");
            }
        }
    }

    /**
     * Besides the flag, enabling stores the pager index the main activity currently shows, so
     * remembering starts from that tab. Disabling resets the stored position to 0. When the
     * context is not an AbsMainActivity, only the flag is written.
     */
    private void applyRememberTabSetting(boolean isChecked) {
        if (isChecked) {
            if (!PreferenceHelper.getRememberTabPosition(context)) {
                PreferenceHelper.setRememberTabPosition(context, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_remember_tab_enable");
                // Save current tab position when enabling
                if (context instanceof AbsMainActivity) {
                    int currentPosition = ((AbsMainActivity) context).getCurrentPagerIndex();
                    PreferenceHelper.setCurrentTabPosition(context, currentPosition);
                }
            }
        } else {
            if (PreferenceHelper.getRememberTabPosition(context)) {
                PreferenceHelper.setRememberTabPosition(context, false);
                FirebaseEvents.logExtraEvent("settings_function", "st_display_remember_tab_disable");
                // Clear saved position when disabling
                PreferenceHelper.setCurrentTabPosition(context, 0);
            }
        }
    }

    /**
     * Must run after loadSettings. Attached earlier, the initial setChecked calls would fire these
     * listeners and write and log settings the user never touched.
     */
    private void setupListeners() {
        // Navigation
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        // Switch changes
        swHideDivLine.setOnCheckedChangeListener(this::onHideDividerChanged);
        swRememberTab.setOnCheckedChangeListener(this::onRememberTabChanged);
        swOpenPlayer.setOnCheckedChangeListener(this::onOpenPlayerChanged);
    }

    /**
     * Only sets switch states. No listeners exist yet, so nothing is written or logged here.
     */
    private void loadSettings() {
        // Hide divider line
        initialHideDivider = PreferenceHelper.getOnOffHideDivLine(context);
        swHideDivLine.setChecked(initialHideDivider);

        // Remember tab position
        swRememberTab.setChecked(PreferenceHelper.getRememberTabPosition(context));

        // Open player when click
        swOpenPlayer.setChecked(PreferenceHelper.isOpenPlayerWhenClick(context));
    }

    private void onNavigationClicked(View v) {
        getBaseActivity().onBackPressed();
    }

    private void onHideDividerChanged(CompoundButton buttonView, boolean isChecked) {
        applyHideDividerSetting(isChecked);
    }

    private void onRememberTabChanged(CompoundButton buttonView, boolean isChecked) {
        applyRememberTabSetting(isChecked);
    }

    private void onOpenPlayerChanged(CompoundButton buttonView, boolean isChecked) {
        applyOpenPlayerSetting(isChecked);
    }

    private static void postMainTabChange() {
        EventBus.getDefault().post(Event.MAIN_TAB_CHANGE);
    }

    /**
     * Confirm action: dismisses the dialog, then pushes the adapter's current tab list to the main
     * activity (when the context is one) and to preferences before removing this fragment. The
     * MAIN_TAB_CHANGE event is posted on the main thread 100 ms later rather than right away.
     */
    private void saveTabOrder(TabAdapter adapter, View view, Dialog dialog) {
        dialog.dismiss();
        List<TabItem> items = adapter.getTabs();
        if (context instanceof AbsMainActivity) {
            ((AbsMainActivity) context).syncPagePreference(items);
        }
        PreferenceHelper.saveTabOrder(context, items);
        FragmentUtils.remove(this);

        new Handler(Looper.getMainLooper())
                .postDelayed(DisplaySettingFragment::postMainTabChange, 100);
    }

    /**
     * Closes the dialog without saving. Nothing is stored until confirm, so reordering done in the
     * dialog is dropped.
     */
    private static void cancelTabDialog(View view, Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Replaces the list on screen with every tab from getTabItems, undoing reorder and hide
     * choices in the dialog only. The dialog stays open, and nothing is stored until confirm.
     */
    private static void resetTabOrder(TabAdapter adapter, List defaultTabs, View view, Dialog dialog) {
        adapter.replaceTabs(defaultTabs);
    }

    /**
     * Fills the list from the saved tab order and enables drag-to-reorder by wrapping the adapter
     * in ItemMoveCallback and an ItemTouchHelper attached to the list. It then shows the list in a
     * dialog with confirm, cancel and reset buttons. The full tab list is loaded up front so that
     * reset can restore it later.
     */
    private void showManageTabsDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_manage_tabs, null);
        RecyclerView rvTabList = dialogView.findViewById(R.id.rv_tab_list);

        List allTabs = PreferenceHelper.getTabItems(context);
        List currentTabs = PreferenceHelper.getTabItemsWithOrder(context);

        TabAdapter adapter = new TabAdapter(context, currentTabs);
        ItemMoveCallback itemMoveCallback = new ItemMoveCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemMoveCallback);
        adapter.setItemTouchHelper(itemTouchHelper);

        rvTabList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvTabList.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(rvTabList);
        adapter.notifyDataSetChanged();

        CommonDialogOptions dialogOptions = new CommonDialogOptions.Builder()
                .setCustomView(dialogView)
                .setTitle(context.getString(R.string.sort_or_hide_tabs))
                .setActionButtonOptions(
                        CommonDialogActionButtonOption.newPrimaryButton(context, R.string.confirm,
                                (view, dialog) -> saveTabOrder(adapter, view, dialog)),
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.cancel, DisplaySettingFragment::cancelTabDialog),
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.reset,
                                (view, dialog) -> resetTabOrder(adapter, allTabs, view, dialog)))
                .build();

        DialogUtils.showDialogFragment(getBaseActivity(), dialogOptions);
    }

    /**
     * Tapping a setting row toggles the matching switch, and that switch's change listener then
     * applies and logs the setting. The sort row opens the tab dialog instead.
     */
    @OnClick({R.id.rl_sort_tab, R.id.rl_hide_divider, R.id.rl_open_player, R.id.rl_remember_position})
    public void onClickedView(View view) {
        switch (view.getId()) {
            case R.id.rl_hide_divider:
                swHideDivLine.setChecked(!swHideDivLine.isChecked());
                break;
            case R.id.rl_open_player:
                swOpenPlayer.setChecked(!swOpenPlayer.isChecked());
                break;
            case R.id.rl_remember_position:
                swRememberTab.setChecked(!swRememberTab.isChecked());
                break;
            case R.id.rl_sort_tab:
                showManageTabsDialog();
                FirebaseEvents.logExtraEvent("settings_function", "st_display_sort_tab");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here, so every later preference call in the listeners and in onDestroyView
        // uses this context.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_setting, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Update theme
        getBaseActivity().updateTheme(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSettings();
        setupListeners();
        // Log
        FirebaseEvents.logExtraEvent("app_screen_view", "setting_display");
    }

    @Override
    public void onDestroyView() {
        // If hide divider setting was changed, notify song list to refresh
        if (initialHideDivider != PreferenceHelper.getOnOffHideDivLine(context)) {
            // Example: opened with the divider setting off, toggled on and then off again, both
            // values are false, so no event is posted.
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
        // Runs after the divider check, which needs no views. Once unbound, the switch, toolbar
        // and ad container fields are null.
        if (unbinder != null && getView() != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show bottom native ad
        if (AdsUtils.shouldShowAds(getContext())) {
            // The ad is placed in the bottom container on every resume, as long as AdsUtils allows
            // ads.
            AdsModule.getInstance().showBottomNativeAd(frBottomNativeAd);
        }
    }
}
