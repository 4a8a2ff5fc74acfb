/*
 * Connects the guide dialog's cancel text to its field and to its onCancel method, and undoes both
 * on unbind. The constructor needs the view that holds tv_cancel as its source. unbind may run
 * once; a second call throws.
 */
package com.obralix.music.ui.audiobook;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class AudioBookGuideDialog_ViewBinding implements Unbinder {
  private AudioBookGuideDialog target;

  private View cancelView;

  public AudioBookGuideDialog_ViewBinding(AudioBookGuideDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onCancel'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    // Kept so unbind can detach the click listener after the field is cleared.
    cancelView = view;
    // ButterKnife's debouncing listener ignores a click that arrives right after another, so a
    // double tap does not run onCancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancel(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    AudioBookGuideDialog target = this.target;
    // Throws on a second call instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancel = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
