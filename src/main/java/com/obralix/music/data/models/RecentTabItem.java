package com.obralix.music.data.models;

import android.webkit.WebView;

/**
 * One browser tab. The tabs are saved as JSON (RecentTabsHelper), so the WebView is transient and
 * a restored tab is marked needsReload.
 */
public class RecentTabItem {
    public long id = System.currentTimeMillis();
    public String url;
    public String title;
    public boolean selected;
    public boolean desktopMode;
    public boolean hasError;
    public boolean loading;
    public boolean needsReload;
    public long downloadId = -1L;
    public transient WebView webView;
}
