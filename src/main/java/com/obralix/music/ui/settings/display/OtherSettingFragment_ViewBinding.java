/*
 * Connects the settings fragment to its inflated layout through ButterKnife: it looks up the views
 * by id, stores them in the fragment's fields, and routes taps on four rows to onClickedView.
 * Required lookups throw if the layout lacks an id. Clicks go through DebouncingOnClickListener,
 * which drops rapid repeat taps. unbind reverses all of this so the views no longer reach the
 * fragment.
 */
package com.obralix.music.ui.settings.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class OtherSettingFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Nulled in unbind and used as the marker that the binding is already released.
   */
  private OtherSettingFragment target;

  /**
   * The row views are kept here only so unbind can detach their listeners.
   */
  private View viewClearNotification;

  private View viewLockScreen;

  private View viewTrackLimit;

  private View viewXiaomiPerms;

  @UiThread
  public OtherSettingFragment_ViewBinding(OtherSettingFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.swOwnLock = Utils.findRequiredViewAsType(source, R.id.sw_own_lock, "field 'swOwnLock'", SwitchCompat.class);
    target.swClearNotification = Utils.findRequiredViewAsType(source, R.id.sw_clear_notify, "field 'swClearNotification'", SwitchCompat.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTrackLimit = Utils.findRequiredViewAsType(source, R.id.tv_track_limit, "field 'tvTrackLimit'", TextView.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
    // The MIUI row is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.rl_xiaomi_perms, "field 'rlXiaomiPerm' and method 'onClickedView'");
    target.rlXiaomiPerm = Utils.castView(view, R.id.rl_xiaomi_perms, "field 'rlXiaomiPerm'", ViewGroup.class);
    viewXiaomiPerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the tapped view so onClickedView can switch on its id.
        target.onClickedView(p0);
      }
    });
    // This row and the next two are click targets only; no fragment field holds them.
    view = Utils.findRequiredView(source, R.id.rl_lock_screen, "method 'onClickedView'");
    viewLockScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_track_limit, "method 'onClickedView'");
    viewTrackLimit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_notification_when_quit, "method 'onClickedView'");
    viewClearNotification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OtherSettingFragment target = this.target;
    // A second call throws instead of failing later on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swOwnLock = null;
    target.swClearNotification = null;
    target.toolbar = null;
    target.tvTrackLimit = null;
    target.frAdTopContainer = null;
    target.frBottomNativeAd = null;
    // These nulls are what the null check in the fragment's syncOwnLockState guards against.
    target.rlXiaomiPerm = null;

    viewXiaomiPerms.setOnClickListener(null);
    viewXiaomiPerms = null;
    viewLockScreen.setOnClickListener(null);
    viewLockScreen = null;
    viewTrackLimit.setOnClickListener(null);
    viewTrackLimit = null;
    viewClearNotification.setOnClickListener(null);
    viewClearNotification = null;

    super.unbind();
  }
}
