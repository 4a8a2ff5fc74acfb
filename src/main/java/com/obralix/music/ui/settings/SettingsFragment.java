/*
 * Drives a settings screen that mirrors stored preferences into switches and labels and writes
 * user changes back through PreferenceHelper. After the view is inflated, onContentCreated binds
 * views with ButterKnife, registers on the default EventBus and calls refreshSettings. Because
 * binding comes first, every ButterKnife listener is already live while the initial switch states
 * are applied. onDestroyView undoes both the binding and the registration. Changes other screens
 * react to are posted on the bus, while the fragment itself listens for hide-short-song and
 * audio-focus events, and for player pause and stop callbacks between onResume and onPause.
 */
package com.obralix.music.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.DialogHelper;
import com.obralix.music.helper.MusicScanner;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.lockscreen.LockScreenController;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.theme.ActivityChangeThemeNew_2;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.ui.trash.ActivityTrash;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.AppLinks;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import app.events.EventEnvelope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tabs.TabItem;

import app.dialog.DialogUtils;

import app.di.AppModule;

import org.greenrobot.eventbus.ThreadMode;

import player.callback.PlayerCallback;

import app.songlist.ItemMoveCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements MusicScanner.ScanListener so a scanner can report its progress to this fragment, and
 * PlayerCallback so the sleep-timer label can refresh when playback pauses or stops.
 */
@Deprecated
public class SettingsFragment extends AsyncFragment implements MusicScanner.ScanListener, PlayerCallback {

    @BindView(R.id.tg_album_type)
    SwitchCompat swAlbumType;

    @BindView(R.id.tg_fade_volume)
    SwitchCompat swFadeVolume;

    @BindView(R.id.tg_play_lockscreen)
    SwitchCompat swLockScreen;

    @BindView(R.id.tg_play_allow_autoplay)
    SwitchCompat swAllowAutoplay;

    @BindView(R.id.tg_shake_change_song)
    SwitchCompat swShakeHand;

    @BindView(R.id.tg_hide_div_line)
    SwitchCompat swHideDivLine;

    @BindView(R.id.tg_gapless)
    SwitchCompat swGapless;

    @BindView(R.id.sw_hide_song)
    SwitchCompat sw_hide_song;

    @BindView(R.id.sw_remember_played_position)
    SwitchCompat swRememberPlayedPosition;

    @BindView(R.id.ll_settings_fade_volume)
    View llSettingFadeVolume;

    @BindView(R.id.tv_settings_language)
    TextView tvSettingLanauge;

    @BindView(R.id.ll_settings_gift)
    RelativeLayout rlGift;

    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;

    @BindView(R.id.ll_settings_get_pro_version)
    LinearLayout llGetProVersion;

    @BindView(R.id.ll_ignore_bat_opt)
    LinearLayout ll_ignore_bat_opt;

    @BindView(R.id.ll_settings_shake_change_song)
    View llSettingShakeChangeSong;

    @BindView(R.id.tv_timer)
    TextView tvTimer;

    @BindView(R.id.line_item_remove_ads)
    View lineItemRemoveAds;

    @BindView(R.id.tv_label_item_remove_ads)
    TextView tvItemRemoveAds;

    @BindView(R.id.line_ignore_bat_opt)
    View line_ignore_bat_opt;

    @BindView(R.id.tv_hide_short_time)
    TextView tv_hide_short_time;

    @BindView(R.id.tv_audio_focus_now)
    TextView tv_audio_focus_now;

    private Unbinder unbinder;
    /**
     * Wall-clock time in milliseconds when the fragment last showed the scanning message; it is
     * set only in onScanStarted.
     */
    private long lastScanTime = 0;

    private final List<Song> songs = new ArrayList<>();
    /**
     * Cached in onCreate and used by almost every later method, so those methods assume the
     * fragment was attached when onCreate ran.
     */
    private Context context;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onContentCreated(View view, Bundle savedInstanceState) {
        // Views must be bound before refreshSettings runs, because refreshSettings writes straight
        // into the bound switches and labels.
        unbinder = ButterKnife.bind(this, view);
        updateProVisibility();
        // Paired with the unregister in onDestroyView; registering twice without that unregister
        // would make EventBus throw.
        EventBus.getDefault().register(this);
        initView(view, savedInstanceState);
    }

    public void initView(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshSettings();
        setupListeners();
        // The language name is shown in its own language, e.g. a default locale of Locale.GERMANY
        // gives "Deutsch (Deutschland)" after the label.
        tvSettingLanauge.setText(context.getString(R.string.str_lb_st_language) + " - " + Locale
                .getDefault()
                .getDisplayName(Locale.getDefault()));
    }

    public void setupListeners() {
    }

    @OnClick(R.id.ll_settings_gift)
    void onOpenGift(){
    }


    @OnClick(R.id.ll_settings_change_theme)
    void onChangeThemes(){
        Intent intent = new Intent(context, ActivityChangeThemeNew_2.class);
        startActivity(intent);
    }

    @OnClick(R.id.ll_settings_language)
    void onChangeLanague() {
        // concat subscribes to the SIM source first and to the network source only after it
        // completes. The filter drops empty strings, and first("US") takes the first remaining
        // code, or "US" if none arrives. Work runs on the io scheduler and the result is delivered
        // on the main thread, so the dialog is built there. Errors go to onLanguageError.
        io.reactivex.Observable.concat(createSimCountryObservable(), createNetworkCountryObservable())
                .filter(SettingsFragment::isNotEmpty)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applyLanguage, this::onLanguageError);
    }

    /**
     * Accepts only two-character ISO codes and lowercases them with Locale.US, e.g. "BR" becomes
     * "br". If the SIM code is unusable and the phone is not CDMA, it tries the network code
     * instead. If neither is valid it emits nothing, on any exception it emits an empty string,
     * and in every case it completes.
     */
    private io.reactivex.Observable<String> createSimCountryObservable() {
        return io.reactivex.Observable.create((emitter) -> {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // Query first getSimCountryIso()
                String countryCode = tm.getSimCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    emitter.onNext(countryCode.toLowerCase(Locale.US));
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    // Fall back to the network country code
                    countryCode = tm.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        emitter.onNext(countryCode.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    /**
     * Emits a single empty string and completes; the isNotEmpty filter in onChangeLanague drops
     * that value, so this source never supplies a code.
     */
    public io.reactivex.Observable<String> createNetworkCountryObservable() {
        return io.reactivex.Observable.create((emitter) -> {
            try {
                throw new Exception();
            } catch (Exception e) {
                emitter.onNext("");
                emitter.onComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        (((AbsMainActivity) context)).addListener(this);
        // The sleep timer may have started or ended while the fragment was paused, so the label is
        // recomputed on every resume.
        updateTimerText();
    }

    @Override
    public void onPlay2() { }

    @Override
    public void onShuffle() { }

    @Override
    public void onRepeat() { }

    @Override
    public void onPause2() {
        // A pause can change the sleep-timer state, so the label is redrawn.
        updateTimerText();
    }

    @Override
    public void onStop2() {
        updateTimerText();
    }

    @Override
    public void onNext2() { }

    @Override
    public void onPrevious() { }

    @Override
    public void onComplete() { }

    public void onQueueChanged() { }

    public void onPlayingMetaChanged() { }

    public void onPlayStateChanged() { }

    @Override
    public void onResume2() { }

    @Override
    public void onSeekStart() { }

    @Override
    public void onSeekEnd() { }


    @Override
    public void onPause() {
        super.onPause();
        (((AbsMainActivity) context)).removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null if onContentCreated never ran, so unbinding is skipped in that case.
        if (unbinder != null)  unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    private static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }


    private void applyLanguage(String countryCode) {
        showLanguageDialog(countryCode);
    }

    /**
     * Falls back to the same "US" default that first("US") uses, so a failed lookup still opens
     * the dialog; any failure while building the dialog is only logged.
     */
    private void onLanguageError(Throwable error) {
        try {
            String lang = "US";
            showLanguageDialog(lang);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }


    /**
     * Builds the list in the order Auto, English, detected language (if any), then the remaining
     * languages sorted by name. For example, with array entries en, fr and de and a detected code
     * fr, the list becomes Auto, English, French name, then the sorted names of de and fr. The
     * detected language therefore appears twice. Entries are locale display names in their own
     * language, title-cased.
     */
    private void showLanguageDialog(String countryCode) {
        String[] languages = context.getResources().getStringArray(R.array.key_language_support);
        List<String> listLanguages = new ArrayList<>();
        String selectedItem = context.getString(R.string.str_auto);
        int selectedIndex = 0;
        boolean isMore = true;
        // The raw country code is mapped by MusicUtils.findLanguageCode; findCountryCode keeps
        // that mapped value for the comparisons and the insertion below.
        countryCode = MusicUtils.findLanguageCode(context, countryCode);
        String findCountryCode = countryCode;
        for (String lang : languages) {
            String[] codes = lang.split("-");
            Locale locale;
            if (codes.length > 1) {
                locale = new Locale(codes[0], codes[1]);
            } else {
                locale = new Locale(lang);
            }
            // Compares the stored language code with each array entry, so selectedItem ends up as
            // the display name of the saved language, or stays as the auto string.
            if (lang.equalsIgnoreCase(tabs.LocaleHelper.getLanguage(context))) {
                selectedItem = locale.getDisplayName(locale);
            }
            if (!lang.equalsIgnoreCase("en")) {
                // isMore starts true and becomes false once any non-English entry equals the
                // detected code; after that it can never turn true again.
                isMore = !lang.equalsIgnoreCase(findCountryCode) && isMore;
                listLanguages.add(MusicUtils.toTitleCase(locale.getDisplayName(locale)));
            }
        }
        // Sorting happens before the fixed entries are inserted at index 0, so Auto, English and
        // the detected language stay at the top.
        Collections.sort(listLanguages);

        // Show countryCode are found
        if (countryCode != null && !countryCode.equalsIgnoreCase("en") && !isMore) {
            // The detected language is added only when it exists in the supported array (isMore is
            // false) and is not English.
            listLanguages.add(0, MusicUtils.toTitleCase(new Locale(findCountryCode).getDisplayName(new Locale(findCountryCode))));
        }
        // English
        listLanguages.add(0, MusicUtils.toTitleCase(new Locale("en").getDisplayName(new Locale("en"))));
        // Auto
        listLanguages.add(0, MusicUtils.toTitleCase(context.getString(R.string.str_auto)));

        // The list holds title-cased names while selectedItem holds the raw display name, so the
        // comparison ignores case. If nothing matches, selectedIndex stays 0, which is Auto.
        for (int index = 0; index < listLanguages.size(); index++) {
            if (listLanguages.get(index).equalsIgnoreCase(selectedItem)) {
                selectedIndex = index;
                break;
            }
        }

        tabs.LocaleHelper.getLanguage(context);
        int finalSelectedIndex = selectedIndex;

        // Returning true from the single-choice callback lets the radio selection move; nothing is
        // saved until OK is pressed.
        DialogUtils.createDialogBuilder(context)
                .title(R.string.str_tt_select_language)
                .items(listLanguages)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.str_ok)
                .onPositive((dialog, which) -> {
                    // Pressing OK on the already selected entry changes nothing and shows no
                    // restart dialog.
                    if (dialog.getSelectedIndex() != finalSelectedIndex) {
                        if (dialog.getSelectedIndex() == 0) {
                            tabs.LocaleHelper.setLanguage(context, "auto");
                            showRestartDialog();
                        } else {
                            // The chosen text is mapped back to a code by comparing it, ignoring
                            // case, with each array entry's display name, and the first match
                            // wins. Both copies of a duplicated detected language map to the same
                            // code. If no entry matches, nothing is saved and no restart dialog
                            // appears.
                            String selected = listLanguages.get(dialog.getSelectedIndex());
                            for (String lang : languages) {
                                String[] codes = lang.split("-");
                                Locale locale;
                                if (codes.length > 1) {
                                    locale = new Locale(codes[0], codes[1]);
                                } else {
                                    locale = new Locale(lang);
                                }
                                if (selected.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                    tabs.LocaleHelper.setLanguage(context, lang);
                                    showRestartDialog();
                                    break;
                                }
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Shows a non-dismissable notice, then after one second closes it and posts LANGUAGE_CHANGE
     * for whatever listens to apply the new locale.
     */
    private void showRestartDialog() {
        MaterialDialog dialog = DialogUtils.createDialogBuilder(context)
                .content(R.string.str_s_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        // The no-argument Handler uses the looper of the calling thread, which here is the main
        // thread from the dialog callback. A failed dismiss is swallowed so the event is still
        // posted.
        new Handler().postDelayed(() -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            EventBus.getDefault().post(Event.LANGUAGE_CHANGE);
        }, 1000);
    }

    private void refreshSettings() {
        tvSettingsVersion.setText(context.getString(R.string.str_lbl_app_version) + " 1.37");

        // Listeners are already bound, so each setChecked here that changes a switch's state also
        // runs its @OnCheckedChanged handler, which writes the same value back; for gapless, it
        // also sends the broadcast.
        swAlbumType.setChecked(PreferenceHelper.getGridAlbum(context));
        swFadeVolume.setChecked(PreferenceHelper.getOnOffFadeVolume(context));
        swShakeHand.setChecked(PreferenceHelper.getOnOffShakeHand(context));
        swGapless.setChecked(PreferenceHelper.getGaplessPlay(context));

        boolean getOnOffPlayLockscreen = PreferenceHelper.getOnOffPlayLockscreen(context);
        // Check overlap permission
        if (!RuntimePermissions.checkOverlayPermission(context)) {
            // Without overlay permission the switch is forced off. setLockScreen(false) below then
            // stores false and unregisters the screen receiver, so the preference and the receiver
            // follow the permission.
            getOnOffPlayLockscreen = false;
        }
        swLockScreen.setChecked(getOnOffPlayLockscreen);
        setLockScreen(swLockScreen.isChecked());

        boolean getOnOffAllowAutoplay = PreferenceHelper.getOnOffAllowAutoplay(context);
        swAllowAutoplay.setChecked(getOnOffAllowAutoplay);
        // Passing the switch's current state back through setAllowAutoplay rewrites the stored
        // preference with the value just read.
        setAllowAutoplay(swAllowAutoplay.isChecked());

        boolean getOnOffHideDivLine = PreferenceHelper.getOnOffHideDivLine(context);
        swHideDivLine.setChecked(getOnOffHideDivLine);
        // setHideDivLine posts an event only when the stored value differs; here it was just read
        // from storage, so normally no event is posted.
        setHideDivLine(swHideDivLine.isChecked());

        sw_hide_song.setChecked(PreferenceHelper.getOnOffHideSong(context));
        long durationHideSong = PreferenceHelper.getDurationHideSong(context);
        updateHideShortTime(durationHideSong);

        boolean getOnOffSavePlayedSong = PreferenceHelper.getSavePlayedSong(context);
        swRememberPlayedPosition.setChecked(getOnOffSavePlayedSong);

        /**
         * Setting for Audio Focus
         */
        updateAudioFocusText();


        // isIgnoringBatteryOptimizations exists only from API 23. The battery row and its divider
        // are shown only on those versions, and only while the app is still subject to
        // optimization.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                line_ignore_bat_opt.setVisibility(View.VISIBLE);
                ll_ignore_bat_opt.setVisibility(View.VISIBLE);
            }else {
                line_ignore_bat_opt.setVisibility(View.GONE);
                ll_ignore_bat_opt.setVisibility(View.GONE);
            }
        }else {
            line_ignore_bat_opt.setVisibility(View.GONE);
            ll_ignore_bat_opt.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.ll_settings_album_view_type)
    public void OnClick(View view) {
        // setChecked already triggers onCheckedChanged through the bound listener, so this
        // explicit call stores the same value a second time.
        swAlbumType.setChecked(!swAlbumType.isChecked());
        onCheckedChanged(swAlbumType, swAlbumType.isChecked());
    }

    @OnCheckedChanged(R.id.tg_album_type)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setGridAlbum(context, isChecked);
    }

    @OnCheckedChanged(R.id.tg_fade_volume)
    public void onCheckedChangedFadeVolume(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setOnOffFadeVolume(context, isChecked);
    }

    @OnClick(R.id.ll_settings_shake_change_song)
    public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
        onCheckedChangeShakeSong(swShakeHand, swShakeHand.isChecked());
    }

    @OnClick(R.id.ll_settings_fade_volume)
    public void onClickFadeVolume() {
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
        onCheckedChangedFadeVolume(swFadeVolume, swFadeVolume.isChecked());
    }

    @OnClick(R.id.ll_settings_gapless)
    public void onItemGaplessClick(View view) {
        // Unlike the other rows, this one relies only on the bound @OnCheckedChanged listener,
        // onGaplessChanged, to persist and broadcast the new value.
        swGapless.setChecked(!swGapless.isChecked());
    }

    @OnCheckedChanged(R.id.tg_shake_change_song)
    public void onCheckedChangeShakeSong(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setOnOffShakeHand(context, isChecked);
        MusicPlayer.setShakeToChangeEnabled(isChecked);
    }

    /**
     * Writes and posts SONG_LIST_CHANGED only when the stored value actually changes. For example,
     * with false stored, calling true writes and posts once, and calling true again does nothing
     * beyond setting the switch.
     */
    public void setHideDivLine(boolean isChecked) {
        if (isChecked) {
            swHideDivLine.setChecked(true);
            if (!PreferenceHelper.getOnOffHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, true);
                EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
            }
        } else {
            swHideDivLine.setChecked(false);
            if (PreferenceHelper.getOnOffHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, false);
                EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
            }
        }
    }

    @OnClick(R.id.ll_settings_hide_div_line)
    public void onClickHideDiveLineLL() {
        swHideDivLine.setChecked(!swHideDivLine.isChecked());
        setHideDivLine(swHideDivLine.isChecked());
    }

    /**
     * Returning true consumes every touch so the switch never toggles itself; the state flips once
     * per ACTION_DOWN through setHideDivLine.
     */
    @OnTouch(R.id.tg_hide_div_line)
    public boolean onSwitchHideDivLine(SwitchCompat compoundButton, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            setHideDivLine(!swHideDivLine.isChecked());
        }
        return true;
    }

    /**
     * Same consumed-touch pattern as the divider switch. Turning the option off happens at once,
     * while turning it on is deferred to the duration dialog.
     */
    @OnTouch(R.id.sw_hide_song)
    public boolean onSwitchHideSong(SwitchCompat compoundButton, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            boolean isChecked = sw_hide_song.isChecked();
            if (isChecked) {
                sw_hide_song.setChecked(false);
                PreferenceHelper.setHideSongAndNotify(getActivity(), false);
                EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
                tv_hide_short_time.setVisibility(View.GONE);
            } else {
                // The switch is not turned on here; the dialog's callback does that after a
                // duration is picked. The duration label is made visible immediately.
                onDurationHideSong();
                tv_hide_short_time.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @OnClick(R.id.ll_settings_hide_song)
    public void onDurationHideSong() {
        // When a duration is picked, the switch is set on exactly when the time is not -9999, and
        // the same test is stored through setHideSongAndNotify. The switch update is posted 50 ms
        // later on a Handler tied to the calling thread, while the preference, label and
        // SONG_LIST_CHANGED post happen at once.
        ChooseTimeToHideSongDialog chooseTimeDialog = new ChooseTimeToHideSongDialog(getBaseActivity2());
        chooseTimeDialog.setListener(new ChooseTimeToHideSongDialog.OnDurationSelectedListener() {
            @Override
            public void onDurationSelected(long time) {
                // show Hide Short Song
                new Handler().postDelayed(() -> {
                    sw_hide_song.setChecked(time != -9999);
                }, 50);
                PreferenceHelper.setHideSongAndNotify(getActivity(), time != -9999);
                updateHideShortTime(time);
                EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
            }
        });
        chooseTimeDialog.buildDialog();
    }

    @OnCheckedChanged(R.id.tg_gapless)
    public void onGaplessChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is stored first, then announced with an explicit broadcast carrying
        // GAPLESS_VALUE and restricted to one named package, so components outside that package do
        // not receive it.
        PreferenceHelper.setGaplessPlay(context, isChecked);

        Intent i = new Intent("com.toh.mp3.music.player.gapless_changed");
        i.putExtra("GAPLESS_VALUE", isChecked);
        i.setPackage("com.toh.mp3.music.player");
        context.sendBroadcast(i);
    }

    @OnClick(R.id.ll_settings_play_in_lockscreen)
    public void onClickPlayOnScreen() {
        swLockScreen.setChecked(!swLockScreen.isChecked());
        setLockScreen(swLockScreen.isChecked());
    }

    /**
     * Turning on without overlay permission only starts the permission request; nothing is stored
     * and no receiver is registered. The preference and receiver change only when the permission
     * is already granted or when turning off.
     */
    public void setLockScreen(boolean isChecked) {
        if (isChecked) {
            // Check overlay permission
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                PreferenceHelper.setOnOffPlayLockscreen(context, true);
                // The screen receiver is registered and unregistered with the application context
                // rather than the fragment's host, and both calls use the same context.
                LockScreenController.registerScreenReceiver(getContext().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            PreferenceHelper.setOnOffPlayLockscreen(context, false);
            LockScreenController.unregisterScreenReceiver(getContext().getApplicationContext());
        }
    }

    @OnTouch(R.id.tg_play_lockscreen)
    public boolean onSwitchLockScreen(SwitchCompat compoundButton, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // As with the other touch handlers, the switch's own toggle is suppressed, and
            // setLockScreen decides the final state on ACTION_DOWN.
            setLockScreen(!swLockScreen.isChecked());
        }
        return true;
    }

    @OnClick(R.id.ll_settings_allow_autoplay)
    public void onClickAllowAutoplay() {
        swAllowAutoplay.setChecked(!swAllowAutoplay.isChecked());
        setAllowAutoplay(swAllowAutoplay.isChecked());
    }

    /**
     * Both branches set the switch and store the same boolean, so the result equals isChecked in
     * every case.
     */
    public void setAllowAutoplay(boolean isChecked) {
        if (isChecked) {
            swAllowAutoplay.setChecked(true);
            PreferenceHelper.setOnOffAllowAutoplay(context, true);
        } else {
            swAllowAutoplay.setChecked(false);
            PreferenceHelper.setOnOffAllowAutoplay(context, false);
        }
    }

    @OnTouch(R.id.tg_play_allow_autoplay)
    public boolean onSwitchAllowAutoplay(SwitchCompat compoundButton, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            setAllowAutoplay(!swAllowAutoplay.isChecked());
        }
        return true;
    }

    @OnClick(R.id.ll_effect)
    public void onClickEffect() {
        MusicUtils.openEqualizer(context);
    }

    @OnClick(R.id.ll_settings_feedback)
    void onFeedback() {
        AppLinks.sendFeedback(getBaseActivity2());
    }

    @OnClick(R.id.ll_settings_manage_trash)
    void onManageTrash() {
        startActivity(new Intent(context, ActivityTrash.class));
    }

    @OnClick(R.id.ll_settings_share)
    void onShareApp() {
        AppLinks.shareApp(context);
    }

    @OnClick(R.id.ll_settings_rate)
    void onRateUs() {
        AppLinks.rateApp(context);
    }

    @OnClick(R.id.ll_settings_smart_share)
    public void onClickSmartShare() {
    }

    @OnClick(R.id.ll_settings_hiden_tab)
    void onHidenTabs(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_manage_tabs, null);
        builder.setView(v);
        Dialog dialog = builder.create();
        // Uses the default theme id when it is a Theme instance; otherwise it falls back to the
        // saved theme, whose startColor becomes the dialog background.
        Object theme = ThemeControl.getInstance().getDefaultId();
        Theme myTheme;
        if (theme instanceof Theme) {
            myTheme = (Theme) theme;
        } else {
            myTheme = ThemeControl.getSavedTheme();
        }
        v.findViewById(com.utility.R.id.container).setBackgroundResource(myTheme.startColor);


        RecyclerView rvTabList = v.findViewById(R.id.rv_tab_list);
        List<TabItem> tabsList = PreferenceHelper.getTabItemsWithOrder(context);
        TabAdapter adapter = new TabAdapter(context, tabsList);
        // ItemMoveCallback wraps the adapter so drag gestures from the ItemTouchHelper reorder the
        // adapter's tab list in place.
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        adapter.setItemTouchHelper(touchHelper);
        rvTabList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvTabList.setAdapter(adapter);
        touchHelper.attachToRecyclerView(rvTabList);
        adapter.notifyDataSetChanged();

        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK stores the adapter's current order and posts MAIN_TAB_CHANGE so the main
                // screen rebuilds its tabs; Cancel closes the dialog without saving the
                // reordering.
                PreferenceHelper.saveTabOrder(context, adapter.getTabs());
                EventBus.getDefault().post(Event.MAIN_TAB_CHANGE);
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @OnClick(R.id.ll_settings_exclude_song)
    void onExcludeSongs(){

    }


    @OnClick(R.id.ll_settings_sleep_time)
    public void onSleepTimer() {
    }

    private void updateTimerText() {
        // The null check covers calls made while no view is bound, such as player callbacks
        // arriving around the view's destruction.
        if (tvTimer != null) {
            // A positive end time means a timer is set and is shown in bold after the label; zero
            // or a negative value hides the line.
            if (MusicPlayer.getSleepTimerEnd() > 0) {
                Spanned spanned = Html.fromHtml(getString(R.string.str_music_turn_off_2) + " <b>" + DeviceUtils.formatTime(MusicPlayer.getSleepTimerEnd()) + "</b>");
                tvTimer.setText(spanned);
                tvTimer.setVisibility(View.VISIBLE);
            } else {
                tvTimer.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.ll_ignore_bat_opt)
    public void OnClickIgnoreBat(View view) {
        MusicUtils.buildIgnoreBatteryOptimizationDialog(context, null).show();
    }


    @OnClick(R.id.ll_settings_get_pro_version)
    void onGetProVersion() {
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope event) {
    	if (event.getEvent() == Event.HIDE_SHORT_SONG_CHANGED) {
            sw_hide_song.setChecked(PreferenceHelper.getOnOffHideSong(context));
            long durationHideSong = PreferenceHelper.getDurationHideSong(context);
            updateHideShortTime(durationHideSong);
        } else if (event.getEvent() == Event.AUDIO_FOCUS_LEVEL_CHANGED) {
            updateAudioFocusText();
        }
    }

    /**
     * The pro-version row and its divider appear together, only when AdsUtils reports that ads
     * should be shown.
     */
    private void updateProVisibility() {
        if (AdsUtils.shouldShowAds(getContext())){
            llGetProVersion.setVisibility(View.VISIBLE);
            lineItemRemoveAds.setVisibility(View.VISIBLE);
        }else {
            llGetProVersion.setVisibility(View.GONE);
            lineItemRemoveAds.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility follows the stored on/off preference, not the duration passed in. Seconds are
     * computed by integer division, e.g. 30000 ms shows 30 and 1500 ms shows 1.
     */
    private void updateHideShortTime(long duration) {
        if (PreferenceHelper.getOnOffHideSong(context)) {
            tv_hide_short_time.setVisibility(View.VISIBLE);
        } else {
            tv_hide_short_time.setVisibility(View.GONE);
        }
        String text = getResources().getString(R.string.str_lbl_hide_song_small) + " " + duration / 1000 + " " + getResources().getString(R.string.str_lbl_seconds);
        tv_hide_short_time.setText(text);
    }

    @OnClick(R.id.ll_audio_focus)
    void showSettingAudioFocusLevel() {
    }

    /**
     * Levels 0 to 4 each map to their own string; any other stored value falls back to the level-0
     * text set on the first line.
     */
    private void updateAudioFocusText() {
        int audioFocusLevel = PreferenceHelper.getAudioFocusLevels(context);
        String levelText = context.getString(R.string.str_audio_focus_level0);
        if (audioFocusLevel == 0) {
            levelText = context.getString(R.string.str_audio_focus_level0);
        } else if (audioFocusLevel == 1) {
            levelText = context.getString(R.string.str_audio_focus_level1);
        } else if (audioFocusLevel == 2) {
            levelText = context.getString(R.string.str_audio_focus_level2);
        } else if (audioFocusLevel == 3) {
            levelText = context.getString(R.string.str_audio_focus_level3);
        } else if (audioFocusLevel == 4) {
            levelText = context.getString(R.string.str_audio_focus_level4);
        }
        tv_audio_focus_now.setText(levelText);
    }

    @OnCheckedChanged(R.id.sw_remember_played_position)
    public void onCheckedRememberLocation(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setSavePlayedSong(context, isChecked);
        // The preference is read back after writing it. When saving is off, all stored played
        // positions are cleared through the DAO helper.
        if (!PreferenceHelper.getSavePlayedSong(context)) {
            AppModule.getInstance().getDaoHelper().clearSongInPlayedPosition();
        }
    }

    @OnClick(R.id.ll_remember_played_position)
    void onShowRememberNote() {
        DialogUtils.createDialogBuilder(context)
                .content(R.string.str_s_remember_position_detail)
                .positiveText(R.string.str_ok)
                .show();
    }

    /**
     * Final result of a full scan started in onSongsUpdated; it ends in onScanDone, which shows
     * the completion dialog.
     */
    @Override
    public void onSongListLoaded(List<Song> songList) {
        onScanDone(songList);
    }

    /**
     * Starts a full scan with this fragment as the listener, so its progress returns through
     * onScanStarted, onScanProgress and onScanFinished.
     */
    @Override
    public void onSongsUpdated(List<Song> songList) {
        hideLoadingProgress();

        MusicScanner scanner = new MusicScanner(context, disposables, SettingsFragment.this);
        scanner.scanAll();
    }

    @Override
    public void onScanStarted() {
        // If the host activity already shows a loading indicator, both the scanning message and
        // the lastScanTime update are skipped.
        if (getBaseActivity2().isLoadingShowing()) {
            return;
        }
        showMessage(context.getString(R.string.str_lbl_scanning));
        lastScanTime = System.currentTimeMillis();
    }

    @Override
    public void onScanProgress(String filePathScanned) {
        // Shows the scanning label followed directly by each scanned file path, with no separator.
        showMessage(context.getString(R.string.str_lbl_scanning) + filePathScanned);
    }

    @Override
    public void onScanFinished(boolean status) {
        hideLoadingProgress();
        // The song list is announced only for a successful scan; the progress is hidden either
        // way.
        if (status) {
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
    }

    /**
     * Hides the progress, shows a completion dialog and posts SONG_LIST_CHANGED. The post happens
     * right after the dialog opens, without waiting for it to close.
     */
    private void onScanDone(List<Song> songList) {
        hideLoadingProgress();

        DialogUtils.createDialogBuilder(context)
                .title(R.string.str_lbl_rescan_audio_done)
                .content(R.string.str_scan_done_tx)
                .positiveText(getString(R.string.str_text_close))
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                })
                .build().show();
        DebugLog.logd("doneScan: MessageEvent(Event.SONG_LIST_CHANGED\n");
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
    }

    @OnClick(R.id.ll_settings_rescan_music)
    void onScanMusic() {
        showMessage(context.getString(R.string.str_update_all));
        // Passes an anonymous listener rather than the fragment, so this load reports only to
        // DialogHelper and never reaches the fragment's own scan callbacks.
        MusicScanner scanner = new MusicScanner(context, disposables, new MusicScanner.ScanListener() {
            @Override
            public void onSongListLoaded(List<Song> songList) {
                // Do nothing
            }

            @Override
            public void onSongsUpdated(List<Song> songList) {
                // Inside these overrides "this" is the anonymous listener, not the fragment, so
                // DialogHelper receives the listener object.
                DialogHelper.applyItems(this, songList);
            }

            @Override
            public void onScanStarted() {
                DialogHelper.applyNone(this);
            }

            @Override
            public void onScanProgress(String filePathScanned) {
                DialogHelper.applyText(this, filePathScanned);
            }

            @Override
            public void onScanFinished(boolean status) {
                DialogHelper.applyFlag(this, status);
            }
        });
        // startLoadingAllSongs is used here, while onSongsUpdated uses scanAll; this row triggers
        // only the loading path.
        scanner.startLoadingAllSongs();
    }
}
