/*
 * Binds the fragment's list, empty view, folder count header and sort bar from the inflated
 * layout, and sends search and sort taps to onClickView. unbind clears those fields and listeners
 * so the fragment holds no views after its layout is destroyed.
 */
package com.obralix.music.ui.exclude.item.include;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class IncludeFoldersFragment_ViewBinding extends BaseFragment_ViewBinding {
  private IncludeFoldersFragment target;

  private View viewSearch;

  private View viewSort;

  /**
   * Each lookup fails if its id is missing from the layout or has the wrong type, so the layout
   * must provide all four views and both buttons.
   */
  public IncludeFoldersFragment_ViewBinding(final IncludeFoldersFragment target, View source) {
    super(target, source);
    this.target = target;

    target.rvExInSongs = Utils.findRequiredViewAsType(source, R.id.rv_ex_in_songs, "field 'rvExInSongs'", RecyclerView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.tvPinFolder = Utils.findRequiredViewAsType(source, R.id.tv_pin_folder, "field 'tvPinFolder'", TextView.class);
    target.containerSort = Utils.findRequiredViewAsType(source, R.id.ctl_sort, "field 'containerSort'", ViewGroup.class);
    viewSearch = Utils.findRequiredView(source, R.id.iv_search, "method 'onClickView'");
    // Both buttons share one handler, which tells them apart by view id.
    viewSearch.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    viewSort = Utils.findRequiredView(source, R.id.iv_sort, "method 'onClickView'");
    viewSort.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  public void unbind() {
    IncludeFoldersFragment target = this.target;
    // A second unbind call fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvExInSongs = null;
    target.emptyAdView = null;
    target.tvPinFolder = null;
    target.containerSort = null;

    // Listeners are removed so the buttons no longer refer to the fragment.
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewSort.setOnClickListener(null);
    viewSort = null;

    super.unbind();
  }
}
