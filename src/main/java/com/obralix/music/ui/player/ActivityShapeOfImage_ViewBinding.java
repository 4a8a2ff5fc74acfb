/*
 * The base class binds first through super. Then the eleven activity fields are looked up and the
 * back and save views get click listeners, and unbind reverses these steps, releasing the base
 * bindings last.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

/**
 * Connects the views and the back and save clicks of ActivityShapeOfImage, on top of the
 * bindings made by BaseActivity_ViewBinding.
 */
public class ActivityShapeOfImage_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Null after unbind, which also makes a second unbind call throw.
   */
  private ActivityShapeOfImage target;

  /**
   * Kept only so unbind can remove the click listener; the same holds for saveButton.
   */
  private View backButton;

  private View saveButton;

  /**
   * Every lookup is required: a missing id, or a view that is not of the requested class, throws
   * right here with the quoted field or method name in the message.
   */
  public ActivityShapeOfImage_ViewBinding(ActivityShapeOfImage target, View source) {
    super(target, source);
    this.target = target;

    target.layoutOption = Utils.findRequiredViewAsType(source, R.id.layout_option, "field 'layoutOption'", RadioGroup.class);
    target.rdSquare = Utils.findRequiredViewAsType(source, R.id.rd_square, "field 'rdSquare'", RadioButton.class);
    target.rdRoundShape = Utils.findRequiredViewAsType(source, R.id.rd_round_shape, "field 'rdRoundShape'", RadioButton.class);
    target.rdRotateRound = Utils.findRequiredViewAsType(source, R.id.rd_rotate_round, "field 'rdRotateRound'", RadioButton.class);
    target.content_main = Utils.findRequiredView(source, R.id.cl_content_main, "field 'content_main'");
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'mCardView'", CardView.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvSongArtist'", TextView.class);
    target.tv_item_song_next = Utils.findRequiredViewAsType(source, R.id.tv_item_song_next, "field 'tv_item_song_next'", TextView.class);
    target.frBottomNativeAds = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAds'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackButtonClicked'");
    backButton = view;
    // ButterKnife's debouncing listener lets one click through and ignores later clicks until it
    // is re-enabled by a message posted to the main thread, so a fast double tap runs the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'onSaveButtonClicked'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClicked();
      }
    });
  }

  /**
   * Must run at most once. The target is detached first, then its fields are nulled and the
   * listeners removed, and the base class releases its own bindings last.
   */
  @Override
  public void unbind() {
    ActivityShapeOfImage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutOption = null;
    target.rdSquare = null;
    target.rdRoundShape = null;
    target.rdRotateRound = null;
    target.content_main = null;
    target.ivAvatar = null;
    target.mCardView = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.tv_item_song_next = null;
    target.frBottomNativeAds = null;

    // Removing the listeners drops their references to the activity held through target.
    backButton.setOnClickListener(null);
    backButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;

    super.unbind();
  }
}
