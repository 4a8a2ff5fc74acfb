/*
 * Connects a BookFragment2's layout to that fragment: the constructor looks up each required view
 * in the inflated source, stores it in the fragment's fields and attaches click listeners that
 * forward taps to fragment methods, and unbind undoes all of this. The superclass binds its own
 * views first and clears them last. A missing or wrongly typed view makes the constructor throw,
 * and a second unbind throws too.
 */
package com.obralix.music.ui.audiobook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;

public class BookFragment2_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The four click views below are kept apart from the fragment's fields so unbind can detach
   * their listeners, even for a view the fragment has no field for, such as iv_add.
   */
  private BookFragment2 target;
  private View viewIvSort;
  private View viewIvSearch;
  private View viewIvMoreMenu;
  private View viewIvAdd;

  public BookFragment2_ViewBinding(BookFragment2 target, View source) {
    super(target, source);

    this.target = target;

    // The quoted description is used only in the exception message Utils throws when the id is
    // absent from source or the view is not of the requested class.
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvSongs'", IndexFastScrollRecyclerView.class);
    target.swipeRefreshPlDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_pl_detail, "field 'swipeRefreshPlDetail'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_sort, "field 'iv_sort' and method 'sortListPlayList'");
    target.iv_sort = view;
    viewIvSort = view;
    // DebouncingOnClickListener ignores a tap that arrives while an earlier one is still being
    // handled, so a quick double tap calls sortListPlayList once; the listener reads target from
    // the constructor parameter, not the field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sortListPlayList();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'iv_search' and method 'onSearch'");
    target.iv_search = view;
    viewIvSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearch();
      }
    });
    // The description names the field iv_manage even though the id is iv_more_menu, so an error
    // message for this view mentions iv_manage.
    view = Utils.findRequiredView(source, R.id.iv_more_menu, "field 'iv_manage' and method 'onPlaylistMoreMenu'");
    target.iv_manage = view;
    viewIvMoreMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlaylistMoreMenu();
      }
    });
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.tvCheckedNumber = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvCheckedNumber'", TextView.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    // Only the click is bound here; the fragment gets no field for this view.
    view = Utils.findRequiredView(source, R.id.iv_add, "method 'onCreatePlaylist'");
    viewIvAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreatePlaylist();
      }
    });
  }

  @Override
  public void unbind() {
    BookFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before anything else makes a second unbind fail the check above and
    // throw.
    this.target = null;

    target.rvSongs = null;
    target.swipeRefreshPlDetail = null;
    target.iv_sort = null;
    target.iv_search = null;
    target.iv_manage = null;
    target.emptyAdView = null;
    target.tvCheckedNumber = null;
    target.frAdTopContainer = null;

    // Each anonymous listener captured the fragment directly, so it must be detached from its view
    // for the fragment to be released; nulling this.target alone would not be enough.
    viewIvSort.setOnClickListener(null);
    viewIvSort = null;
    viewIvSearch.setOnClickListener(null);
    viewIvSearch = null;
    viewIvMoreMenu.setOnClickListener(null);
    viewIvMoreMenu = null;
    viewIvAdd.setOnClickListener(null);
    viewIvAdd = null;

    // The base bindings are cleared last, after this class's own.
    super.unbind();
  }
}
