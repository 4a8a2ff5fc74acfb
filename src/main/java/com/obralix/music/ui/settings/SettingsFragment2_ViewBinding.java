/*
 * Connects a SettingsFragment2 to its inflated layout in ButterKnife's binding form. The
 * constructor looks up each required view, stores ten of them in the fragment's fields, and
 * attaches a debouncing click listener to each of nineteen rows that forwards the tap to the
 * matching fragment method. Each clicked view is also kept in a private field so unbind can later
 * detach its listener. unbind nulls the fragment fields, removes the listeners, then calls the
 * base binding's unbind, and it can succeed only once.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.settings.subView.AudioSettingSubView;
import com.obralix.music.ui.settings.subView.HeadsetSettingSubView;
import com.obralix.music.ui.settings.subView.NotificationSettingSubView;

/**
 * The super constructor binds the base fragment's own views before this class binds the settings
 * views.
 */
public class SettingsFragment2_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private SettingsFragment2 target;

  /**
   * Each row below is kept only so unbind can remove its click listener.
   */
  private View viewGetProVersion;

  private View viewGift;

  private View viewFaqs;

  private View viewEffect;

  private View viewExcludeSongs;

  private View viewFeedback;

  private View viewRate;

  private View viewMoreApp;

  private View viewChangeTheme;

  private View viewManageTrash;

  private View viewLanguage;

  private View viewShare;

  private View viewDriveMode;

  private View viewWidget;

  private View viewBackup;

  private View viewPrivacy;

  private View viewTerms;

  private View viewShortcut;

  private View viewSleepTime;

  public SettingsFragment2_ViewBinding(SettingsFragment2 target, View source) {
    // Runs first so the base class views are bound before the settings views.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, using the quoted description in its message, so
    // a layout without this row fails at bind time instead of later.
    view = Utils.findRequiredView(source, R.id.ll_settings_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'");
    // The same view serves as a field and a click target, so it is looked up once, cast and stored
    // in both places.
    target.llGetProVersion = Utils.castView(view, R.id.ll_settings_get_pro_version, "field 'llGetProVersion'", ViewGroup.class);
    viewGetProVersion = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap does not open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetProVersion();
      }
    });
    // Views with no click handler are found and cast in one call.
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_settings_gift, "field 'llPromotionAds' and method 'onOpenGift'");
    target.llPromotionAds = Utils.castView(view, R.id.ll_settings_gift, "field 'llPromotionAds'", ViewGroup.class);
    viewGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenGift();
      }
    });
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.rootScrollView = Utils.findRequiredViewAsType(source, R.id.root_scroll_view, "field 'rootScrollView'", NestedScrollView.class);
    target.containerNotification = Utils.findRequiredViewAsType(source, R.id.container_notification, "field 'containerNotification'", NotificationSettingSubView.class);
    target.containerHeadSet = Utils.findRequiredViewAsType(source, R.id.container_headset, "field 'containerHeadSet'", HeadsetSettingSubView.class);
    target.containerAudio = Utils.findRequiredViewAsType(source, R.id.container_audio, "field 'containerAudio'", AudioSettingSubView.class);
    view = Utils.findRequiredView(source, R.id.ll_faqs, "field 'llFaqs' and method 'onFaqs'");
    target.llFaqs = Utils.castView(view, R.id.ll_faqs, "field 'llFaqs'", ViewGroup.class);
    viewFaqs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFaqs();
      }
    });
    // No listener is attached to this row here; setupView adds one only in debug builds.
    target.llSettingRemoteConfig = Utils.findRequiredViewAsType(source, R.id.ll_setting_remote_config, "field 'llSettingRemoteConfig'", ViewGroup.class);
    // Click-only rows are found but never assigned to a fragment field.
    view = Utils.findRequiredView(source, R.id.ll_effect, "method 'onClickEffect'");
    viewEffect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEffect();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_exclude_songs, "method 'onExcludeSongs'");
    viewExcludeSongs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExcludeSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_feedback, "method 'onFeedback'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_rate, "method 'onRateUs'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_more_app, "method 'onMoreApps'");
    viewMoreApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreApps();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_change_theme, "method 'onChangeThemes'");
    viewChangeTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_manage_trash, "method 'onManageTrash'");
    viewManageTrash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManageTrash();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_language, "method 'onChangeLanguage'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_share, "method 'onShareApp'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_drive_mode, "method 'onDriveModeSetting'");
    viewDriveMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDriveModeSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_widget, "method 'onWidgetSetting'");
    viewWidget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWidgetSetting();
      }
    });
    // Bound like every other row even though onBackupSetting only logs.
    view = Utils.findRequiredView(source, R.id.ll_settings_backup, "method 'onBackupSetting'");
    viewBackup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_privacy, "method 'openPrivacyPolicy'");
    viewPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_terms, "method 'openTermsOfService'");
    viewTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTermsOfService();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_shortcut, "method 'onOpenShortcut'");
    viewShortcut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenShortcut();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_sleep_time, "method 'onSleepTimer'");
    viewSleepTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSleepTimer();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment2 target = this.target;
    // Reading into a local and nulling the field first makes any second call throw instead of
    // repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these is why the fragment null-checks them in callbacks that can run after
    // onDestroyView.
    target.llGetProVersion = null;
    target.tvSettingsVersion = null;
    target.llPromotionAds = null;
    target.frAdTopContainer = null;
    target.rootScrollView = null;
    target.containerNotification = null;
    target.containerHeadSet = null;
    target.containerAudio = null;
    target.llFaqs = null;
    target.llSettingRemoteConfig = null;

    // Removing each listener drops the anonymous listener, which holds the fragment, from its row.
    viewGetProVersion.setOnClickListener(null);
    viewGetProVersion = null;
    viewGift.setOnClickListener(null);
    viewGift = null;
    viewFaqs.setOnClickListener(null);
    viewFaqs = null;
    viewEffect.setOnClickListener(null);
    viewEffect = null;
    viewExcludeSongs.setOnClickListener(null);
    viewExcludeSongs = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewMoreApp.setOnClickListener(null);
    viewMoreApp = null;
    viewChangeTheme.setOnClickListener(null);
    viewChangeTheme = null;
    viewManageTrash.setOnClickListener(null);
    viewManageTrash = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDriveMode.setOnClickListener(null);
    viewDriveMode = null;
    viewWidget.setOnClickListener(null);
    viewWidget = null;
    viewBackup.setOnClickListener(null);
    viewBackup = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
    viewTerms.setOnClickListener(null);
    viewTerms = null;
    viewShortcut.setOnClickListener(null);
    viewShortcut = null;
    viewSleepTime.setOnClickListener(null);
    viewSleepTime = null;

    // The base binding is released last, after the settings views are detached.
    super.unbind();
  }
}
