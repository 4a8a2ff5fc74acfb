/*
 * Connects a BookFragment's playlist-detail layout to the fragment. The constructor resolves each
 * required view from the inflated source, fills the fragment's fields (title, list, refresh
 * layout, empty-state and ad containers, multi-choice controls) and attaches click listeners that
 * call fragment handlers. Some views are both stored on the fragment and clickable, while others
 * are only clickable and are tracked solely by this class for later listener removal. Superclass
 * binding runs before this class's and is undone after it. A missing or wrongly typed view makes
 * the constructor throw, and calling unbind twice also throws.
 */
package com.obralix.music.ui.audiobook;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class BookFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BookFragment target;
  /**
   * Each of these eleven fields holds a view that received a click listener in the constructor,
   * one per setOnClickListener call, so that unbind can remove every listener.
   */
  private View viewIvGuide;
  private View viewIbPlDetailAdd;
  private View viewIvDelOption;
  private View viewIvMultiChoice;
  private View viewIvAddOption;
  private View viewIvMoreOption;
  private View viewBtnSortList;
  private View viewIbPlDetailBack;
  private View viewRootContainer;
  private View viewIvPlayOption;
  private View viewIvCloseMultiChoice;

  public BookFragment_ViewBinding(BookFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType both requires the id and casts, throwing with the quoted description
    // if the view is absent or of another class.
    target.tvPlDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_pl_detail_title, "field 'tvPlDetailTitle'", TextView.class);
    target.rvPlDetail = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvPlDetail'", RecyclerView.class);
    target.swipeRefreshPlDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_pl_detail, "field 'swipeRefreshPlDetail'", SwipeRefreshLayout.class);
    target.ivPlMore = Utils.findRequiredViewAsType(source, R.id.ib_pl_detail_more, "field 'ivPlMore'", ImageView.class);
    target.tvPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvPlDetailNoSong'", TextView.class);
    View view;
    // Looked up once as a plain View so the same instance can be cast into the ImageView field and
    // also receive the listener; castView throws if the id resolves to another class.
    view = Utils.findRequiredView(source, R.id.iv_guide, "field 'tvGuide' and method 'onShowGuideDialog'");
    target.tvGuide = Utils.castView(view, R.id.iv_guide, "field 'tvGuide'", ImageView.class);
    viewIvGuide = view;
    // DebouncingOnClickListener ignores a repeat tap that lands while an earlier one is still
    // being handled, so a quick double tap opens the guide dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowGuideDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_pl_detail_add, "field 'ivPlDetailAdd' and method 'onAddSongToPlaylist'");
    target.ivPlDetailAdd = Utils.castView(view, R.id.ib_pl_detail_add, "field 'ivPlDetailAdd'", ImageView.class);
    viewIbPlDetailAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddSongToPlaylist();
      }
    });
    target.llAdsContainerEmptyPlDetail = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyPlDetail'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_del_option, "field 'ivDelOption' and method 'deleteSelectedSongs'");
    target.ivDelOption = Utils.castView(view, R.id.iv_del_option, "field 'ivDelOption'", ImageView.class);
    viewIvDelOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteSelectedSongs();
      }
    });
    target.llBannerBottom = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_multi_choice, "field 'btnMultiChoice' and method 'btnMultiChoiceClicked'");
    // btnMultiChoice is stored as a plain View, so no cast is made and any view type under this id
    // is accepted.
    target.btnMultiChoice = view;
    viewIvMultiChoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnMultiChoiceClicked();
      }
    });
    // Unlike the typed lookups, this returns an untyped View, so only the presence of the id is
    // checked.
    target.ll_multichoice_act = Utils.findRequiredView(source, R.id.ll_multichoice_act, "field 'll_multichoice_act'");
    target.cb_check_all = Utils.findRequiredViewAsType(source, R.id.cb_check_all, "field 'cb_check_all'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.iv_add_option, "field 'idAddOption' and method 'addSelectedSongs'");
    target.idAddOption = view;
    viewIvAddOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addSelectedSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more_option, "field 'idMoreOption' and method 'moreSelectedSongs'");
    target.idMoreOption = view;
    viewIvMoreOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moreSelectedSongs();
      }
    });
    target.tvCheckedNumber = Utils.findRequiredViewAsType(source, R.id.tv_number_checked, "field 'tvCheckedNumber'", TextView.class);
    // Only the click is bound for this button and the next four views; the fragment keeps no field
    // for any of them.
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
    viewBtnSortList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // sortListSong is the only handler here that receives the tapped view as its argument.
        target.sortListSong(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_pl_detail_back, "method 'onBack'");
    viewIbPlDetailBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
    viewRootContainer = view;
    // Setting a listener makes the root clickable, so taps on its empty areas are consumed by it
    // rather than passing to views beneath the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_option, "method 'playSelectedSongs'");
    viewIvPlayOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playSelectedSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_multi_choice, "method 'hideMultiChoice'");
    viewIvCloseMultiChoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideMultiChoice();
      }
    });
  }

  @Override
  public void unbind() {
    BookFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference first means a repeated unbind fails the check above instead of
    // clearing the views a second time.
    this.target = null;

    // The fragment's view fields are emptied so it no longer refers to views of a layout that is
    // being torn down.
    target.tvPlDetailTitle = null;
    target.rvPlDetail = null;
    target.swipeRefreshPlDetail = null;
    target.ivPlMore = null;
    target.tvPlDetailNoSong = null;
    target.tvGuide = null;
    target.ivPlDetailAdd = null;
    target.llAdsContainerEmptyPlDetail = null;
    target.ivDelOption = null;
    target.llBannerBottom = null;
    target.btnMultiChoice = null;
    target.ll_multichoice_act = null;
    target.cb_check_all = null;
    target.idAddOption = null;
    target.idMoreOption = null;
    target.tvCheckedNumber = null;

    // Detaching matters because each anonymous listener captured the fragment from the constructor
    // parameter; leaving them set would keep the fragment reachable from its views.
    viewIvGuide.setOnClickListener(null);
    viewIvGuide = null;
    viewIbPlDetailAdd.setOnClickListener(null);
    viewIbPlDetailAdd = null;
    viewIvDelOption.setOnClickListener(null);
    viewIvDelOption = null;
    viewIvMultiChoice.setOnClickListener(null);
    viewIvMultiChoice = null;
    viewIvAddOption.setOnClickListener(null);
    viewIvAddOption = null;
    viewIvMoreOption.setOnClickListener(null);
    viewIvMoreOption = null;
    viewBtnSortList.setOnClickListener(null);
    viewBtnSortList = null;
    viewIbPlDetailBack.setOnClickListener(null);
    viewIbPlDetailBack = null;
    viewRootContainer.setOnClickListener(null);
    viewRootContainer = null;
    viewIvPlayOption.setOnClickListener(null);
    viewIvPlayOption = null;
    viewIvCloseMultiChoice.setOnClickListener(null);
    viewIvCloseMultiChoice = null;

    // Runs last so the base class clears its own bindings only after this class's are gone.
    super.unbind();
  }
}
