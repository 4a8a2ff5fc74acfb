/*
 * Connects the floating player activity's fields to the views in its layout and routes taps on
 * play, the hint text, the four seek buttons and close to the matching activity methods. The
 * constructor looks up and type-checks every view, so the layout must contain them all. unbind
 * clears each field and click listener, then hands off to the base binding; it can run only once.
 */
package com.obralix.music.ui.floating;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class FloatingPlayerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private FloatingPlayerActivity target;

  private View viewPlay;

  private View viewOpenHint;

  private View viewPrev10;

  private View viewPrev30;

  private View viewNext30;

  private View viewNext10;

  private View viewClose;

  public FloatingPlayerActivity_ViewBinding(final FloatingPlayerActivity target, View source) {
    super(target, source);
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view is not of the expected
    // class.
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    // Fields bound with findRequiredView keep the plain View type, since no cast is requested.
    target.mainScreen = Utils.findRequiredView(source, R.id.rlParent, "field 'mainScreen'");
    target.ivAlbumArt = Utils.findRequiredViewAsType(source, R.id.ivAlbumArt, "field 'ivAlbumArt'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tvArtist, "field 'tvArtist'", TextView.class);
    // play_play is both a field and a click target, so the view is found once, cast into the field
    // and then given its listener.
    viewPlay = Utils.findRequiredView(source, R.id.play_play, "field 'play_play' and method 'onPlay'");
    target.play_play = Utils.castView(viewPlay, R.id.play_play, "field 'play_play'", ImageView.class);
    viewPlay.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlay();
      }
    });
    target.play_elapsed_time = Utils.findRequiredViewAsType(source, R.id.play_elapsed_time, "field 'play_elapsed_time'", TextView.class);
    target.play_progress = Utils.findRequiredViewAsType(source, R.id.play_progress, "field 'play_progress'", AppCompatSeekBar.class);
    target.play_total_time = Utils.findRequiredViewAsType(source, R.id.play_total_time, "field 'play_total_time'", TextView.class);
    // The hint text is handled the same way as play: it is stored in a field and also made
    // clickable.
    viewOpenHint = Utils.findRequiredView(source, R.id.tv_open_hint, "field 'tvOpenHint' and method 'onOpenHintClick'");
    target.tvOpenHint = Utils.castView(viewOpenHint, R.id.tv_open_hint, "field 'tvOpenHint'", TextView.class);
    viewOpenHint.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenHintClick();
      }
    });
    target.tvOpenHintExplain = Utils.findRequiredViewAsType(source, R.id.tv_open_hint_explain, "field 'tvOpenHintExplain'", TextView.class);
    target.cvImage = Utils.findRequiredViewAsType(source, R.id.cvImage, "field 'cvImage'", CardView.class);
    // This id is taken from another package's R class rather than the app's, so the layout must
    // use that library's id for the banner container.
    target.llBannerBottom = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.aPlayerController = Utils.findRequiredView(source, R.id.cvContainer, "field 'aPlayerController'");
    target.tvNeedPermission = Utils.findRequiredView(source, R.id.tvNeedPermission, "field 'tvNeedPermission'");
    // The four seek buttons have no fields; each one only calls its own activity method.
    viewPrev10 = Utils.findRequiredView(source, R.id.action_prev_10, "method 'onPlayaction_prev_10'");
    viewPrev10.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayaction_prev_10();
      }
    });
    viewPrev30 = Utils.findRequiredView(source, R.id.action_prev_30, "method 'onPlayaction_prev_30'");
    viewPrev30.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayaction_prev_30();
      }
    });
    viewNext30 = Utils.findRequiredView(source, R.id.action_next_30, "method 'onPlayaction_next_30'");
    viewNext30.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayaction_next_30();
      }
    });
    viewNext10 = Utils.findRequiredView(source, R.id.action_next_10, "method 'onPlayaction_next_10'");
    viewNext10.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayaction_next_10();
      }
    });
    // Close is bound only as a click target and calls onPlayClose.
    viewClose = Utils.findRequiredView(source, R.id.play_close, "method 'onPlayClose'");
    viewClose.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClose();
      }
    });
  }

  @Override
  public void unbind() {
    FloatingPlayerActivity target = this.target;
    // Guards against a second unbind, which would otherwise try to clear listeners on views
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the activity from holding views after unbinding.
    target.ivBackground = null;
    target.mProgressLoading = null;
    target.mainScreen = null;
    target.ivAlbumArt = null;
    target.tvTitle = null;
    target.tvArtist = null;
    target.play_play = null;
    target.play_elapsed_time = null;
    target.play_progress = null;
    target.play_total_time = null;
    target.tvOpenHint = null;
    target.tvOpenHintExplain = null;
    target.cvImage = null;
    target.llBannerBottom = null;
    target.aPlayerController = null;
    target.tvNeedPermission = null;

    // Each listener is removed before its view reference is dropped, so the views no longer refer
    // to the activity.
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewOpenHint.setOnClickListener(null);
    viewOpenHint = null;
    viewPrev10.setOnClickListener(null);
    viewPrev10 = null;
    viewPrev30.setOnClickListener(null);
    viewPrev30 = null;
    viewNext30.setOnClickListener(null);
    viewNext30 = null;
    viewNext10.setOnClickListener(null);
    viewNext10 = null;
    viewClose.setOnClickListener(null);
    viewClose = null;

    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
