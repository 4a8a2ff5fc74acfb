/*
 * Builds the settings screen: a scrollable list of rows whose taps log analytics events and then
 * open an activity, a fragment, a dialog or a link, plus embedded notification, headset and audio
 * sub-views. ButterKnife binds the views in onContentCreated, and setupView then fills the version
 * text, gives the headset and audio sub-views this fragment, wires the YouTube rows and, in debug
 * builds, a remote-config row. flushPendingAttach shows or removes the top banner, scrolls to the
 * top once and refreshes the audio sub-view. onResume repeats that refresh a second later through
 * a main-thread Handler, which onDestroyView clears along with the bindings and the language
 * dialog.
 */
package com.obralix.music.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.firebase.events.screen_event.setting.SettingEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.shortcut.add.AddShortcutFragment;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragmentNew;
import com.obralix.music.ui.settings.subView.AudioSettingSubView;
import com.obralix.music.ui.settings.subView.HeadsetSettingSubView;
import com.obralix.music.ui.settings.subView.NotificationSettingSubView;
import com.obralix.music.ui.settings.widget.SettingWidgetsFragment;
import com.obralix.music.ui.theme.ThemeManagementActivity;
import com.obralix.music.ui.trash.ActivityTrash;
import com.obralix.music.ui.upgrade.UpgradePremiumFragment;
import com.obralix.music.ui.video.youtube.YoutubeActivity;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.AppLinks;
import com.obralix.music.utils.ColorUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;
import com.util.lib.billing.PremiumManager;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.config.AppConstants;
import app.config.DebugFlags;
import app.faq.FaqFragment;

import net.LanguageSelector;

import tabs.TestConfigFragment;

import locale.LocaleManager;

import java.util.Map;

/**
 * Uses the base class fields userVisible and contentLoaded to gate the banner and the onViewReady
 * calls, so those fields must be current before onContentCreated, onResume or flushPendingAttach
 * runs.
 */
public class SettingsFragment2 extends AsyncFragment {
    /**
     * Assigned by SettingsFragment2_ViewBinding and set back to null by its unbind, which is why
     * later callbacks null-check these fields before use.
     */
    @BindView(R.id.ll_settings_get_pro_version) ViewGroup llGetProVersion;
    @BindView(R.id.tv_settings_version) TextView tvSettingsVersion;
    @BindView(R.id.ll_settings_gift) ViewGroup llPromotionAds;
    @BindView(R.id.fr_ad_top_container) ViewGroup frAdTopContainer;
    @BindView(R.id.root_scroll_view) NestedScrollView rootScrollView;

    @BindView(R.id.container_notification) NotificationSettingSubView containerNotification;
    @BindView(R.id.container_headset) HeadsetSettingSubView containerHeadSet;
    @BindView(R.id.container_audio) AudioSettingSubView containerAudio;
    @BindView(R.id.ll_faqs) ViewGroup llFaqs;
    @BindView(R.id.ll_setting_remote_config) ViewGroup llSettingRemoteConfig;

    /**
     * Returned by ButterKnife.bind in onContentCreated and released in onDestroyView; it stays
     * null if the view was never created.
     */
    private Unbinder unbinder;
    /**
     * Created on the first language tap and reused for later taps; onDestroyView dismisses its
     * dialog so it does not outlive the view.
     */
    private LanguageSelector presenter;
    /**
     * Captured in onCreate, before any view exists, and used by most click handlers and by the ad
     * and premium checks.
     */
    private Context context;
    /**
     * Bound to the main looper so the delayed audio refresh runs on the UI thread; onDestroyView
     * removes every pending callback so none fires after the views are unbound.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared only after a scroll to the top has been posted; if rootScrollView is still null it
     * stays true, so a later flushPendingAttach tries again.
     */
    private boolean firstResume = true;

    /**
     * Registered during construction because the Activity Result API needs registration before the
     * fragment reaches the created state; each result is handed to onPermissionResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    public SettingsFragment2() {
    }

    /**
     * Always attaches an empty Bundle, so the fragment carries no arguments.
     */
    public static SettingsFragment2 newInstance() {
        Bundle args = new Bundle();
        SettingsFragment2 fragment = new SettingsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the same fixed tag as getScreenTag, "setting".
     */
    public String getScreenName() {
        return getScreenTag();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_settings2;
    }

    @Override
    public void onContentCreated(View v, Bundle savedInstanceState) {
        // Binding must come first: setupView and everything it calls dereferences the bound
        // fields.
        unbinder = ButterKnife.bind(this, v);
        setupView(v, savedInstanceState);
        if (userVisible) {
            onViewReady(llPromotionAds);
        }
    }

    @Override
    public void flushPendingAttach(boolean needInitViews) {
        super.flushPendingAttach(needInitViews);
        if(needInitViews){
            loadTopAd();
            if(firstResume){
                if (rootScrollView != null) {
                    firstResume = false;
                    // Posted so the scroll runs after the pending layout pass instead of on a view
                    // that has not been laid out yet.
                    rootScrollView.post(this::scrollToTop);
                }
            }
        }
        else{
            if(frAdTopContainer!=null){
                frAdTopContainer.setVisibility(View.GONE);
                AdsModule.getInstance().removeBanner(frAdTopContainer);
            }
        }
        refreshAudio();
    }


    @Override
    public String getScreenTag() {
        return "setting";
    }

    /**
     * Must run after ButterKnife.bind, because initViews and the debug branch read bound fields.
     */
    public void setupView(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews();
        setupYoutubeClicks();
        // The remote-config row is shown and clickable only when DEBUG_ENABLED; otherwise it keeps
        // whatever visibility the layout gives it and has no listener.
        if(DebugFlags.DEBUG_ENABLED){
            llSettingRemoteConfig.setVisibility(View.VISIBLE);
            llSettingRemoteConfig.setOnClickListener(this::openSubFragment);
        }
    }

    /**
     * A banner is requested only when content is loaded, the screen is visible, ads are allowed
     * for this context and remote config enables ads in lists; even then, an active
     * AppConstants.DEFAULT_VALUE skips it.
     */
    private void loadTopAd() {
        if(contentLoaded && userVisible && AdsUtils.shouldShowAds(context) && AdsRemoteConfig.Companion.getInstance().isShowAdsInList()){
            if (AppConstants.DEFAULT_VALUE.isActive(context)) return;
            AdsModule.getInstance().showBanner(context, frAdTopContainer);
        }
    }

    private void initViews() {
        tvSettingsVersion.setText("1.37");
        // Gives the headset and audio sub-views a reference to this fragment.
        containerHeadSet.setFragment(this);
        containerAudio.setFragment(this);
        updateProButtonVisibility();
        // getView() is null while the fragment has no view, so the labels are then left
        // unselected.
        if (getView() != null) {
            getView().findViewById(R.id.tv_youtube_video).setSelected(true);
            getView().findViewById(R.id.tv_youtube_music).setSelected(true);
        }
    }

    private void setupYoutubeClicks() {
        if (getView() != null) {
            getView().findViewById(R.id.ll_youtube_video).setOnClickListener(this::openYoutubeVideo);
            getView().findViewById(R.id.ll_youtube_music).setOnClickListener(this::openYoutubeMusic);
        }
    }

    /**
     * This handler and openYoutubeMusic differ only in the event logged and the integer passed to
     * the launcher.
     */
    private void openYoutubeVideo(View v) {
        FirebaseEvents.logClickEvent(SettingEv.YOUTUBE_VIDEO);
        YoutubeActivity.Launcher.start(context, 1);
    }

    private void openYoutubeMusic(View v) {
        FirebaseEvents.logClickEvent(SettingEv.YOUTUBE_MUSIC);
        YoutubeActivity.Launcher.start(context, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            onViewReady(llPromotionAds);
            handler.postDelayed(this::refreshAudioDelayed, 1000);
        }
    }

    /**
     * The base activity is told of every result first. Then one denied entry is enough to stop:
     * for {A: true, B: false} the loop returns at B and auto play is never set.
     */
    private void onPermissionResult(Map perms) {
        getBaseActivity().onPermissionResultReceived();
        // Bluetooth auto play is only enabled when every permission was granted
        for (Object granted : perms.values()) {
            if (!(Boolean) granted) return;
        }
        // Null once the view is unbound, so a result arriving after onDestroyView is dropped.
        if (containerHeadSet != null) {
            containerHeadSet.setViaBluetoothAutoPlay(true);
        }

    }

    private void scrollToTop(){
        if(rootScrollView != null){
            rootScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 104) {
            if (containerNotification != null) containerNotification.onPermissionResult();
        }
    }

    @Override
    protected void onPromotionVisibilityChanged(boolean visible) {
        super.onPromotionVisibilityChanged(visible);
        if (visible && llPromotionAds != null) {
            llPromotionAds.setVisibility(View.GONE);
        } else if (userVisible) {
            onViewReady(llPromotionAds);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (unbinder != null) unbinder.unbind();
        if (presenter != null) {
            presenter.dismiss();
        }
    }

    /**
     * Both rows are hidden first, then the pro row is shown again when the user is not premium or
     * the build is a debug build.
     */
    public void updateProButtonVisibility() {
        if (llGetProVersion != null) {
            llPromotionAds.setVisibility(View.GONE);
            llGetProVersion.setVisibility(View.GONE);
            if (!PremiumManager.getInstance(context).isPremium() || DebugFlags.DEBUG_ENABLED) {
                llGetProVersion.setVisibility(View.VISIBLE);
                // Posted because applyProButtonBackground sizes the drawable from getWidth and
                // getHeight, which are 0 before layout.
                llGetProVersion.post(this::applyProButtonBackground);
            }
        }
    }

    /**
     * Named target for the one-second postDelayed in onResume, so the handler can run the refresh
     * later.
     */
    private void refreshAudioDelayed() {
        refreshAudio();
    }

    private void refreshAudio() {
        if (containerAudio != null) {
            containerAudio.refreshAvoidStopVisibility();
        }
    }

    @OnClick(R.id.ll_effect)
    public void onClickEffect() {
        FirebaseEvents.logClickEvent(SettingEv.EQUALIZER);
        FirebaseEvents.logExtraEvent("settings_function", "st_audio_effect");
        // Logs both the click event and a settings_function extra before opening the equalizer;
        // most handlers below follow this two-event pattern.
        MusicUtils.openEqualizer(context);
    }

    @OnClick(R.id.ll_settings_language)
    void onChangeLanguage() {
        FirebaseEvents.logClickEvent(SettingEv.LANGUAGE);
        // Lazily built on first use, then reused for every later tap while the view lives.
        if (presenter == null) {
            presenter = new LanguageSelector(context, null);
        }
        FirebaseEvents.logExtraEvent("settings_function", "st_language");
        presenter.showLanguageDialog(LocaleManager.getCurrentLanguage());
    }

    @OnClick(R.id.ll_settings_change_theme)
    void onChangeThemes() {
        FirebaseEvents.logClickEvent(SettingEv.THEME_APP);
        FirebaseEvents.logExtraEvent("settings_function", "st_change_theme");
        startActivity(new Intent(context, ThemeManagementActivity.class));
    }

    @OnClick(R.id.ll_settings_drive_mode)
    void onDriveModeSetting() {
        FirebaseEvents.logClickEvent(SettingEv.DRIVE_MODE);
        // Taps are dropped when allowClick refuses them; an empty play queue shows a toast and
        // returns, so drive mode opens only with at least one queued track.
        if (!MusicUtils.allowClick()) return;
        if (MusicPlayer.getPlayingQueue().size() == 0) {
            Toast.makeText(getContext(), getString(R.string.str_play_queue_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseEvents.logExtraEvent("settings_function", "st_drive_mode");
        // Opens only when the context is an AbsMainActivity; otherwise the tap just logs.
        if(context instanceof AbsMainActivity){
            ((AbsMainActivity)context).addMainFragment(PlayingPlayerFragmentNew.newDriveModeInstance(true));
        }
    }

    @OnClick(R.id.ll_settings_exclude_songs)
    void onExcludeSongs() {
        FirebaseEvents.logClickEvent(SettingEv.BLACKLIST);
        FirebaseEvents.logExtraEvent("settings_function", "st_exclude_folders");
        FragmentNavigator.openBlacklist(context);
    }

    @OnClick(R.id.ll_settings_widget)
    void onWidgetSetting() {
        FirebaseEvents.logClickEvent(SettingEv.WIDGET);
        FirebaseEvents.logExtraEvent("settings_function", "st_widget");
        if(context instanceof AbsMainActivity){
            ((AbsMainActivity)context).addMainFragment(SettingWidgetsFragment.newInstance());
        }
    }

    @OnClick(R.id.ll_settings_backup)
    void onBackupSetting() {
        // Only logs the event; no screen is opened.
        FirebaseEvents.logExtraEvent("settings_function", "st_backup");
    }

    @OnClick(R.id.ll_faqs)
    void onFaqs() {
        FirebaseEvents.logClickEvent(SettingEv.FAQ);
        // Added over android.R.id.content through FragmentNavigator with the two flags false and
        // true.
        FragmentNavigator.addFragment(getBaseActivity(), FaqFragment.newInstance(), android.R.id.content, false, true);
    }

    @OnClick(R.id.ll_settings_manage_trash)
    void onManageTrash() {
        FirebaseEvents.logClickEvent(SettingEv.MANAGE_TRASH);
        FirebaseEvents.logExtraEvent("settings_function", "st_manage_trash");
        startActivity(new Intent(context, ActivityTrash.class));
    }

    @OnClick(R.id.ll_settings_rate)
    void onRateUs() {
        FirebaseEvents.logClickEvent(SettingEv.RATE);
        FirebaseEvents.logExtraEvent("settings_function", "st_rate_us");
        AppLinks.rateApp(context);
    }

    @OnClick(R.id.ll_settings_more_app)
    void onMoreApps() {
        FirebaseEvents.logClickEvent(SettingEv.MORE_APP);
        FirebaseEvents.logExtraEvent("settings_function", "st_more_apps");
        // Passes the base class disposables container so the work can be tracked with the
        // fragment.
        AppLinks.openMoreApps(context, disposables);
    }

    @OnClick(R.id.ll_settings_share)
    void onShareApp() {
        FirebaseEvents.logClickEvent(SettingEv.SHARE);
        FirebaseEvents.logExtraEvent("settings_function", "st_share");
        AppLinks.shareApp(context);
    }

    @OnClick(R.id.ll_settings_feedback)
    void onFeedback() {
        FirebaseEvents.logClickEvent(SettingEv.REPORT_PROBLEM);
        FirebaseEvents.logExtraEvent("settings_function", "st_feedback");
        AppLinks.sendFeedback(getBaseActivity());
    }

    @OnClick(R.id.ll_settings_shortcut)
    void onOpenShortcut(){
        FirebaseEvents.logClickEvent(SettingEv.SHORT_CUT);
        FirebaseEvents.logExtraEvent("settings_function", "st_add_shortcut");
        if(context instanceof AbsMainActivity) {
            ((AbsMainActivity)context).addMainFragment(AddShortcutFragment.newInstance());
        }
    }

    private void openSubFragment(View view){
        // The clicked view is ignored; each click adds a new TestConfigFragment over
        // android.R.id.content.
        FragmentUtils.add(getBaseActivity().getSupportFragmentManager(),new TestConfigFragment(),android.R.id.content,false,true);
    }

    @OnClick(R.id.ll_settings_get_pro_version)
    void onGetProVersion() {
        FirebaseEvents.logClickEvent(SettingEv.MUSIC_PRO);
        // Both upgrade events are logged only when the context is an AbsMainActivity, so a tap
        // from another host records only the click event.
        if(context instanceof AbsMainActivity){
            FirebaseEvents.logExtraEvent("upgrade_premium", "setting");
            FirebaseEvents.logExtraEvent("settings_function", "st_upgrade_premium");
            ((AbsMainActivity)context).addFragmentToContent(UpgradePremiumFragment.newInstance());
        }
    }

    @OnClick(R.id.ll_settings_gift)
    void onOpenGift(){
        openPromotionGift();
    }

    @OnClick(R.id.ll_settings_sleep_time)
    public void onSleepTimer() {
        FirebaseEvents.logClickEvent(SettingEv.TIMER);
        FirebaseEvents.logExtraEvent("settings_function", "st_sleep_timer");
        MusicUtils.showSleepTimer(getBaseActivity(), getScreenTag());
    }

    @OnClick({R.id.ll_settings_privacy})
    void openPrivacyPolicy() {
        FirebaseEvents.logClickEvent(SettingEv.PRIVACY_POLICY);
        // Opens the privacy policy page; openTermsOfService does the same for the terms page but
        // logs after opening.
        MusicUtils.openUrl(getContext(), "https://vendor.example/apps/music-video-player/privacy-policy");
    }

    @OnClick({R.id.ll_settings_terms})
    void openTermsOfService() {
        MusicUtils.openUrl(getContext(), "https://vendor.example/apps/music-video-player/term-of-service");
        FirebaseEvents.logClickEvent(SettingEv.TERMS_OF_SERVICE);
    }

    //Region Apply Button Style
    private void applyProButtonBackground() {
        // Null once unbound, because this runs from a post that can fire after the view is gone.
        if (llGetProVersion != null) {
            int colorPrimary = MusicUtils.getThemeColor(context, R.attr.home_accent_color);
            // The gradient comes from the theme's home_accent_color attribute with bottom-left to
            // top-right orientation.
            GradientDrawable background = ColorUtils.createGradientDrawable(
                    colorPrimary, GradientDrawable.Orientation.BL_TR,
                    1.0f, 0.4f, 0.1f
            );
            // Sized to the row's measured bounds, with corners of 8 dp converted to pixels for the
            // screen density.
            background.setSize(llGetProVersion.getWidth(), llGetProVersion.getHeight());
            background.setCornerRadius(UtilsLib.convertDPtoPixel(context, 8));
            llGetProVersion.setBackground(background);
        }
    }
    //End Region
}
