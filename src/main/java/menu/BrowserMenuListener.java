package menu;

/**
 * Tab and bookmark actions of the browser host beside the menu's own (tab.TabListener).
 */
public interface BrowserMenuListener {

    /** Setting key that names the local ad-block filter list file (see adblock.AdBlockLoader). */
    String AD_BLOCK_FILTERS = "pref_browser_adblock_filters";

    void showRecentTabs();

    void toggleBookmark();

    void onCloseAllTabs();

    void onCloseOtherTabs();
}
