/*
 * Connects ActivityEqualizer to its layout. The constructor fills eighteen view fields, among them
 * the two AnalogController knobs for bass and virtualizer, and makes the disable overlay call
 * clickDisable. Only the overlay view is kept here, because it is the single view whose listener
 * has to be removed later. unbind clears every field the constructor set and then releases the
 * base binding.
 */
package com.obralix.music.ui.equalizer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

/**
 * Binds ActivityEqualizer's views and the click handler on the disable overlay. unbind() undoes
 * both, and may be called only once.
 */
public class ActivityEqualizer_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Nulled by unbind, which is how a repeated call is detected.
   */
  private ActivityEqualizer target;

  /**
   * Held only so unbind can remove the overlay's click listener.
   */
  private View disableEqualizerView;

  /**
   * target is final because the anonymous click listener below captures it.
   */
  public ActivityEqualizer_ViewBinding(final ActivityEqualizer target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws when the id is missing or the view has another type, naming the field in
    // the message, so a layout mismatch shows up as soon as the binding is built.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.equalizerSwitch = Utils.findRequiredViewAsType(source, R.id.sw_onoff_eq, "field 'equalizerSwitch'", SwitchCompat.class);
    target.tvReverbName = Utils.findRequiredViewAsType(source, R.id.tv_reverb_name, "field 'tvReverbName'", TextView.class);
    target.bassController = Utils.findRequiredViewAsType(source, R.id.controllerBass, "field 'bassController'", AnalogController.class);
    target.virtualizerController = Utils.findRequiredViewAsType(source, R.id.controllerVirtualizer, "field 'virtualizerController'", AnalogController.class);
    target.lbBass = Utils.findRequiredViewAsType(source, R.id.tv_label_bass, "field 'lbBass'", TextView.class);
    target.lbVirt = Utils.findRequiredViewAsType(source, R.id.tv_label_virtualizer, "field 'lbVirt'", TextView.class);
    target.lbUnsupportBass = Utils.findRequiredViewAsType(source, R.id.tv_label_unsupport_bass, "field 'lbUnsupportBass'", TextView.class);
    target.lbUnsupportVirt = Utils.findRequiredViewAsType(source, R.id.tv_label_unsupport_virt, "field 'lbUnsupportVirt'", TextView.class);
    target.tvDbMax = Utils.findRequiredViewAsType(source, R.id.tv_max_db, "field 'tvDbMax'", TextView.class);
    target.tvDbMiddle = Utils.findRequiredViewAsType(source, R.id.tv_middle_db, "field 'tvDbMiddle'", TextView.class);
    target.tvDbMin = Utils.findRequiredViewAsType(source, R.id.tv_min_db, "field 'tvDbMin'", TextView.class);
    target.llBandContainer = Utils.findRequiredViewAsType(source, R.id.ll_band_container, "field 'llBandContainer'", LinearLayout.class);
    target.flEffectArea = Utils.findRequiredViewAsType(source, R.id.fl_effect_area, "field 'flEffectArea'", ViewGroup.class);
    target.llBassContainer = Utils.findRequiredViewAsType(source, R.id.ll_bass_container, "field 'llBassContainer'", ViewGroup.class);
    target.llVirtualContainer = Utils.findRequiredViewAsType(source, R.id.ll_virtual_container, "field 'llVirtualContainer'", ViewGroup.class);
    // The overlay needs both a field and a click binding, so it is fetched untyped once and then
    // cast separately.
    View view = Utils.findRequiredView(source, R.id.fr_disable_equalizer, "field 'fr_disable_equalizer' and method 'clickDisable'");
    target.fr_disable_equalizer = Utils.castView(view, R.id.fr_disable_equalizer, "field 'fr_disable_equalizer'", FrameLayout.class);
    disableEqualizerView = view;
    // Debouncing drops a click that closely follows another, so rapid taps on the overlay reach
    // clickDisable once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDisable();
      }
    });
    target.txt_please_enable_equalizer = Utils.findRequiredViewAsType(source, R.id.txt_please_enable_equalizer, "field 'txt_please_enable_equalizer'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reading and clearing target first makes a second unbind throw.
    ActivityEqualizer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the activity holds no reference to the old views, and reading any of these
    // fields gives null.
    target.toolbar = null;
    target.equalizerSwitch = null;
    target.tvReverbName = null;
    target.bassController = null;
    target.virtualizerController = null;
    target.lbBass = null;
    target.lbVirt = null;
    target.lbUnsupportBass = null;
    target.lbUnsupportVirt = null;
    target.tvDbMax = null;
    target.tvDbMiddle = null;
    target.tvDbMin = null;
    target.llBandContainer = null;
    target.flEffectArea = null;
    target.llBassContainer = null;
    target.llVirtualContainer = null;
    target.fr_disable_equalizer = null;
    target.txt_please_enable_equalizer = null;

    // The listener captured target, so it is detached before the view reference is dropped.
    disableEqualizerView.setOnClickListener(null);
    disableEqualizerView = null;

    super.unbind();
  }
}
