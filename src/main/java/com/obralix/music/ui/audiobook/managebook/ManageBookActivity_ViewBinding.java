/*
 * Binds ManageBookActivity to its inflated layout: the constructor looks up each view by id,
 * stores ten of them in the activity's fields and attaches click listeners to eight views. The
 * check-all and clear-search buttons each call their own handler. The six bottom-bar actions all
 * call onClicked with the clicked view, so that handler has to tell them apart by the view it
 * receives. unbind detaches those listeners, clears the activity's fields and finally hands on to
 * the base binding.
 */
package com.obralix.music.ui.audiobook.managebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class ManageBookActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind; a null value here is how a second unbind is detected.
   */
  private ManageBookActivity target;

  /**
   * The clicked views below are held only so unbind can remove their listeners; six of them have
   * no field in the activity.
   */
  private View checkAllView;

  private View clearSearchView;

  private View playView;

  private View removeFromView;

  private View addToView;

  private View favoritesView;

  private View deleteView;

  private View moreView;

  public ManageBookActivity_ViewBinding(ManageBookActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the layout or the view is not of
    // the given class, and the quoted text names the field in that message.
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvSongs'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.ll_toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // One lookup serves both the field and the click binding, so the message names both.
    view = Utils.findRequiredView(source, R.id.iv_check_all, "field 'ivCheckAll' and method 'checkAllSong'");
    target.ivCheckAll = Utils.castView(view, R.id.iv_check_all, "field 'ivCheckAll'", ImageView.class);
    checkAllView = view;
    // The debouncing listener drops a click that follows another too closely, so a quick double
    // tap reaches checkAllSong once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkAllSong();
      }
    });
    target.containerBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'containerBottom'", ViewGroup.class);
    target.nativeAdsContainer = Utils.findRequiredViewAsType(source, R.id.native_ads_container, "field 'nativeAdsContainer'", ViewGroup.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'edtSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'ivClear' and method 'clearSearch'");
    target.ivClear = Utils.castView(view, R.id.btnClear, "field 'ivClear'", ImageView.class);
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearSearch();
      }
    });
    target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layoutSearch, "field 'layoutSearch'", ViewGroup.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    // From here on only listeners are bound, and these views are not stored in the activity.
    view = Utils.findRequiredView(source, R.id.tv_play, "method 'onClicked'");
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v lets the shared onClicked tell the play, remove, add, favorites, delete and
        // more buttons apart.
        target.onClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_remove_from, "method 'onClicked'");
    removeFromView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_to, "method 'onClicked'");
    addToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_favorites, "method 'onClicked'");
    favoritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClicked'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onClicked'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local and cleared first, so a second call throws instead of working
    // on cleared state.
    ManageBookActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer refers to the old views, and code reading these fields
    // gets null.
    target.rvSongs = null;
    target.toolbar = null;
    target.ivCheckAll = null;
    target.containerBottom = null;
    target.nativeAdsContainer = null;
    target.frAdTopContainer = null;
    target.edtSearch = null;
    target.ivClear = null;
    target.layoutSearch = null;
    target.emptyAdView = null;

    // Each listener is removed before its view reference is dropped, because the anonymous
    // listeners refer to target.
    checkAllView.setOnClickListener(null);
    checkAllView = null;
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
    playView.setOnClickListener(null);
    playView = null;
    removeFromView.setOnClickListener(null);
    removeFromView = null;
    addToView.setOnClickListener(null);
    addToView = null;
    favoritesView.setOnClickListener(null);
    favoritesView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    moreView.setOnClickListener(null);
    moreView = null;

    // The base binding is released last, after this class's own state.
    super.unbind();
  }
}
