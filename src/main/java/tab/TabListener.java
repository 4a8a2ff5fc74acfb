package tab;

/**
 * What the browser menu (BrowserMenuFragment) asks its host browser to do; BrowserFragment implements it.
 */
public interface TabListener {

    void newTab();

    void closeCurrentTab();

    void openBookmarks();

    void openHistory();

    void showSearchPanel();

    void toggleDesktopMode();

    void scrollPageUp();

    void scrollPageDown();

    void showPageInfo();

    void shareUrl();

    void openInExternalApp();

    void toggleAdBlock();

    void updateAdBlockFilters();

    void toggleNightMode();

    void toggleAddressBar();

    void toggleFullScreen();

    void stopLoading2();

    void reloadPage();

    void hideBrowserMenu();
}
