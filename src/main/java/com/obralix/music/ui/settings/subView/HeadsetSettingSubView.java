/*
 * Settings panel for headset behaviour with two switch rows: Bluetooth autoplay and pause on
 * headphone detach. The layout is inflated asynchronously each time the view attaches;
 * onInflateFinished swaps it in, binds fields, loads the switch states from preferences and
 * attaches the headphone listener. The Bluetooth row is driven directly by
 * setViaBluetoothAutoPlay, which on Android 12 and later first asks for Bluetooth permissions
 * through the launcher of the fragment passed to setFragment. context comes from onCreate and is
 * used by attach-time inflation and every preference call.
 */
package com.obralix.music.ui.settings.subView;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.PermissionUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.firebase.events.screen_event.setting.SettingEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.settings.ItemSettingView;
import com.obralix.music.ui.settings.SettingsFragment2;
import com.utility.DebugLog;

import analytics.FirebaseEvents;

import app.ui.lifecycle.BaseLifeCycleView;

import androidx.activity.result.ActivityResultLauncher;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public class HeadsetSettingSubView extends BaseLifeCycleView implements AsyncLayoutInflater.OnInflateFinishedListener {

    @BindView(R.id.rl_via_bluetooth)
    ItemSettingView itemViaBluetooth;
    @BindView(R.id.rl_headphone)
    ItemSettingView itemHeadphone;

    private Context context;
    private Unbinder unbinder;
    private Fragment fragment;

    public HeadsetSettingSubView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private ActivityResultLauncher<String[]> getRequestBluetooth() {
        // Null when no fragment was set, after detach clears it, or when it is not a
        // SettingsFragment2; callers then skip the permission request.
        if (fragment instanceof SettingsFragment2) {
            return ((SettingsFragment2) fragment).permissionLauncher;
        }
        return null;
    }

    /**
     * Writes and logs only when the stored value differs from checked.
     */
    private void applyHeadphonePause(boolean checked) {
        if (checked) {
            if (!PreferenceHelper.getOnOffMusicHeadphoneDetach(context)) {
                PreferenceHelper.setOnOffMusicHeadphoneDetach(context, true);
                FirebaseEvents.logExtraEvent("settings_function", "st_headset_pause_music_enable");
            }
        } else {
            if (PreferenceHelper.getOnOffMusicHeadphoneDetach(context)) {
                PreferenceHelper.setOnOffMusicHeadphoneDetach(context, false);
                FirebaseEvents.logExtraEvent("settings_function", "st_headset_pause_music_disable");
            }
        }
    }

    private void bindHeadphoneListener() {
        itemHeadphone.setOnCheckChangeListener((buttonView, isChecked) -> {
            onHeadphoneCheckChanged(buttonView, isChecked);
        });
    }

    private void syncHeadsetStates() {
        boolean viaBluetoothValue = PreferenceHelper.getOnOffAllowAutoplay(context);
        // On Android 12+ without Bluetooth permissions a stored true is reset to false, so the
        // switch and the preference both read off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionUtils.isGranted(MusicPlayer.getBluetoothPermissions())) {
            if (viaBluetoothValue) {
                PreferenceHelper.setOnOffAllowAutoplay(context, false);
            }
            viaBluetoothValue = false;
        }
        itemViaBluetooth.setChecked(viaBluetoothValue);
        itemHeadphone.setChecked(PreferenceHelper.getOnOffMusicHeadphoneDetach(context));
    }

    private void onHeadphoneCheckChanged(CompoundButton buttonView, boolean isChecked) {
        applyHeadphonePause(isChecked);
    }

    @Override
    public void onInflateFinished(View view, int i, ViewGroup viewGroup) {
        // Clears earlier children so a re-attach does not stack a second copy of the layout.
        removeAllViews();
        addView(view);
        // Fields are bound before syncHeadsetStates uses them, and the headphone listener is
        // attached after the initial setChecked calls.
        unbinder = ButterKnife.bind(this, view);
        syncHeadsetStates();
        bindHeadphoneListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflation runs off the main thread and reports to onInflateFinished; until then the row
        // fields are unbound.
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
        inflater.inflate(R.layout.subview_headset_setting, this, this);
    }

    /*PUBLIC*/

    @OnClick({R.id.rl_via_bluetooth, R.id.rl_headphone})
    public void onClickedView(View view) {
        switch (view.getId()) {
            // The Bluetooth row goes through setViaBluetoothAutoPlay for its permission check; the
            // headphone row only flips its switch and relies on its check-change listener to save.
            case R.id.rl_via_bluetooth:
                boolean isChecked = !itemViaBluetooth.isSwitchChecked();
                FirebaseEvents.logClickEvent(isChecked ? SettingEv.AUTO_PLAY_VIA_BLUETOOTH_ON : SettingEv.AUTO_PLAY_VIA_BLUETOOTH_OFF);
                setViaBluetoothAutoPlay(isChecked);
                break;
            case R.id.rl_headphone:
                isChecked = !itemHeadphone.isSwitchChecked();
                FirebaseEvents.logClickEvent(isChecked ? SettingEv.PAUSE_MUSIC_DETACH_HEADPHONE_ON : SettingEv.PAUSE_MUSIC_DETACH_HEADPHONE_OFF);
                itemHeadphone.setChecked(isChecked);
                break;
        }
    }

    @Override
    public void onCreate() {
        context = getBaseActivity();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
            // Dropping the fragment makes later getRequestBluetooth calls return null.
            fragment = null;
        } catch (IllegalStateException ex) {
            DebugLog.loge(ex.getLocalizedMessage());
        }
        super.onDetachedFromWindow();
    }

    /*public*/

    public void setViaBluetoothAutoPlay(boolean isChecked) {
        try {
            if (isChecked) {
                // With permissions missing on Android 12+, only the launcher is started; this
                // method leaves the switch and preference unchanged in that case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && !PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_ADMIN
                        , Manifest.permission.BLUETOOTH
                        , Manifest.permission.BLUETOOTH_CONNECT)) {//Android 12
                    if (getRequestBluetooth() != null) {
                        getRequestBluetooth().launch(new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT});
                    }
                } else {
                    itemViaBluetooth.setChecked(true);
                    if (!PreferenceHelper.getOnOffAllowAutoplay(context)) {
                        PreferenceHelper.setOnOffAllowAutoplay(context, true);
                        FirebaseEvents.logExtraEvent("settings_function", "st_headset_auto_play_enable");
                    }
                    // Enabling writes the preference only on change but always calls
                    // applySettings(true); disabling always writes false, applies and logs.
                    MusicPlayer.applySettings(true);
                }
            } else {
                itemViaBluetooth.setChecked(false);
                PreferenceHelper.setOnOffAllowAutoplay(context, false);
                MusicPlayer.applySettings(false);
                FirebaseEvents.logExtraEvent("settings_function", "st_headset_auto_play_disable");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the fragment whose permissionLauncher serves the Bluetooth permission request.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
