/*
 * Binds the activity's annotated fields and click handlers to views found in source. The
 * constructor first lets the base binding run, then looks up each view by id and assigns it into
 * the activity. It routes taps on the accept button and the change-picture view through debouncing
 * listeners to btActionClick and changePicClick. unbind reverses all of this: it nulls every
 * field, detaches both listeners and then calls the base unbind, and it works only once per
 * binding.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityCustomWallpaperEffect_2_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Cleared by unbind; null afterwards marks the binding as already released.
   */
  private ActivityCustomWallpaperEffect_2 target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View acceptButtonView;

  private View changePictureView;

  public ActivityCustomWallpaperEffect_2_ViewBinding(final ActivityCustomWallpaperEffect_2 target,
      View source) {
    // The base class binds its own fields before this subclass binds the rest.
    super(target, source);

    this.target = target;

    View view;
    // Fails if the id is missing or the view is of the wrong type; the quoted text names the field
    // in that error.
    target.toolbarChangeTheme = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarChangeTheme'", Toolbar.class);
    target.sbAlpha = Utils.findRequiredViewAsType(source, R.id.sb_alpha_vertical, "field 'sbAlpha'", VerticalRangeSeekBar.class);
    target.sbBlur = Utils.findRequiredViewAsType(source, R.id.sb_blur_vertical, "field 'sbBlur'", VerticalRangeSeekBar.class);
    target.rootContainer = Utils.findRequiredViewAsType(source, R.id.fl_preview_root_container, "field 'rootContainer'", ViewGroup.class);
    target.bgContainer = Utils.findRequiredView(source, R.id.preview_container, "field 'bgContainer'");
    // This id comes from ucrop's R class rather than the app's.
    target.imgBg = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.iv_main_bg, "field 'imgBg'", ImageView.class);
    target.rvPrevTabs = Utils.findRequiredViewAsType(source, R.id.rv_theme_prev_tabs, "field 'rvPrevTabs'", RecyclerView.class);
    target.rvPrevListSong = Utils.findRequiredViewAsType(source, R.id.preview_rv_list_song, "field 'rvPrevListSong'", RecyclerView.class);
    target.icSearch = Utils.findRequiredViewAsType(source, R.id.ib_song_search, "field 'icSearch'", ImageView.class);
    target.icShuffle = Utils.findRequiredViewAsType(source, R.id.prev_iv_shuffle, "field 'icShuffle'", ImageView.class);
    target.icSort = Utils.findRequiredViewAsType(source, R.id.prev_iv_sort, "field 'icSort'", ImageView.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.txt_search_title, "field 'tvSearch'", TextView.class);
    target.bgPlayer = Utils.findRequiredView(source, R.id.ll_player_main, "field 'bgPlayer'");
    target.progress = Utils.findRequiredView(source, R.id.player_progress_active, "field 'progress'");
    target.bgProgress = Utils.findRequiredView(source, R.id.player_progress_inactive, "field 'bgProgress'");
    target.tvPlayerTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayerTitle'", TextView.class);
    target.tvPlayerArtist = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayerArtist'", TextView.class);
    target.icPlayerPre = Utils.findRequiredViewAsType(source, R.id.prev_ic_pre, "field 'icPlayerPre'", ImageView.class);
    target.icPlayerPlay = Utils.findRequiredViewAsType(source, R.id.prev_ic_play, "field 'icPlayerPlay'", ImageView.class);
    target.icPlayerNext = Utils.findRequiredViewAsType(source, R.id.prev_ic_next, "field 'icPlayerNext'", ImageView.class);
    target.icPlayerList = Utils.findRequiredViewAsType(source, R.id.iv_queue_playing, "field 'icPlayerList'", ImageView.class);
    target.tvPlayerList = Utils.findRequiredViewAsType(source, R.id.tv_current_per_total, "field 'tvPlayerList'", TextView.class);
    target.ivPlayerWave = Utils.findRequiredViewAsType(source, R.id.iv_wave, "field 'ivPlayerWave'", ImageView.class);
    // Looked up once as a plain View, because it is used both as a field (after the cast) and as a
    // click source.
    view = Utils.findRequiredView(source, R.id.iv_bt_accept, "field 'iv_bt_accept' and method 'btActionClick'");
    target.iv_bt_accept = Utils.castView(view, R.id.iv_bt_accept, "field 'iv_bt_accept'", ImageView.class);
    acceptButtonView = view;
    // The debouncing listener drops further clicks that arrive right after one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btActionClick();
      }
    });
    // This view has no field; the reference is kept only for unbinding.
    view = Utils.findRequiredView(source, R.id.tv_change_picture, "method 'changePicClick'");
    changePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changePicClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied and the field cleared first, so a second call hits the check and
    // throws.
    ActivityCustomWallpaperEffect_2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the activity's view references so they are not held after unbinding.
    target.toolbarChangeTheme = null;
    target.sbAlpha = null;
    target.sbBlur = null;
    target.rootContainer = null;
    target.bgContainer = null;
    target.imgBg = null;
    target.rvPrevTabs = null;
    target.rvPrevListSong = null;
    target.icSearch = null;
    target.icShuffle = null;
    target.icSort = null;
    target.tvSearch = null;
    target.bgPlayer = null;
    target.progress = null;
    target.bgProgress = null;
    target.tvPlayerTitle = null;
    target.tvPlayerArtist = null;
    target.icPlayerPre = null;
    target.icPlayerPlay = null;
    target.icPlayerNext = null;
    target.icPlayerList = null;
    target.tvPlayerList = null;
    target.ivPlayerWave = null;
    target.iv_bt_accept = null;

    // Removing the listeners stops the views from calling back into the released target.
    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
    changePictureView.setOnClickListener(null);
    changePictureView = null;

    super.unbind();
  }
}
