/*
 * Connects BrowserMenuFragment's layout to its fields and click handling. The constructor looks up
 * each required view by id in the source view, casts the menu rows to MenuItem, and stores them in
 * the fragment's fields. It then gives each of the nineteen views a DebouncingOnClickListener that
 * calls onClickView. Each view is also kept in a private field here so unbind can later detach its
 * listener. unbind works once only: it clears the fragment's fields, removes and drops every
 * listener, then delegates to the base binding.
 */
package com.obralix.music.ui.browser.menu;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.browser.customView.MenuItem;

public class BrowserMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind treats null as the sign that the bindings were
   * already cleared.
   */
  private BrowserMenuFragment target;

  /**
   * These view references exist so unbind can remove each click listener; for rows that also have
   * a fragment field, they point to the same view.
   */
  private View outsideMenuView;

  private View newTabView;

  private View closeTabView;

  private View bookmarkView;

  private View historyView;

  private View findOnPageView;

  private View desktopSiteView;

  private View scrollTopView;

  private View scrollBottomView;

  private View pageInfoView;

  private View shareUrlView;

  private View openUrlInAppView;

  private View adBlockView;

  private View updateAdBlockView;

  private View nightModeView;

  private View showAddressBarView;

  private View fullScreenView;

  /**
   * The reload and stop rows have no matching field in the fragment; these two fields are the only
   * references to them.
   */
  private View reloadPageView;

  private View stopLoadView;

  public BrowserMenuFragment_ViewBinding(final BrowserMenuFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the source view, and the description string
    // names the field and method in that error, so a layout lacking any of these ids cannot be
    // bound.
    view = Utils.findRequiredView(source, R.id.view_outside_menu, "field 'viewOutsideMenu' and method 'onClickView'");
    // Stored without castView because the fragment declares this field as a plain View.
    target.viewOutsideMenu = view;
    outsideMenuView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks on debounced views until its
    // posted re-enable step runs on the main thread, so two rapid taps give one onClickView call;
    // doClick passes the clicked view, whose id onClickView switches on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_new_tab, "field 'menuNewTab' and method 'onClickView'");
    // castView throws, naming the field, if the view is not a MenuItem; the MenuItem type is what
    // lets the fragment call setCheckboxState and setVisibility on these rows.
    target.menuNewTab = Utils.castView(view, R.id.menu_new_tab, "field 'menuNewTab'", MenuItem.class);
    newTabView = view;
    // Each row gets its own listener instance, but all of them funnel into the same onClickView,
    // so new rows need only an id case there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_close_tab, "field 'menuCloseTab' and method 'onClickView'");
    target.menuCloseTab = Utils.castView(view, R.id.menu_close_tab, "field 'menuCloseTab'", MenuItem.class);
    closeTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_bookmark, "field 'menuBookmark' and method 'onClickView'");
    target.menuBookmark = Utils.castView(view, R.id.menu_bookmark, "field 'menuBookmark'", MenuItem.class);
    bookmarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_history, "field 'menuHistory' and method 'onClickView'");
    target.menuHistory = Utils.castView(view, R.id.menu_history, "field 'menuHistory'", MenuItem.class);
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_find_on_page, "field 'menuFindOnPage' and method 'onClickView'");
    target.menuFindOnPage = Utils.castView(view, R.id.menu_find_on_page, "field 'menuFindOnPage'", MenuItem.class);
    findOnPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_desktop_site, "field 'menuDesktopSite' and method 'onClickView'");
    target.menuDesktopSite = Utils.castView(view, R.id.menu_desktop_site, "field 'menuDesktopSite'", MenuItem.class);
    desktopSiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // The two scroll rows and find-on-page bound here are the rows the fragment shows or hides in
    // setScrollButtonsVisible.
    view = Utils.findRequiredView(source, R.id.menu_scroll_top, "field 'menuScrollTop' and method 'onClickView'");
    target.menuScrollTop = Utils.castView(view, R.id.menu_scroll_top, "field 'menuScrollTop'", MenuItem.class);
    scrollTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_scroll_bottom, "field 'menuScrollBottom' and method 'onClickView'");
    target.menuScrollBottom = Utils.castView(view, R.id.menu_scroll_bottom, "field 'menuScrollBottom'", MenuItem.class);
    scrollBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_page_info, "field 'menuPageInfo' and method 'onClickView'");
    target.menuPageInfo = Utils.castView(view, R.id.menu_page_info, "field 'menuPageInfo'", MenuItem.class);
    pageInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_share_url, "field 'menuShareUrl' and method 'onClickView'");
    target.menuShareUrl = Utils.castView(view, R.id.menu_share_url, "field 'menuShareUrl'", MenuItem.class);
    shareUrlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_open_url_in_app, "field 'menuOpenUrlInApp' and method 'onClickView'");
    target.menuOpenUrlInApp = Utils.castView(view, R.id.menu_open_url_in_app, "field 'menuOpenUrlInApp'", MenuItem.class);
    openUrlInAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // The ad-block row, with night mode and show-address-bar below, are the rows whose checkboxes
    // the fragment refreshes after a click.
    view = Utils.findRequiredView(source, R.id.menu_ad_block, "field 'menuAdBlock' and method 'onClickView'");
    target.menuAdBlock = Utils.castView(view, R.id.menu_ad_block, "field 'menuAdBlock'", MenuItem.class);
    adBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_update_ad_block, "field 'menuUpdateAdBlock' and method 'onClickView'");
    target.menuUpdateAdBlock = Utils.castView(view, R.id.menu_update_ad_block, "field 'menuUpdateAdBlock'", MenuItem.class);
    updateAdBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_night_mode, "field 'menuNightMode' and method 'onClickView'");
    target.menuNightMode = Utils.castView(view, R.id.menu_night_mode, "field 'menuNightMode'", MenuItem.class);
    nightModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_show_address_bar, "field 'menuShowAddressBar' and method 'onClickView'");
    target.menuShowAddressBar = Utils.castView(view, R.id.menu_show_address_bar, "field 'menuShowAddressBar'", MenuItem.class);
    showAddressBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_full_screen, "field 'menuFullScreen' and method 'onClickView'");
    target.menuFullScreen = Utils.castView(view, R.id.menu_full_screen, "field 'menuFullScreen'", MenuItem.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // Only the method appears in the description because no field receives this view; it gets a
    // click listener and nothing else.
    view = Utils.findRequiredView(source, R.id.menu_reload_page, "method 'onClickView'");
    reloadPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_stop_load, "method 'onClickView'");
    stopLoadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is nulled, so the rest of unbind can still reach the
    // fragment.
    BrowserMenuFragment target = this.target;
    // A second unbind finds target null and throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the fragment outlive its view without holding it, and
    // makes its null checks skip row updates after the view is destroyed.
    target.viewOutsideMenu = null;
    target.menuNewTab = null;
    target.menuCloseTab = null;
    target.menuBookmark = null;
    target.menuHistory = null;
    target.menuFindOnPage = null;
    target.menuDesktopSite = null;
    target.menuScrollTop = null;
    target.menuScrollBottom = null;
    target.menuPageInfo = null;
    target.menuShareUrl = null;
    target.menuOpenUrlInApp = null;
    target.menuAdBlock = null;
    target.menuUpdateAdBlock = null;
    target.menuNightMode = null;
    target.menuShowAddressBar = null;
    target.menuFullScreen = null;

    // Each listener is removed before its reference is dropped, so a view kept elsewhere no longer
    // calls into the fragment.
    outsideMenuView.setOnClickListener(null);
    outsideMenuView = null;
    newTabView.setOnClickListener(null);
    newTabView = null;
    closeTabView.setOnClickListener(null);
    closeTabView = null;
    bookmarkView.setOnClickListener(null);
    bookmarkView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    findOnPageView.setOnClickListener(null);
    findOnPageView = null;
    desktopSiteView.setOnClickListener(null);
    desktopSiteView = null;
    scrollTopView.setOnClickListener(null);
    scrollTopView = null;
    scrollBottomView.setOnClickListener(null);
    scrollBottomView = null;
    pageInfoView.setOnClickListener(null);
    pageInfoView = null;
    shareUrlView.setOnClickListener(null);
    shareUrlView = null;
    openUrlInAppView.setOnClickListener(null);
    openUrlInAppView = null;
    adBlockView.setOnClickListener(null);
    adBlockView = null;
    updateAdBlockView.setOnClickListener(null);
    updateAdBlockView = null;
    nightModeView.setOnClickListener(null);
    nightModeView = null;
    showAddressBarView.setOnClickListener(null);
    showAddressBarView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    // The reload and stop rows are released only here, since the fragment never held them.
    reloadPageView.setOnClickListener(null);
    reloadPageView = null;
    stopLoadView.setOnClickListener(null);
    stopLoadView = null;

    // The base binding is cleared last, after this class has released its own views.
    super.unbind();
  }
}
