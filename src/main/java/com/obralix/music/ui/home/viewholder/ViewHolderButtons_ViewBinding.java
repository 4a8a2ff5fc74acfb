/*
 * Wires the four shortcut buttons of a ViewHolderButtons to its click methods by id, keeping each
 * button so that unbind can detach its listener. Each button gets a DebouncingOnClickListener,
 * which drops clicks that follow another too closely, before it calls the matching holder method.
 * unbind clears the target and all four listeners, and it throws if called a second time.
 */
package com.obralix.music.ui.home.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ViewHolderButtons_ViewBinding implements Unbinder {
  private ViewHolderButtons target;

  private View viewBtContinuePlay;

  private View viewBtShuffleAll;

  private View viewBtScanMusic;

  private View viewBtUtilities;

  public ViewHolderButtons_ViewBinding(final ViewHolderButtons target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, so all four buttons must exist in the
    // row layout.
    view = Utils.findRequiredView(source, R.id.bt_continue_play, "method 'onButtonContinuePlayClicked'");
    viewBtContinuePlay = view;
    // The listener holds the final target parameter directly, so clicks keep reaching the holder
    // until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonContinuePlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_shuffle_all, "method 'onButtonShuffleAllClicked'");
    viewBtShuffleAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonShuffleAllClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_scan_music, "method 'onButtonScanMusicClicked'");
    viewBtScanMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonScanMusicClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_utilities, "method 'onButtonUtilitiesClicked'");
    viewBtUtilities = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonUtilitiesClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its reference is dropped, so clicks after unbind no longer
    // reach the holder.
    viewBtContinuePlay.setOnClickListener(null);
    viewBtContinuePlay = null;
    viewBtShuffleAll.setOnClickListener(null);
    viewBtShuffleAll = null;
    viewBtScanMusic.setOnClickListener(null);
    viewBtScanMusic = null;
    viewBtUtilities.setOnClickListener(null);
    viewBtUtilities = null;
  }
}
