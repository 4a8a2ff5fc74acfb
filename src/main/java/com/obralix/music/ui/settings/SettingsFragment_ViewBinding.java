/*
 * Wires the settings screen's views to a SettingsFragment. The constructor first lets the base
 * binding run, then finds each required view in the inflated layout by id and stores typed
 * references in the fragment's fields. It attaches click, checked-change or touch listeners that
 * forward to the fragment's handler methods. Each view that gets a listener is also kept in a
 * private field here, so unbind can detach every listener, clear the fragment's view fields and
 * then hand over to the base class. Handlers can only fire after construction, and unbind works
 * once per instance: a second call throws.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Fragment being bound; set to null by unbind, which is how a repeated unbind call is detected.
   */
  private SettingsFragment target;

  /**
   * The view* fields hold every view that received a listener, including rows with no fragment
   * field, because unbind needs a reference to each one to remove its listener.
   */
  private View viewGetProVersion;

  private View viewGift;

  private View viewAlbumType;

  private View viewFadeVolume;

  private View viewShakeHand;

  private View viewRememberPlayedPosition;

  private View viewLockScreen;

  private View viewHideDivLine;

  private View viewAllowAutoplay;

  private View viewHideSong;

  private View viewSettingFadeVolume;

  private View viewSettingShakeChangeSong;

  private View viewGapless;

  private View viewIgnoreBatOpt;

  private View viewAlbumViewType;

  private View viewItemGapless;

  private View viewEffect;

  private View viewPlayInLockscreen;

  private View viewItemAllowAutoplay;

  private View viewItemHideDivLine;

  private View viewRescanMusic;

  private View viewExcludeSongs;

  private View viewItemRememberPlayedPosition;

  private View viewFeedback;

  private View viewRate;

  private View viewChangeTheme;

  private View viewManageTrash;

  private View viewLanguage;

  private View viewShare;

  private View viewHiddenTab;

  private View viewItemHideSong;

  private View viewSleepTime;

  private View viewAudioFocus;

  private View viewSmartShare;

  /**
   * Setting touch listeners on the switches below triggers Android lint's
   * ClickableViewAccessibility check; the annotation silences it for this constructor only.
   */
  @SuppressLint("ClickableViewAccessibility")
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    // The base binding runs first so its views are bound before the settings lookups; a missing
    // required view, here or in the base, throws IllegalStateException and aborts construction.
    super(target, source);

    this.target = target;

    // Reused for each lookup; only the view* fields keep a reference once the constructor returns.
    View view;
    // findRequiredView throws if the id is absent from source; the description string only feeds
    // that error message, naming the field and method that needed the view.
    view = Utils.findRequiredView(source, R.id.ll_settings_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'");
    // castView throws a descriptive IllegalStateException rather than a ClassCastException if the
    // found view is not a LinearLayout, so changing this row's type in the layout fails at bind
    // time.
    target.llGetProVersion = Utils.castView(view, R.id.ll_settings_get_pro_version, "field 'llGetProVersion'", LinearLayout.class);
    viewGetProVersion = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a fast double tap normally
    // reaches onGetProVersion once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onGetProVersion();
      }
    });
    // Label and divider are bound without listeners, so they need no view* field for unbind to
    // clean up.
    target.tvItemRemoveAds = Utils.findRequiredViewAsType(source, R.id.tv_label_item_remove_ads, "field 'tvItemRemoveAds'", TextView.class);
    target.lineItemRemoveAds = Utils.findRequiredView(source, R.id.line_item_remove_ads, "field 'lineItemRemoveAds'");
    // The id carries an ll_ prefix but the field is a RelativeLayout; castView checks the real
    // class, so the layout element must be a RelativeLayout or a subclass of it.
    view = Utils.findRequiredView(source, R.id.ll_settings_gift, "field 'rlGift' and method 'onOpenGift'");
    target.rlGift = Utils.castView(view, R.id.ll_settings_gift, "field 'rlGift'", RelativeLayout.class);
    viewGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOpenGift();
      }
    });
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    target.tvSettingLanauge = Utils.findRequiredViewAsType(source, R.id.tv_settings_language, "field 'tvSettingLanauge'", TextView.class);
    // The switch is found as a plain View and cast to CompoundButton for the listener;
    // SwitchCompat is a CompoundButton, so the cast holds once castView has succeeded.
    view = Utils.findRequiredView(source, R.id.tg_album_type, "field 'swAlbumType' and method 'onCheckedChanged'");
    target.swAlbumType = Utils.castView(view, R.id.tg_album_type, "field 'swAlbumType'", SwitchCompat.class);
    viewAlbumType = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the album-type switch reaches the fragment's generic onCheckedChanged; every other
        // switch here routes to its own named handler.
        target.onCheckedChanged(button, checked);
      }
    });
    // The ll_settings_fade_volume row bound further down has its own click handler,
    // onClickFadeVolume, so the switch and the row are two separate entry points into the
    // fragment.
    view = Utils.findRequiredView(source, R.id.tg_fade_volume, "field 'swFadeVolume' and method 'onCheckedChangedFadeVolume'");
    target.swFadeVolume = Utils.castView(view, R.id.tg_fade_volume, "field 'swFadeVolume'", SwitchCompat.class);
    viewFadeVolume = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChangedFadeVolume(button, checked);
      }
    });
    // Same pairing as fade volume: this switch reports through onCheckedChangeShakeSong, while the
    // ll_settings_shake_change_song row calls onClickShakeHand.
    view = Utils.findRequiredView(source, R.id.tg_shake_change_song, "field 'swShakeHand' and method 'onCheckedChangeShakeSong'");
    target.swShakeHand = Utils.castView(view, R.id.tg_shake_change_song, "field 'swShakeHand'", SwitchCompat.class);
    viewShakeHand = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChangeShakeSong(button, checked);
      }
    });
    // The remember-position switch is paired with the ll_remember_played_position row below, which
    // calls onShowRememberNote rather than toggling anything here.
    view = Utils.findRequiredView(source, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition' and method 'onCheckedRememberLocation'");
    target.swRememberPlayedPosition = Utils.castView(view, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition'", SwitchCompat.class);
    viewRememberPlayedPosition = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedRememberLocation(button, checked);
      }
    });
    // A touch listener is used instead of a checked-change one: the handler sees raw MotionEvents,
    // and its boolean result decides the event's fate, since returning true consumes it and the
    // switch then does not toggle from that touch.
    view = Utils.findRequiredView(source, R.id.tg_play_lockscreen, "field 'swLockScreen' and method 'onSwitchLockScreen'");
    target.swLockScreen = Utils.castView(view, R.id.tg_play_lockscreen, "field 'swLockScreen'", SwitchCompat.class);
    viewLockScreen = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        // castParam checks that the touched view is a SwitchCompat and otherwise throws
        // IllegalStateException naming onTouch and onSwitchLockScreen; the handler's boolean is
        // passed back to the framework unchanged.
        return target.onSwitchLockScreen(Utils.castParam(touched, "onTouch", 0, "onSwitchLockScreen", 0, SwitchCompat.class), event);
      }
    });
    // Same touch pattern as the lock-screen switch; the ll_settings_hide_div_line row has a
    // separate click handler, onClickHideDiveLineLL.
    view = Utils.findRequiredView(source, R.id.tg_hide_div_line, "field 'swHideDivLine' and method 'onSwitchHideDivLine'");
    target.swHideDivLine = Utils.castView(view, R.id.tg_hide_div_line, "field 'swHideDivLine'", SwitchCompat.class);
    viewHideDivLine = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.onSwitchHideDivLine(Utils.castParam(touched, "onTouch", 0, "onSwitchHideDivLine", 0, SwitchCompat.class), event);
      }
    });
    // Same touch pattern again; the ll_settings_allow_autoplay row below calls
    // onClickAllowAutoplay.
    view = Utils.findRequiredView(source, R.id.tg_play_allow_autoplay, "field 'swAllowAutoplay' and method 'onSwitchAllowAutoplay'");
    target.swAllowAutoplay = Utils.castView(view, R.id.tg_play_allow_autoplay, "field 'swAllowAutoplay'", SwitchCompat.class);
    viewAllowAutoplay = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.onSwitchAllowAutoplay(Utils.castParam(touched, "onTouch", 0, "onSwitchAllowAutoplay", 0, SwitchCompat.class), event);
      }
    });
    // A plain TextView with no listener, so it appears in unbind's field clearing but not in its
    // listener removal.
    target.tv_hide_short_time = Utils.findRequiredViewAsType(source, R.id.tv_hide_short_time, "field 'tv_hide_short_time'", TextView.class);
    // The hide-song switch uses a touch handler, while its ll_settings_hide_song row calls
    // onDurationHideSong instead.
    view = Utils.findRequiredView(source, R.id.sw_hide_song, "field 'sw_hide_song' and method 'onSwitchHideSong'");
    target.sw_hide_song = Utils.castView(view, R.id.sw_hide_song, "field 'sw_hide_song'", SwitchCompat.class);
    viewHideSong = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.onSwitchHideSong(Utils.castParam(touched, "onTouch", 0, "onSwitchHideSong", 0, SwitchCompat.class), event);
      }
    });
    // No castView here: the view is assigned as a plain View, so the fragment field's type gets no
    // runtime check and any view class in the layout is accepted.
    view = Utils.findRequiredView(source, R.id.ll_settings_fade_volume, "field 'llSettingFadeVolume' and method 'onClickFadeVolume'");
    target.llSettingFadeVolume = view;
    viewSettingFadeVolume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickFadeVolume();
      }
    });
    // Stored the same way as the fade-volume row, as an unchecked View, with its own debounced
    // click handler.
    view = Utils.findRequiredView(source, R.id.ll_settings_shake_change_song, "field 'llSettingShakeChangeSong' and method 'onClickShakeHand'");
    target.llSettingShakeChangeSong = view;
    viewSettingShakeChangeSong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickShakeHand();
      }
    });
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tvTimer'", TextView.class);
    // The gapless switch routes to onGaplessChanged; the ll_settings_gapless row below calls
    // onItemGaplessClick and passes it the clicked view.
    view = Utils.findRequiredView(source, R.id.tg_gapless, "field 'swGapless' and method 'onGaplessChanged'");
    target.swGapless = Utils.castView(view, R.id.tg_gapless, "field 'swGapless'", SwitchCompat.class);
    viewGapless = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onGaplessChanged(button, checked);
      }
    });
    target.line_ignore_bat_opt = Utils.findRequiredView(source, R.id.line_ignore_bat_opt, "field 'line_ignore_bat_opt'");
    // The handler name starts with a capital O and must match the fragment's method exactly;
    // unlike most row handlers here it receives the clicked view.
    view = Utils.findRequiredView(source, R.id.ll_ignore_bat_opt, "field 'll_ignore_bat_opt' and method 'OnClickIgnoreBat'");
    target.ll_ignore_bat_opt = Utils.castView(view, R.id.ll_ignore_bat_opt, "field 'll_ignore_bat_opt'", LinearLayout.class);
    viewIgnoreBatOpt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickIgnoreBat(clicked);
      }
    });
    target.tv_audio_focus_now = Utils.findRequiredViewAsType(source, R.id.tv_audio_focus_now, "field 'tv_audio_focus_now'", TextView.class);
    // Only a method is bound for this row, with no fragment field, so viewAlbumViewType is the
    // sole reference unbind has for clearing its listener.
    view = Utils.findRequiredView(source, R.id.ll_settings_album_view_type, "method 'OnClick'");
    viewAlbumViewType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // From here on, every row binds only a method and follows the same find, store,
    // debounced-click steps; they differ only in id and handler.
    view = Utils.findRequiredView(source, R.id.ll_settings_gapless, "method 'onItemGaplessClick'");
    viewItemGapless = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onItemGaplessClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_effect, "method 'onClickEffect'");
    viewEffect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEffect();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_play_in_lockscreen, "method 'onClickPlayOnScreen'");
    viewPlayInLockscreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickPlayOnScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_allow_autoplay, "method 'onClickAllowAutoplay'");
    viewItemAllowAutoplay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAllowAutoplay();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_hide_div_line, "method 'onClickHideDiveLineLL'");
    viewItemHideDivLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickHideDiveLineLL();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_rescan_music, "method 'onScanMusic'");
    viewRescanMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanMusic();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_exclude_songs, "method 'onExcludeSongs'");
    viewExcludeSongs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExcludeSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_remember_played_position, "method 'onShowRememberNote'");
    viewItemRememberPlayedPosition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowRememberNote();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_feedback, "method 'onFeedback'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_rate, "method 'onRateUs'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_change_theme, "method 'onChangeThemes'");
    viewChangeTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangeThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_manage_trash, "method 'onManageTrash'");
    viewManageTrash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onManageTrash();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_language, "method 'onChangeLanague'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangeLanague();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_share, "method 'onShareApp'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_hiden_tab, "method 'onHidenTabs'");
    viewHiddenTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHidenTabs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_hide_song, "method 'onDurationHideSong'");
    viewItemHideSong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDurationHideSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_sleep_time, "method 'onSleepTimer'");
    viewSleepTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSleepTimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_audio_focus, "method 'showSettingAudioFocusLevel'");
    viewAudioFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showSettingAudioFocusLevel();
      }
    });
    // Last binding; unbind removes listeners in the same order the constructor set them, ending
    // with this row.
    view = Utils.findRequiredView(source, R.id.ll_settings_smart_share, "method 'onClickSmartShare'");
    viewSmartShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSmartShare();
      }
    });
  }

  /**
   * Reads target into a local and fails with IllegalStateException if it is already null, then
   * clears this.target before any other step, so a second call always throws rather than
   * dereferencing the already-nulled view fields.
   */
  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields drops its references to views of the torn-down layout; only
    // fields set in this class are cleared here, and the base clears its own in super.unbind.
    target.llGetProVersion = null;
    target.tvItemRemoveAds = null;
    target.lineItemRemoveAds = null;
    target.rlGift = null;
    target.tvSettingsVersion = null;
    target.tvSettingLanauge = null;
    target.swAlbumType = null;
    target.swFadeVolume = null;
    target.swShakeHand = null;
    target.swRememberPlayedPosition = null;
    target.swLockScreen = null;
    target.swHideDivLine = null;
    target.swAllowAutoplay = null;
    target.tv_hide_short_time = null;
    target.sw_hide_song = null;
    target.llSettingFadeVolume = null;
    target.llSettingShakeChangeSong = null;
    target.tvTimer = null;
    target.swGapless = null;
    target.line_ignore_bat_opt = null;
    target.ll_ignore_bat_opt = null;
    target.tv_audio_focus_now = null;

    // Each listener is removed before its reference is dropped, because the anonymous listeners
    // capture target and would otherwise keep the fragment reachable from any view that stays
    // alive.
    viewGetProVersion.setOnClickListener(null);
    viewGetProVersion = null;
    viewGift.setOnClickListener(null);
    viewGift = null;
    ((CompoundButton) viewAlbumType).setOnCheckedChangeListener(null);
    viewAlbumType = null;
    ((CompoundButton) viewFadeVolume).setOnCheckedChangeListener(null);
    viewFadeVolume = null;
    ((CompoundButton) viewShakeHand).setOnCheckedChangeListener(null);
    viewShakeHand = null;
    ((CompoundButton) viewRememberPlayedPosition).setOnCheckedChangeListener(null);
    viewRememberPlayedPosition = null;
    // Touch listeners must be cleared with setOnTouchListener, the way they were set; clearing the
    // click listener would leave these in place.
    viewLockScreen.setOnTouchListener(null);
    viewLockScreen = null;
    viewHideDivLine.setOnTouchListener(null);
    viewHideDivLine = null;
    viewAllowAutoplay.setOnTouchListener(null);
    viewAllowAutoplay = null;
    viewHideSong.setOnTouchListener(null);
    viewHideSong = null;
    viewSettingFadeVolume.setOnClickListener(null);
    viewSettingFadeVolume = null;
    viewSettingShakeChangeSong.setOnClickListener(null);
    viewSettingShakeChangeSong = null;
    ((CompoundButton) viewGapless).setOnCheckedChangeListener(null);
    viewGapless = null;
    viewIgnoreBatOpt.setOnClickListener(null);
    viewIgnoreBatOpt = null;
    viewAlbumViewType.setOnClickListener(null);
    viewAlbumViewType = null;
    viewItemGapless.setOnClickListener(null);
    viewItemGapless = null;
    viewEffect.setOnClickListener(null);
    viewEffect = null;
    viewPlayInLockscreen.setOnClickListener(null);
    viewPlayInLockscreen = null;
    viewItemAllowAutoplay.setOnClickListener(null);
    viewItemAllowAutoplay = null;
    viewItemHideDivLine.setOnClickListener(null);
    viewItemHideDivLine = null;
    viewRescanMusic.setOnClickListener(null);
    viewRescanMusic = null;
    viewExcludeSongs.setOnClickListener(null);
    viewExcludeSongs = null;
    viewItemRememberPlayedPosition.setOnClickListener(null);
    viewItemRememberPlayedPosition = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewChangeTheme.setOnClickListener(null);
    viewChangeTheme = null;
    viewManageTrash.setOnClickListener(null);
    viewManageTrash = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewHiddenTab.setOnClickListener(null);
    viewHiddenTab = null;
    viewItemHideSong.setOnClickListener(null);
    viewItemHideSong = null;
    viewSleepTime.setOnClickListener(null);
    viewSleepTime = null;
    viewAudioFocus.setOnClickListener(null);
    viewAudioFocus = null;
    viewSmartShare.setOnClickListener(null);
    viewSmartShare = null;

    // The base unbind runs last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
