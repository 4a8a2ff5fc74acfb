/*
 * Presents the browser's overflow menu as a fragment. Every bound row routes its click through
 * onClickView, which forwards the matching action to the TabListener and then asks it to hide the
 * menu. The ad-block, night-mode and address-bar rows show checkbox states read from
 * BrowserSettings with the Context saved in onCreate. Those states are refreshed once the view
 * exists and again right after each toggle is forwarded. The host supplies the listener through
 * newInstance or setListener, and may adjust rows with setScrollButtonsVisible or
 * setDesktopSiteChecked. Each method that touches a row checks it for null, because unbinding in
 * onDestroyView clears the bound fields.
 */
package com.obralix.music.ui.browser.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.browser.controller.BrowserSettings;
import com.obralix.music.ui.browser.customView.MenuItem;

import tab.TabListener;

public class BrowserMenuFragment extends BaseFragment {

    @BindView(R.id.menu_new_tab)
    MenuItem menuNewTab;
    @BindView(R.id.menu_close_tab)
    MenuItem menuCloseTab;
    @BindView(R.id.menu_bookmark)
    MenuItem menuBookmark;
    @BindView(R.id.menu_history)
    MenuItem menuHistory;
    @BindView(R.id.menu_find_on_page)
    MenuItem menuFindOnPage;
    @BindView(R.id.menu_desktop_site)
    MenuItem menuDesktopSite;
    @BindView(R.id.menu_scroll_top)
    MenuItem menuScrollTop;
    @BindView(R.id.menu_scroll_bottom)
    MenuItem menuScrollBottom;
    @BindView(R.id.menu_page_info)
    MenuItem menuPageInfo;
    @BindView(R.id.menu_share_url)
    MenuItem menuShareUrl;
    @BindView(R.id.menu_open_url_in_app)
    MenuItem menuOpenUrlInApp;
    @BindView(R.id.menu_ad_block)
    MenuItem menuAdBlock;
    @BindView(R.id.menu_update_ad_block)
    MenuItem menuUpdateAdBlock;
    @BindView(R.id.menu_night_mode)
    MenuItem menuNightMode;
    @BindView(R.id.menu_show_address_bar)
    MenuItem menuShowAddressBar;
    @BindView(R.id.menu_full_screen)
    MenuItem menuFullScreen;
    /**
     * Catches taps outside the menu rows; its id matches no case in onClickView, so a tap here
     * only hides the menu.
     */
    @BindView(R.id.view_outside_menu)
    View viewOutsideMenu;

    /**
     * Receives every menu action; while it is null, clicks are ignored and the menu is not hidden
     * either.
     */
    private TabListener listener;
    private Unbinder unbinder;
    /**
     * Null until onCreate runs; the update methods pass it to BrowserSettings.
     */
    private Context context;

    /**
     * The listener is set on the instance rather than stored in the empty argument Bundle, so a
     * fragment the system recreates from its arguments has a null listener until setListener is
     * called again.
     */
    public static BrowserMenuFragment newInstance(TabListener listener) {
        Bundle args = new Bundle();
        BrowserMenuFragment fragment = new BrowserMenuFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * menu_stop_load and menu_reload_page have no MenuItem field; for those two rows the binding
     * only attaches a click listener.
     */
    @OnClick({R.id.menu_new_tab, R.id.menu_close_tab, R.id.menu_bookmark, R.id.menu_history, R.id.menu_find_on_page,
            R.id.menu_desktop_site, R.id.menu_scroll_top, R.id.menu_scroll_bottom, R.id.menu_page_info, R.id.menu_share_url,
            R.id.menu_open_url_in_app, R.id.menu_ad_block, R.id.menu_night_mode, R.id.menu_stop_load,
            R.id.menu_reload_page, R.id.menu_update_ad_block, R.id.menu_show_address_bar, R.id.menu_full_screen,
            R.id.view_outside_menu})
    public void onClickView(View view) {
        // Returning here also skips hideBrowserMenu, so the menu stays open.
        if (listener == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.menu_new_tab:
                listener.newTab();
                break;
            case R.id.menu_close_tab:
                listener.closeCurrentTab();
                break;
            case R.id.menu_bookmark:
                listener.openBookmarks();
                break;
            case R.id.menu_history:
                listener.openHistory();
                break;
            case R.id.menu_find_on_page:
                listener.showSearchPanel();
                break;
            // Desktop mode and full screen get no checkbox refresh after the toggle; the
            // desktop-site checkbox changes only through setDesktopSiteChecked.
            case R.id.menu_desktop_site:
                listener.toggleDesktopMode();
                break;
            case R.id.menu_scroll_top:
                listener.scrollPageUp();
                break;
            case R.id.menu_scroll_bottom:
                listener.scrollPageDown();
                break;
            case R.id.menu_page_info:
                listener.showPageInfo();
                break;
            case R.id.menu_share_url:
                listener.shareUrl();
                break;
            case R.id.menu_open_url_in_app:
                listener.openInExternalApp();
                break;
            case R.id.menu_ad_block:
                listener.toggleAdBlock();
                // The setting is read back after the toggle is forwarded, so the checkbox reflects
                // BrowserSettings as it stands after the listener ran.
                updateAdBlockState();
                break;
            case R.id.menu_update_ad_block:
                listener.updateAdBlockFilters();
                break;
            case R.id.menu_night_mode:
                listener.toggleNightMode();
                updateNightModeState();
                break;
            case R.id.menu_show_address_bar:
                listener.toggleAddressBar();
                updateShowAddressBarState();
                break;
            case R.id.menu_full_screen:
                listener.toggleFullScreen();
                break;
            case R.id.menu_stop_load:
                listener.stopLoading2();
                break;
            case R.id.menu_reload_page:
                listener.reloadPage();
                break;
        }
        // Called after every click, including a tap outside the menu
        listener.hideBrowserMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update methods read settings through this Context, so it must be set before
        // onViewCreated calls them.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser_menu, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound fields and detach the click
        // listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call every bound field is null, which the null checks in the public update
        // methods rely on.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the three checkboxes from the stored settings on every view creation, since a new
        // view starts without them.
        updateAdBlockState();
        updateNightModeState();
        updateShowAddressBarState();
    }

    /**
     * With visible=false, find-on-page and both scroll rows become GONE. With visible=true, both
     * scroll rows show, but find-on-page shows only if the address bar setting is also on.
     */
    public void setScrollButtonsVisible(boolean visible) {
        updateFindOnPageVisibility(visible);
        if (menuScrollTop != null) {
            menuScrollTop.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (menuScrollBottom != null) {
            menuScrollBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public void updateAdBlockState() {
        if (menuAdBlock != null) {
            menuAdBlock.setCheckboxState(BrowserSettings.isAdBlockEnabled(context));
        }
    }

    public void setDesktopSiteChecked(boolean isChecked) {
        if (menuDesktopSite != null) {
            menuDesktopSite.setCheckboxState(isChecked);
        }
    }

    /**
     * Both conditions must hold: flag true and address bar shown gives VISIBLE, and either one
     * false gives GONE.
     */
    public void updateFindOnPageVisibility(boolean isSetInForeGround) {
        if (menuFindOnPage != null) {
            menuFindOnPage.setVisibility(isSetInForeGround && BrowserSettings.isAddressBarShown(context)
                    ? View.VISIBLE : View.GONE);
        }
    }

    public void updateNightModeState() {
        if (menuNightMode != null) {
            menuNightMode.setCheckboxState(BrowserSettings.isNightModeEnabled(context));
        }
    }

    public void updateShowAddressBarState() {
        if (menuShowAddressBar != null) {
            menuShowAddressBar.setCheckboxState(BrowserSettings.isAddressBarShown(context));
        }
    }
}
