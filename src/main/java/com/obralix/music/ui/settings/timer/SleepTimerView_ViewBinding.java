/*
 * Connects SleepTimerView's fields to the views in its inflated layout. The constructor looks up
 * each id in the source view, checks that the view exists and has the expected type, and assigns
 * it to the target. unbind releases the target and sets every bound field back to null, which
 * SleepTimerView's countdown checks for before touching its views.
 */
package com.obralix.music.ui.settings.timer;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.player.HasMinSeekBar;

public class SleepTimerView_ViewBinding implements Unbinder {
  private SleepTimerView target;

  public SleepTimerView_ViewBinding(SleepTimerView target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of the wrong class fails here instead of
    // leaving a null field.
    target.mRgTimer = Utils.findRequiredViewAsType(source, R.id.rg_timer, "field 'mRgTimer'", RadioGroup.class);
    target.mRgAfterEnd = Utils.findRequiredViewAsType(source, R.id.rg_after_end, "field 'mRgAfterEnd'", RadioGroup.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvDuration'", TextView.class);
    target.mMinSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_custom_timer, "field 'mMinSeekBar'", HasMinSeekBar.class);
    target.mRbCustom = Utils.findRequiredViewAsType(source, R.id.rb_custom, "field 'mRbCustom'", AppCompatRadioButton.class);
    target.mRb15 = Utils.findRequiredViewAsType(source, R.id.rb_15m, "field 'mRb15'", AppCompatRadioButton.class);
    target.mRb30 = Utils.findRequiredViewAsType(source, R.id.rb_30m, "field 'mRb30'", AppCompatRadioButton.class);
    target.mRb45 = Utils.findRequiredViewAsType(source, R.id.rb_45m, "field 'mRb45'", AppCompatRadioButton.class);
    target.mRb60 = Utils.findRequiredViewAsType(source, R.id.rb_60m, "field 'mRb60'", AppCompatRadioButton.class);
    target.rlCustom = Utils.findRequiredView(source, R.id.rl_custom, "field 'rlCustom'");
  }

  @Override
  public void unbind() {
    SleepTimerView target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRgTimer = null;
    target.mRgAfterEnd = null;
    target.tvDuration = null;
    target.mMinSeekBar = null;
    target.mRbCustom = null;
    target.mRb15 = null;
    target.mRb30 = null;
    target.mRb45 = null;
    target.mRb60 = null;
    target.rlCustom = null;
  }
}
