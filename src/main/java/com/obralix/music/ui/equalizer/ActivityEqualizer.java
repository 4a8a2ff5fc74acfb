/*
 * Builds the equalizer screen: a master switch, one tab per preset, one slider per band,
 * bass-boost and virtualizer dials, and a reverb picker, all driving the EqualizerController that
 * MusicPlayer exposes. onCreate binds the views, and initViews reads a controller (the equalizer
 * session, else the player session) to fill presets, dB labels, sliders, tabs and effect states,
 * then reflects the saved enabled preference in the switch. Switch changes enable or disable the
 * effect asynchronously, and the result lands in applyEnabledState, which rebuilds the controls.
 * Moving a slider while a built-in preset is selected resets the bands and moves the tabs back to
 * the first tab, guarded by the shared seeking flag; presets, tabs and selectedPosition share one
 * index order.
 */
package com.obralix.music.ui.equalizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.screen_event.setting.EqualizerEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption;
import com.obralix.music.utils.MusicUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import analytics.FirebaseEvents;
import bottomsheet.BottomMenuDialogFactory;

import audio.equalizer.EqualizerController;
import audio.equalizer.EqualizerHelper;
import audio.equalizer.EqualizerPreset;

public class ActivityEqualizer extends PlaybackActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Static, so it is shared by every call to start; it holds the time of the last launch that
     * was accepted.
     */
    private static long lastClickTime;
    /**
     * One holder per band, in band order; applyBandLevels indexes it by position in a level array,
     * so that array must not be longer than the number of sliders built.
     */
    private final ArrayList<EqualizerBandHolder> bandViews = new ArrayList<>();
    /**
     * Copy of the controller's presets in tab order; selectedPosition and tab positions index into
     * it.
     */
    private final ArrayList<EqualizerPreset> presets = new ArrayList<>();

    /**
     * Overlay covering the controls while the effect is off; tapping it reveals the enable hint
     * through clickDisable.
     */
    @BindView(R.id.fr_disable_equalizer)
    FrameLayout fr_disable_equalizer;
    @BindView(R.id.txt_please_enable_equalizer)
    TextView txt_please_enable_equalizer;

    @BindView(R.id.sw_onoff_eq)
    SwitchCompat equalizerSwitch;
    @BindView(R.id.ll_band_container)
    LinearLayout llBandContainer;
    @BindView(R.id.tv_max_db)
    TextView tvDbMax;
    @BindView(R.id.tv_middle_db)
    TextView tvDbMiddle;
    @BindView(R.id.tv_min_db)
    TextView tvDbMin;
    @BindView(R.id.tv_reverb_name)
    TextView tvReverbName;


    @BindView(R.id.controllerBass)
    AnalogController bassController;
    @BindView(R.id.controllerVirtualizer)
    AnalogController virtualizerController;

    @BindView(R.id.tv_label_bass)
    TextView lbBass;
    @BindView(R.id.tv_label_virtualizer)
    TextView lbVirt;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_label_unsupport_bass)
    TextView lbUnsupportBass;
    @BindView(R.id.tv_label_unsupport_virt)
    TextView lbUnsupportVirt;

    @BindView(R.id.ll_virtual_container)
    ViewGroup llVirtualContainer;
    @BindView(R.id.ll_bass_container)
    ViewGroup llBassContainer;
    @BindView(R.id.fl_effect_area)
    ViewGroup flEffectArea;


    /**
     * Set just before the switch is unchecked in code, so that the next onSwitchCheckedChanged
     * call returns early and clears it, consuming the flag once.
     */
    private boolean ignoreSwitchEvent = false;
    /**
     * Position of the selected tab; incoming tab positions are compared against it so that
     * reselecting the same position does not reapply the preset.
     */
    private int selectedPosition;
    /**
     * True only while onTouchUp is moving the tabs back to the first tab; handler runnables and
     * tab callbacks read it to defer slider writes and to skip applyPreset.
     */
    private volatile boolean seeking = false;
    /**
     * True when some activity on the device handles the system audio-effect control panel intent.
     */
    private boolean reverbSupported;

    TabLayout tabLayout;

    @Override
    protected String getScreenName() {
        return "equalizer";
    }

    /**
     * Drops any call made within 1000 ms of the last accepted one, so two taps 400 ms apart open
     * only one screen. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity.
     */
    public static void start(Context context) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(context, ActivityEqualizer.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_equalizer);
        ButterKnife.bind(this);
        tabLayout = findViewById(R.id.tab_eq_profiles);

        // Computed before initViews so the flag is set before any control is built.
        reverbSupported = isSystemEqualizerAvailable();
        updateTheme(findViewById(R.id.equalizer_main_background));
        initViews();

        FirebaseEvents.logExtraEvent("app_screen_view", "equalizer");
    }

    /**
     * resolveActivity returns null when no installed activity matches the intent, which yields
     * false.
     */
    private boolean isSystemEqualizerAvailable() {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        return intent.resolveActivity(packageManager) != null;
    }

    /**
     * Callback for async enable calls whose result is not needed.
     */
    private static void ignoreResult(@Nullable Boolean result) {
    }

    @OnClick(R.id.fr_disable_equalizer)
    void clickDisable() {
        txt_please_enable_equalizer.setVisibility(View.VISIBLE);
    }

    private void onReverbClicked(View view) {
        FirebaseEvents.logClickEvent(EqualizerEv.REVERB);
        showReverbPicker();
    }

    private void onBackClicked(View view) {
        FirebaseEvents.logClickEvent(EqualizerEv.BACK);
        onBackPressed();
    }

    /**
     * The switch stays unclickable until a result arrives: applyEnabledState restores clickability
     * on the async paths, and the failure branch restores it directly after reverting the switch.
     */
    private void onSwitchCheckedChanged(CompoundButton btn, boolean isChecked) {
        equalizerSwitch.setClickable(false);
        if (ignoreSwitchEvent) {
            ignoreSwitchEvent = false;
            return;
        }

        if (isChecked) {
            FirebaseEvents.logClickEvent(EqualizerEv.ENABLE_EQUALIZER);

            // The preference is written before the session call and the controller lookup, so it
            // records the user's choice even when no controller exists.
            EqualizerController.setEnabledPreference(getContextRef(), true);
            EqualizerController.closeAudioSession(ActivityEqualizer.this, MusicPlayer.getAudioSessionId());

            EqualizerController eq = MusicPlayer.getEqualizerSession();
            if (eq == null) {
                eq = MusicPlayer.getPlayerSession();
            }

            // With no controller, the switch is reverted with ignoreSwitchEvent set, so the revert
            // returns early instead of running the disable branch, and the overlay goes back up.
            if (eq == null) {
                showMessage(R.string.str_alert_title_failure, R.string.str_eq_msg_not_init2);
                ignoreSwitchEvent = true;
                equalizerSwitch.setChecked(false);

                setControlsEnabled(false);
                equalizerSwitch.setClickable(true);
            } else {
                eq.enableAsync(true, compositeDisposable, result -> applyEnabledState(result));
            }
        } else {
            FirebaseEvents.logClickEvent(EqualizerEv.DISABLE_EQUALIZER);

            EqualizerController.setEnabledPreference(getContextRef(), false);
            EqualizerController.openAudioSession(ActivityEqualizer.this, MusicPlayer.getAudioSessionId());

            EqualizerController eq = MusicPlayer.getEqualizerSession();
            // The overlay goes up at once, and the async disable result is then applied again
            // through applyEnabledState.
            if (eq != null) {
                applyEnabledState(false);

                eq.enableAsync(false, compositeDisposable, result -> applyEnabledState(result));
            } else {
                applyEnabledState(false);
            }
        }
    }

    /**
     * Async callbacks can arrive after the screen is closing, so it returns early to avoid
     * touching views then. When enabled and a controller is found, presets, sliders, tabs, dials
     * and reverb are reloaded before the overlay is removed; when no controller is found, only
     * clickability is restored.
     */
    private void applyEnabledState(boolean enabled) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        equalizerSwitch.setClickable(true);

        if (enabled) {
            EqualizerController controller = MusicPlayer.getEqualizerSession();
            if (controller == null) {
                controller = MusicPlayer.getPlayerSession();
            }
            if (controller != null) {
                loadEqualizerState(controller);
                setupTabs(controller);
                setControlsEnabled(true);
                updateEffectAvailability(controller);
                updateReverb(controller);
                controller.enableAsync(true, compositeDisposable, result -> ignoreResult(result));
            }
        } else {
            setControlsEnabled(false);
        }
    }

    /**
     * Listeners are cleared before tabs are removed and added, so selecting tabs here does not
     * reach onTabSelected and applyPreset. Each tab's tag holds its preset index; the tab whose
     * index equals the controller's current preset is selected and its position kept, and if none
     * matches, selectedPosition stays 0.
     */
    private void setupTabs(@NonNull EqualizerController controller) {
        if (tabLayout == null) {
            return;
        }

        selectedPosition = 0;
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        int currentPreset = controller.getCurrentPreset();

        int index = 0;
        for (EqualizerPreset preset : controller.getPresets()) {
            TabLayout.Tab tab = tabLayout.newTab();
            int i = index;
            tab.view.setOnClickListener(v -> onTabClicked(i, v));
            tab.setText(preset.getPresetName());
            tab.setTag(preset.getPresetIndex());
            tabLayout.addTab(tab);
            if (preset.getPresetIndex() == currentPreset) {
                tab.select();
                selectedPosition = index;
            }
            index++;
        }

        // Listener restored only after the tabs are rebuilt; the sliders and dials are then set
        // from the controller's stored levels and saved strengths.
        tabLayout.addOnTabSelectedListener(this);
        applyBandLevels(controller.getBandLevels());
        applyBassBoost(controller);
        updateVirtualizerProgress(controller);
    }

    /**
     * The first selected entry is the Integer id of the chosen option, which equals the reverb
     * preset value and is narrowed to short. An empty selection leaves the dialog open.
     */
    private static void onPresetConfirmed(OnPresetSelectedListener listener, View view, Dialog dialog, List items, List selected) {
        FirebaseEvents.logClickEvent(EqualizerEv.POPUP_PRESET_CONFIRM);

        if (selected.size() > 0) {
            listener.onPresetSelected((short) ((Integer) selected.get(0))
                    .intValue());
            dialog.dismiss();
        }
    }

    private static void onPresetCancelled(View view, Dialog dialog, List items, List selected) {
        FirebaseEvents.logClickEvent(EqualizerEv.POPUP_PRESET_CANCEL);

        dialog.dismiss();
    }

    /**
     * The ids here are the option ids given in showReverbMenu, where 6 is the traditional item;
     * any other id logs nothing.
     */
    private static void trackReverbSelection(int groupId, int reverbId) {
        EqualizerEv reverbAction = null;
        switch (reverbId) {
            case 0:
                reverbAction = EqualizerEv.POPUP_PRESET_NONE;
                break;
            case 1:
                reverbAction = EqualizerEv.POPUP_PRESET_SMALL_ROOM;
                break;
            case 2:
                reverbAction = EqualizerEv.POPUP_PRESET_MEDIUM_ROOM;
                break;
            case 3:
                reverbAction = EqualizerEv.POPUP_PRESET_LARGE_ROOM;
                break;
            case 4:
                reverbAction = EqualizerEv.POPUP_PRESET_MEDIUM_HALL;
                break;
            case 5:
                reverbAction = EqualizerEv.POPUP_PRESET_LARGE_HALL;
                break;
            case 6:
                reverbAction = EqualizerEv.POPUP_PRESET_TRADITIONAL;
                break;
        }

        if (reverbAction != null) {
            FirebaseEvents.logClickEvent(reverbAction);
        }
    }

    /**
     * Tab view clicks only log an analytics event for the position.
     */
    private void onTabClicked(int position, View v) {
        trackTabEvent(position);
    }

    /**
     * Only the equalizer session is used here, with no player-session fallback; usePreset returns
     * the band levels that are then shown on the sliders.
     */
    private void applyPreset(EqualizerPreset preset) {
        EqualizerController controller = MusicPlayer.getEqualizerSession();
        if (controller != null) {
            applyBandLevels(controller.usePreset(preset.getPresetIndex()));
        } else {
            showServiceError();
        }
    }

    /**
     * The loop runs over levels.length, so every level is written to the slider at the same index.
     */
    private void applyBandLevels(short[] levels) {
        for (int i = 0; i < levels.length; i++) {
            bandViews.get(i)
                    .setLevel(levels[i]);
        }
    }

    private void loadEqualizerState(@NonNull EqualizerController controller) {
        presets.clear();
        presets.addAll(controller.getPresets());
        updateDbLabels(controller);
        buildBandSliders(controller);
    }

    /**
     * Range values are divided by 100 for display: for example, -1500 and 1500 give "-15dB" and
     * "15dB", and a middle label of "0". The pattern keeps at most one decimal, and US symbols
     * force a dot separator in any locale.
     */
    private void updateDbLabels(@NonNull EqualizerController controller) {
        short[] range = controller.getBandLevelRange();
        float min = range[0] / 100f;
        float max = range[1] / 100f;

        NumberFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

        tvDbMax.setText(format.format(max) + "dB");
        tvDbMin.setText(format.format(min) + "dB");
        tvDbMiddle.setText(format.format((min + max) / 2));
    }

    /**
     * The container and holder list are cleared first so a rebuild does not stack sliders; width 0
     * with weight 1 splits the width equally among the bands.
     */
    private void buildBandSliders(@NonNull EqualizerController controller) {
        llBandContainer.removeAllViews();
        bandViews.clear();

        short numBands = controller.getNumberOfBands();
        LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

        short[] range = controller.getBandLevelRange();
        final int[] centerFreqs = controller.getCenterFrequencies();

        for (int i = 0; i < numBands; i++) {
            EqualizerBandHolder viewHolder = new EqualizerBandHolder(getContextRef(), i);
            // Band index captured for the analytics event logged on touch up.
            int id = i;
            viewHolder.bindSeekBar(range, new EqualizerSeekBar.OnSeekBarChangeListener() {
                // One main-looper handler per slider, used to queue level writes and deferred
                // retries.
                final Handler tracker = new Handler(Looper.getMainLooper());

                private void applyDelayedProgress(EqualizerSeekBar bar, int progress) {
                    onSliderProgress(bar, progress);
                }

                // Writes the level only when an equalizer session exists; the value returned by
                // setBandLevel is what the slider's text shows.
                private static void applyBandLevel(int progress, EqualizerBandHolder holder) {
                    short level = (short) progress;
                    if (MusicPlayer.getEqualizerSession() != null) {
                        holder.setLevelText(MusicPlayer.getEqualizerSession()
                                .setBandLevel(holder.getBandIndex(), level));
                    }
                }

                private void onSliderProgress(EqualizerSeekBar bar, int progress) {
                    // While the tabs are being reset to the custom preset, retry later
                    if (ActivityEqualizer.this.seeking) {
                        tracker.postDelayed(() -> applyDelayedProgress(bar, progress), 200L);
                    } else {
                        tracker.removeCallbacks(null);
                        tracker.post(() -> applyBandLevel(progress, viewHolder));
                    }
                }

                @Override
                public void onTouchDown(EqualizerSeekBar bar) {
                }

                @Override
                public void onProgressChanged(EqualizerSeekBar bar, int progress) {
                    onSliderProgress(bar, progress);
                }

                // If the selected preset has a negative index, the moved band is saved into it.
                // Otherwise the user edited a built-in preset: with seeking set, bands are reset,
                // the first tab is selected with listeners off, and selectPresetTab only records
                // the new position instead of applying a preset over the slider just moved. For
                // example, with tab 3 selected, a drag ends with selectedPosition 0 and no preset
                // reapplied.
                @Override
                public void onTouchUp(EqualizerSeekBar bar) {
                    EqualizerController controller = MusicPlayer.getEqualizerSession();
                    if (controller == null) {
                        showServiceError();
                    } else {
                        int presetIndex = presets.get(selectedPosition)
                                .getPresetIndex();
                        if (presetIndex < 0) {
                            controller.saveBandLevel(presetIndex, viewHolder.getBandIndex());
                        } else {
                            ActivityEqualizer.this.seeking = true;
                            controller.resetBands();

                            if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                                tabLayout.clearOnTabSelectedListeners();
                                tabLayout.getTabAt(0)
                                        .select();
                                tabLayout.addOnTabSelectedListener(ActivityEqualizer.this);
                                int sel = tabLayout.getSelectedTabPosition();
                                selectPresetTab(sel);
                            }

                            selectedPosition = 0;
                            ActivityEqualizer.this.seeking = false;
                        }
                    }
                    FirebaseEvents.logClickEvent(EqualizerEv.seek(id));
                }
            });
            viewHolder.setFrequency(centerFreqs[i]);
            bandViews.add(viewHolder);
            llBandContainer.addView(viewHolder.getRootView(), sliderParams);
        }
    }

    /**
     * Each unsupported effect gets a grey label, a visible "unsupported" note and a disabled dial;
     * a supported one gets the reverse.
     */
    private void updateEffectAvailability(@NonNull EqualizerController controller) {
        if (controller.isBassBoostSupported()) {
            lbBass.setTextColor(ContextCompat.getColor(this, R.color.white));
            lbUnsupportBass.setVisibility(View.GONE);

            bassController.setEnabled(true);
            bassController.invalidate();
        } else {
            lbBass.setTextColor(ContextCompat.getColor(this, R.color.gray));
            lbUnsupportBass.setVisibility(View.VISIBLE);

            bassController.setEnabled(false);
            bassController.invalidate();
        }

        if (controller.isVirtualizerSupported()) {
            lbVirt.setTextColor(ContextCompat.getColor(this, R.color.white));
            lbUnsupportVirt.setVisibility(View.GONE);

            virtualizerController.setEnabled(true);
            virtualizerController.invalidate();
        } else {
            lbVirt.setTextColor(ContextCompat.getColor(this, R.color.gray));
            lbUnsupportVirt.setVisibility(View.VISIBLE);

            virtualizerController.setEnabled(false);
            virtualizerController.invalidate();
        }
    }

    /**
     * Shows the current reverb name and sets the label's click listener each time the state is
     * reloaded.
     */
    private void updateReverb(@NonNull EqualizerController controller) {
        short reverbPreset = controller.getPresetReverbPreset();
        tvReverbName.setText(getReverbName(reverbPreset));
        tvReverbName.setOnClickListener(this::onReverbClicked);
    }

    /**
     * The plate preset is shown as "traditional", and any value outside the known constants falls
     * back to "none".
     */
    private String getReverbName(short reverbPreset) {
        switch (reverbPreset) {
            case PresetReverb.PRESET_SMALLROOM:
                return getString(R.string.str_small_room);
            case PresetReverb.PRESET_MEDIUMROOM:
                return getString(R.string.str_medium_room);
            case PresetReverb.PRESET_LARGEROOM:
                return getString(R.string.str_large_room);
            case PresetReverb.PRESET_MEDIUMHALL:
                return getString(R.string.str_medium_hall);
            case PresetReverb.PRESET_LARGEHALL:
                return getString(R.string.str_large_hall);
            case PresetReverb.PRESET_PLATE:
                return getString(R.string.str_traditional);
            case PresetReverb.PRESET_NONE:
            default:
                return getString(R.string.str_none);
        }
    }

    /**
     * Uses only the equalizer session; the current preset is passed so the menu opens with it
     * checked.
     */
    private void showReverbPicker() {
        EqualizerController controller = MusicPlayer.getEqualizerSession();
        if (controller == null) {
            showServiceError();
        } else {
            short reverbPreset = controller.getPresetReverbPreset();
            OnPresetSelectedListener listener = this::setReverbPreset;
            showReverbMenu(this, reverbPreset, listener);
        }
    }

    /**
     * Changes the effect first, then updates the label from the same value.
     */
    private void setReverbPreset(short preset) {
        if (MusicPlayer.getEqualizerSession() == null) {
            showServiceError();
        } else {
            MusicPlayer.getEqualizerSession()
                    .setPresetReverbPreset(preset);
            tvReverbName.setText(getReverbName(preset));
        }
    }

    /**
     * The item ids 0 to 6 match the PresetReverb constant values, so a confirmed id can be passed
     * directly to setPresetReverbPreset; traditional is listed second but keeps id 6. The dialog
     * holds a single group with id 101, and setSelectedId checks the current preset.
     */
    private void showReverbMenu(BaseActivity activity, int reverbPreset, OnPresetSelectedListener listener) {
        List options = Collections.singletonList(BottomMenuGroupSwitcherOption.newInstance(101, Arrays.asList(
                BottomMenuItemSwitcherOption.newInstance(0, activity.getString(R.string.str_none)),
                BottomMenuItemSwitcherOption.newInstance(6, activity.getString(R.string.str_traditional)),
                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.str_small_room)),
                BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.str_medium_room)),
                BottomMenuItemSwitcherOption.newInstance(3, activity.getString(R.string.str_large_room)),
                BottomMenuItemSwitcherOption.newInstance(4, activity.getString(R.string.str_medium_hall)),
                BottomMenuItemSwitcherOption.newInstance(5, activity.getString(R.string.str_large_hall))
        )).setSelectedId(reverbPreset));

        BottomMenuOptions.BottomMenuOptionsBuilder optionsBuilder = new BottomMenuOptions.BottomMenuOptionsBuilder();
        optionsBuilder.setTitle(R.string.str_preset_verb)
                .setBottomMenuItems(options)
                .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm, (view, dialog, items, selected) -> onPresetConfirmed(listener, view, dialog, items, selected)))
                .setCheckChangeListener(ActivityEqualizer::trackReverbSelection)
                .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel, (view, dialog, items, selected) -> onPresetCancelled(view, dialog, items, selected)));

        BottomMenuOptions menuOptions = optionsBuilder.build();
        BottomMenuDialogFactory.createForActivity(activity, menuOptions);
    }

    /**
     * Disabling also hides the hint, so a later tap on the overlay is needed to show it again.
     */
    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            fr_disable_equalizer.setVisibility(View.GONE);
        } else {
            fr_disable_equalizer.setVisibility(View.VISIBLE);
            txt_please_enable_equalizer.setVisibility(View.GONE);
        }
    }

    private void showServiceError() {
        MusicUtils.showToastRes(this, R.string.iap_system_fail, "eqact2");
    }

    /**
     * Maps tab position, not preset index, to an analytics event; positions past 10 log nothing.
     */
    private void trackTabEvent(int position) {
        EqualizerEv tabEvent = null;
        switch (position) {
            case 0:
                tabEvent = EqualizerEv.TAB_CUSTOM;
                break;
            case 1:
                tabEvent = EqualizerEv.TAB_NORMAL;
                break;
            case 2:
                tabEvent = EqualizerEv.TAB_CLASSICAL;
                break;
            case 3:
                tabEvent = EqualizerEv.TAB_DANCE;
                break;
            case 4:
                tabEvent = EqualizerEv.TAB_FLAT;
                break;
            case 5:
                tabEvent = EqualizerEv.TAB_FOLK;
                break;
            case 6:
                tabEvent = EqualizerEv.TAB_HEAVY_METAL;
                break;
            case 7:
                tabEvent = EqualizerEv.TAB_HIPHOP;
                break;
            case 8:
                tabEvent = EqualizerEv.TAB_JAZZ;
                break;
            case 9:
                tabEvent = EqualizerEv.TAB_POP;
                break;
            case 10:
                tabEvent = EqualizerEv.TAB_ROCK;
                break;
        }

        if (tabEvent != null) {
            FirebaseEvents.logClickEvent(tabEvent);
        }
    }

    /**
     * Dials are wired first, then state is loaded from the equalizer session or the player
     * session, and the switch is set from the saved preference.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        if (virtualizerController != null) {
            virtualizerController.setLabel("");
            virtualizerController.setMinMaxLabels(getString(R.string.str_lbl_min), getString(R.string.str_lbl_max));
            virtualizerController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    EqualizerController controller = MusicPlayer.getEqualizerSession();
                    if (controller != null) {
                        // Dial steps 0..19 map to effect strength 0..1000
                        controller.setVirtualizerStrength((short) (progress * 1000 / 19));
                    }
                }

                @Override
                public void onStopTracking() {
                    EqualizerHelper.attachListener(this);
                    FirebaseEvents.logClickEvent(EqualizerEv.VIRTUALIZER);
                }
            });
        }

        if (bassController != null) {
            bassController.setLabel("");
            bassController.setMinMaxLabels(getString(R.string.str_lbl_min), getString(R.string.str_lbl_max));
            bassController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    EqualizerController controller = MusicPlayer.getEqualizerSession();
                    if (controller != null) {
                        // Same scale as the virtualizer dial: step 19 gives 1000 and step 1 gives
                        // 52.
                        controller.setBassBoostStrength((short) (progress * 1000 / 19));
                    }
                }

                @Override
                public void onStopTracking() {
                    EqualizerHelper.attachListener(this);
                    FirebaseEvents.logClickEvent(EqualizerEv.BASS);
                }
            });
        }

        EqualizerController controller = MusicPlayer.getEqualizerSession();
        if (controller == null) {
            controller = MusicPlayer.getPlayerSession();
        }

        if (controller != null) {
            loadEqualizerState(controller);
            setupTabs(controller);
            updateEffectAvailability(controller);
            updateReverb(controller);
        }

        // The switch is set here before its listener is attached, so these setChecked calls do not
        // run onSwitchCheckedChanged.
        if (EqualizerController.isEnabled(getContextRef())) {
            equalizerSwitch.setChecked(true);

            if (controller == null) {
                showMessage(R.string.str_alert_title_failure, R.string.str_eq_msg_not_init2);
                ignoreSwitchEvent = false;
                equalizerSwitch.setChecked(false);

                setControlsEnabled(false);
            } else {
                setControlsEnabled(true);
            }
        } else {
            equalizerSwitch.setChecked(false);
            setControlsEnabled(false);
        }

        // Attached last so user toggles, not setup, reach the handler.
        equalizerSwitch.setOnCheckedChangeListener(this::onSwitchCheckedChanged);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        onPresetTabSelected(tab.getPosition());
    }

    /**
     * Ignores the position already selected; while seeking, it only records the position and skips
     * applyPreset.
     */
    private void onPresetTabSelected(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            if (seeking) {
                return;
            }
            applyPreset(presets.get(position));
        }
    }

    /**
     * Same logic as onPresetTabSelected; onTouchUp calls it with seeking set, so it only records
     * the position.
     */
    private void selectPresetTab(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            if (seeking) {
                return;
            }
            applyPreset(presets.get(position));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    
    /**
     * A virtualizer value saved under "virtualizer" in "audio_effects" takes precedence; the
     * controller's strength is used only when the key is absent.
     */
    private void updateVirtualizerProgress(EqualizerController equalizerHelper) {
        if (equalizerHelper != null && bassController != null) {
            SharedPreferences prefs = getSharedPreferences("audio_effects", Context.MODE_PRIVATE);
            int virtualizerValue = prefs.getInt("virtualizer", equalizerHelper.getVirtualizerStrength());
            // Rescales strength 0..1000 to dial steps 0..19, rounded to the nearest step. 1000
            // gives 19, and a stored 526, written from step 10, reads back as 10.
            virtualizerValue = (virtualizerValue * 19 + 500) / 1000;
            // Any strength below 27 rounds to step 0 and is shown as step 1.
            if (virtualizerValue == 0)
                virtualizerController.setProgress(1);
            else
                virtualizerController.setProgress(virtualizerValue);
        }
    }

    
    /**
     * Reads "bassboost" from the same preferences and rescales it the same way: a stored 1000
     * gives step 19, and a stored 20 gives (380 + 500) / 1000 = 0, shown as step 1.
     */
    public void applyBassBoost(EqualizerController equalizerHelper) {
        if (equalizerHelper != null && bassController != null) {
            SharedPreferences prefs = getSharedPreferences("audio_effects", Context.MODE_PRIVATE);
            int bassBoostValue = prefs.getInt("bassboost", equalizerHelper.getBassBoostStrength());
            bassBoostValue = (bassBoostValue * 19 + 500) / 1000;
            if (bassBoostValue == 0)
                bassController.setProgress(1);
            else
                bassController.setProgress(bassBoostValue);
        }
    }

    /**
     * Receives the reverb preset id chosen in the picker, already narrowed to short.
     */
    public interface OnPresetSelectedListener {
        void onPresetSelected(short preset);
    }
}
