/*
 * Shows the headset settings screen with two switches: autoplay when a Bluetooth device connects,
 * and pausing music when headphones are detached. The headphone switch follows a change-only
 * pattern through its listener. The Bluetooth switch has no listener and is set directly by
 * applyBluetoothSetting, which on Android 12 and later may first request Bluetooth permissions
 * through the launcher and finish in onPermissionResult. At load, loadSettings clears the stored
 * autoplay flag when those permissions are missing, so the switch opens off without them.
 */
package com.obralix.music.ui.settings.display;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.PermissionUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.utils.AdsUtils;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

import analytics.FirebaseEvents;

public class HeadsetSettingFragment extends BaseFragment {

    @BindView(R.id.sw_via_bluetooth)
    SwitchCompat swViaBluetooth;
    @BindView(R.id.sw_headphone)
    SwitchCompat swHeadphone;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAd;

    private Unbinder unbinder;
    /**
     * Registered as a field initializer because AndroidX requires registration before the fragment
     * is created. Grants from a later launch arrive in onPermissionResult.
     */
    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
    private Context context;

    private void onNavigationClicked(View v) {
        getBaseActivity().onBackPressed();
    }

    private void onHeadphoneChanged(CompoundButton buttonView, boolean isChecked) {
        applyPauseMusicSetting(isChecked);
    }

    /**
     * If any permission is denied, the setting and the switch stay off. When all are granted, this
     * re-enters applyBluetoothSetting(true), which now passes the permission check and turns
     * autoplay on. An empty result map also counts as all granted.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        getBaseActivity().onPermissionResultReceived();
        // Enable only when every requested permission was granted
        boolean allSuccess = true;
        for (Boolean success : result.values()) {
            if (!success) {
                allSuccess = false;
                break;
            }
        }
        if (allSuccess) {
            applyBluetoothSetting(true);
        }
    }

    /**
     * Below Android 12 no runtime permission is requested. Enabling writes the flag and logs only
     * if it was off, but it always calls MusicPlayer.applySettings. Disabling always writes,
     * applies and logs. Any Exception or Error is caught and printed, not rethrown.
     */
    private void applyBluetoothSetting(boolean isChecked) {
        try {
            if (isChecked) {
                boolean needRequestPermission = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    needRequestPermission = !PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
                }
                // The switch is left untouched here and turns on only after onPermissionResult
                // reports success.
                if (needRequestPermission) {
                    permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT});
                } else {
                    swViaBluetooth.setChecked(true);
                    if (!PreferenceHelper.getOnOffAllowAutoplay(context)) {
                        PreferenceHelper.setOnOffAllowAutoplay(context, true);
                        FirebaseEvents.logExtraEvent("settings_function", "st_headset_auto_play_enable");
                    }
                    MusicPlayer.applySettings(true);
                }

            } else {
                swViaBluetooth.setChecked(false);
                PreferenceHelper.setOnOffAllowAutoplay(context, false);
                MusicPlayer.applySettings(false);
                FirebaseEvents.logExtraEvent("settings_function", "st_headset_auto_play_disable");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes and logs only when the stored value differs, so setting the same state twice logs
     * once.
     */
    private void applyPauseMusicSetting(boolean isChecked) {
        if (isChecked) {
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

    /**
     * Only the headphone switch gets a listener. Attaching it after loadSettings keeps the initial
     * setChecked call from writing or logging.
     */
    private void setupListeners() {
        // Navigation
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        // Switch changes
        swHeadphone.setOnCheckedChangeListener(this::onHeadphoneChanged);
    }

    private void loadSettings() {
        // Example: on Android 12 or later, without the permissions and with autoplay stored on,
        // enable is false, so the flag is cleared and the switch shows off. Before Android 12,
        // enable simply takes the stored flag.
        boolean enable = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionUtils.isGranted(MusicPlayer.getBluetoothPermissions());
        if (!enable && PreferenceHelper.getOnOffAllowAutoplay(context)) {
            PreferenceHelper.setOnOffAllowAutoplay(context, false);
        } else {
            enable = PreferenceHelper.getOnOffAllowAutoplay(context);
        }
        swViaBluetooth.setChecked(enable);
        swHeadphone.setChecked(PreferenceHelper.getOnOffMusicHeadphoneDetach(context));
    }

    @OnClick({R.id.rl_via_bluetooth, R.id.rl_headphone})
    public void onClickedView(View view) {
        switch (view.getId()) {
            case R.id.rl_via_bluetooth:
                // Passes the wanted new state rather than toggling the switch, because the
                // Bluetooth switch has no listener and may have to wait for a permission answer.
                applyBluetoothSetting(!swViaBluetooth.isChecked());
                break;
            case R.id.rl_headphone:
                // Toggling fires onHeadphoneChanged, which stores the setting.
                swHeadphone.setChecked(!swHeadphone.isChecked());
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
        View view = inflater.inflate(R.layout.fragment_headset_setting, container, false);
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
        FirebaseEvents.logExtraEvent("app_screen_view", "setting_headset");
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show bottom native ad
        if (AdsUtils.shouldShowAds(getContext())) {
            AdsModule.getInstance().showBottomNativeAd(frBottomNativeAd);
        }
    }
}
