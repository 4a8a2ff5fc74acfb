/*
 * Runs an in-app multi-tab web browser inside a fragment, used both for general search and for
 * finding lyrics to save. Each tab is a RecentTabItem that owns its own WebView inside
 * webViewContainer, and currentTabIndex picks the one that is visible. The WebView client
 * callbacks keep the address bar, bookmark icon, find-on-page and back/forward buttons in step
 * with the visible tab. On every navigation event they also persist the tab list through
 * RecentTabsHelper. Menu actions arrive through the listener interfaces, and onViewCreated must
 * run initViews before setupBrowserMenu, with session restore and the first search posted 250 ms
 * later.
 */
package com.obralix.music.ui.browser;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.DurationTimer;
import com.obralix.music.ui.browser.bookmark.BrowserBookmarkFragment;
import com.obralix.music.ui.browser.controller.BrowserSettings;
import com.obralix.music.ui.browser.controller.RecentTabsHelper;
import com.obralix.music.ui.browser.history.BrowserHistoryFragment;
import com.obralix.music.ui.browser.menu.BrowserMenuFragment;
import com.obralix.music.ui.browser.tabs.RecentTabFragment;
import com.obralix.music.ui.main.v2.MainActivity2;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.ui.tageditor.WebSearchLyricActivity_2;
import com.obralix.music.utils.IntentBundleExtrasKt;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dialog.DialogUtils;

import com.obralix.music.ui.browser.models.Bookmark;
import com.obralix.music.ui.browser.models.BrowserHistory;
import com.obralix.music.data.models.RecentTabItem;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import lyrics.LyricResult;
import lyrics.UserAgents;

import analytics.FirebaseEvents;

import app.di.AppModule;

import menu.BrowserMenuListener;

import tab.TabListener;

import adblock.AdBlocker;
import adblock.AdBlockLoader;

import suggestion.UrlSuggestionAdapter;

import webutil.BrowserViewUtils;

public class BrowserFragment extends BaseBrowserFragment implements BrowserMenuListener, TabListener, RecentTabFragment.RecentTabListener, NetworkUtils.OnNetworkStatusChangedListener {
    /**
     * Stored into the arguments by ordinal, so readArguments compares ordinals; reordering the
     * constants changes how existing argument bundles are read.
     */
    public enum BrowserSearchType {
        GOOGLE_SEARCH,
        GOOGLE_SEARCH_IMAGE,
        YOUTUBE_SEARCH
    }

    /**
     * Desktop browser user agent sent by tabs whose desktopMode is set, together with a wide
     * viewport; other tabs use UserAgents.getDefault.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36";

    private FrameLayout browserMenuContainer;
    private FrameLayout webViewContainer;
    private AutoCompleteTextView urlInput;
    private EditText searchInput;
    private TextView searchCountText;
    private ViewGroup searchPanel;
    private ViewGroup addressBarContainer;
    private AppCompatImageView browserBackButton, browserForwardButton, homeButton, backButton;
    private AppCompatImageView findNextButton, findPrevButton;

    private BrowserMenuFragment menuFragment;
    private RecentTabFragment recentTabsFragment;

    private int currentTabIndex;
    /**
     * Tab list in display order; currentTabIndex indexes into it and is clamped by getCurrentTab
     * whenever it falls out of range.
     */
    private final List<RecentTabItem> tabs = new ArrayList<>();
    private boolean menuOpen, nightMode;

    private boolean googleSearch;
    private int browserType;
    private String searchType, query;

    private boolean adBlockEnabled;
    private AdBlocker adBlocker;

    private View rootView;
    /**
     * Single-slot arrays so the anonymous WebChromeClient can store the fullscreen view and its
     * callback; canGoBack reads the callback to leave fullscreen on back.
     */
    private final View[] customViews = new View[1];
    private final WebChromeClient.CustomViewCallback[] customViewCallbacks = new WebChromeClient.CustomViewCallback[1];

    /**
     * Main-looper handler that only runs navUpdateTask, debounced through scheduleNavUpdate.
     */
    private final Handler handler = new Handler();

    private final ActivityResultLauncher<Intent> storagePermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onStoragePermissionResult
            );

    /**
     * Set by loadIntentUrl and consumed once by downloadCompleteReceiver, so only the first
     * download completion after an intent URL closes a tab.
     */
    private boolean pendingDownload;
    private String pendingDownloadUrl;
    private String pendingDownloadName;
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pendingDownload) {
                pendingDownload = false;
                // The key is the same string as DownloadManager.EXTRA_DOWNLOAD_ID; -1 is returned
                // when the extra is missing, which matches a tab only if its downloadId is also
                // -1.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                // close the tab that started the finished download
                if (!UtilsLib.isEmptyList(tabs)) {
                    for (RecentTabItem t : tabs) {
                        if (t.downloadId == downloadId) {
                            // onDeleteClick changes tabs, so the loop must stop with break right
                            // after it to avoid iterating a modified list.
                            onDeleteClick(t, tabs.indexOf(t));
                            break;
                        }
                    }
                }
            }
        }
    };

    private TextView saveLyricsButton;
    private Disposable disposable;
    private String lyricsUrl = null;
    private boolean backPressedExit = false;
    private DurationTimer screenEvent;

    /**
     * Enables or dims the back and forward buttons from the visible WebView's history; disabled
     * buttons are drawn at 0.4 alpha. It exits early while the views are not yet bound.
     */
    private final Runnable navUpdateTask = new Runnable() {
        @Override public void run() {
            WebView wv = getCurrentWebView();
            if (wv == null || browserForwardButton == null || browserBackButton == null) {
                return;
            }
            if (!wv.canGoForward()) {
                browserForwardButton.setEnabled(false);
                browserForwardButton.setAlpha(0.4f);
            } else {
                browserForwardButton.setEnabled(true);
                browserForwardButton.setAlpha(1.0f);
            }
            if (!wv.canGoBack()) {
                browserBackButton.setEnabled(false);
                browserBackButton.setAlpha(0.4f);
            } else {
                browserBackButton.setEnabled(true);
                browserBackButton.setAlpha(1.0f);
            }
        }
    };

    private boolean hasLyricsContainer;

    private LyricResult lyricsContainer = null;

    /**
     * Builds the fragment with search arguments only; readArguments in onCreate requires all three
     * keys, otherwise the fields keep their defaults.
     */
    public static BrowserFragment newInstance(BrowserSearchType type, SearchType searchType, String query) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_BROWSER_TYPE", type.ordinal());
        args.putString("EXTRA_SEARCH_TYPE", searchType.value);
        args.putString("EXTRA_QUERY", query);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static BrowserFragment newInstanceForLyrics(BrowserSearchType type, SearchType searchType, String query, LyricResult lyricsContainer) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_BROWSER_TYPE", type.ordinal());
        args.putString("EXTRA_SEARCH_TYPE", searchType.value);
        args.putString("EXTRA_QUERY", query);
        // The parcelable is optional; without it hasLyricsContainer stays false and the
        // save-lyrics button is never shown.
        if (lyricsContainer != null) {
            args.putParcelable("EXTRA_LYRICS_CONTAINER", lyricsContainer);
        }
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void checkBookmarkStatus(String url) {
        // Disposes any pending lookup so only the result for the newest URL reaches
        // onBookmarkLoaded; a stale result could otherwise mark the wrong page.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The DAO query runs on the io scheduler and the result is delivered on the main thread,
        // because setBookmarkState touches views.
        disposable = Single.<Bookmark>create(emitter -> findBookmark(url, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onBookmarkLoaded
                        , BrowserFragment::logBookmarkError);
    }

    private static void logBookmarkError(Throwable throwable) {
        DebugLog.loge(throwable.getCause());
    }

    private void onBookmarkLoaded(Bookmark item) {
        String currentUrl = getCurrentWebView().getUrl();
        // Marks the page bookmarked only when both URLs are non-empty and equal; the placeholder
        // Bookmark from findBookmark therefore leaves the icon unselected unless its URL matches.
        if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(item.getUrl()) && TextUtils.equals(item.getUrl(), currentUrl)) {
            setBookmarkState(true);
        } else {
            setBookmarkState(false);
        }
    }

    private void refreshToolbar() {
    }

    private static void findBookmark(@NonNull String url, SingleEmitter<Bookmark> emitter) {
        DebugLog.logd("checkBookmark: " + url);
        Bookmark bookmark = AppModule.getInstance().getDaoHelper().getBookmarkWithUrl(url);
        // Never emits null: when no bookmark exists a new Bookmark is emitted instead, because a
        // Single cannot succeed with null.
        if (null == bookmark) {
            bookmark = new Bookmark();
        }
        emitter.onSuccess(bookmark);
    }

    private void setBookmarkState(boolean bookmarked) {
        rootView.findViewById(R.id.iv_bookmark).setSelected(bookmarked);
    }

    private void hideSearchPanel() {
        // Does nothing when the panel is already hidden; otherwise it clears highlighted matches
        // and the query before hiding, so the next search starts empty.
        if (searchPanel.getVisibility() == View.VISIBLE) {
            getCurrentWebView().clearMatches();
            searchInput.setText("");
            getCurrentWebView().requestFocus();
            searchPanel.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    private void updateTabInfo(WebView webView, String url) {
        for (RecentTabItem item : tabs) {
            // Matches by WebView identity, so a background tab's callbacks update that tab's title
            // and URL and not the visible one.
            if (item.webView == webView) {
                item.title = (webView.getTitle());
                item.url = (url);
            }
        }
    }

    private void setTabCount(int size) {
        ((TextView) rootView.findViewById(R.id.tv_tab_count)).setText(String.valueOf(size));
    }

    private void startDownload(String url, String contentDisposition) {
        String filename;
        try {
            // The second argument is already a file name when called through downloadFile; only a
            // null value falls back to guessing a name from the URL alone.
            if (contentDisposition == null) {
                filename = URLUtil.guessFileName(url, null, null);
            } else {
                filename = contentDisposition;
            }
            DownloadManager.Request request;
            try {
                // DownloadManager.Request rejects URIs that are not http or https with
                // IllegalArgumentException; that case gets its own dialog and returns before
                // anything is queued.
                request = new DownloadManager.Request(Uri.parse(url));
            } catch (IllegalArgumentException e) {
                DialogUtils.createDialogBuilder(context)
                        .title(R.string.msg_cant_download_url)
                        .content(url)
                        .positiveText(R.string.str_ok)
                        .onPositive(this::onDownloadConfirmed)
                        .show();
                return;
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            CookieManager cookieManager = CookieManager.getInstance();
            // Passes the WebView's cookies for this URL so downloads behind a logged-in session
            // use the same session.
            String cookie = cookieManager.getCookie(url);
            if (cookie != null) {
                request.addRequestHeader("Cookie", cookie);
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = manager.enqueue(request);
            // Tags the visible tab with the download id so downloadCompleteReceiver can find and
            // close that tab when this download finishes.
            if (getCurrentTab() != null) {
                getCurrentTab().downloadId = (downloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.createDialogBuilder(context)
                    .title(R.string.msg_cant_download_url)
                    .content(url)
                    .positiveText(R.string.str_ok)
                    .onPositive(this::onDownloadFailedConfirmed)
                    .show();
        }
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
    @SuppressWarnings("deprecation")
    private WebView createWebView(@Nullable Bundle savedInstanceState, @Nullable RecentTabItem desired) {
        final ProgressBar progressBar = rootView.findViewById(R.id.progressbar);

        WebView webView = new WebView(context);
        // Restores back/forward history from a saved bundle when one is given; every caller in
        // this class passes null.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        webView.setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);

        WebSettings s = webView.getSettings();
        if (SearchType.LYRICS.value.equals(searchType)) {
            // Lyrics searches get the default user agent here; setupTabWebView later overwrites it
            // for every view that becomes a tab.
            s.setUserAgentString(UserAgents.getDefault(requireContext()));
        }
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Pages loaded from file URLs may not read other files or other origins, while JavaScript
        // and DOM storage stay on for ordinary sites.
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setJavaScriptEnabled(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setDomStorageEnabled(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setLoadWithOverviewMode(true);
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                downloadFile(url, URLUtil.guessFileName(url, contentDisposition, mimeType)));
        webView.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {
            // activeMatchOrdinal is zero-based, so the first of five matches shows as 1/5; with no
            // matches the counter is blank and both arrows are disabled.
            searchCountText.setText(numberOfMatches > 0 ? (activeMatchOrdinal + 1) + "/" + numberOfMatches : "");
            BrowserViewUtils.setEnabledState(findNextButton, numberOfMatches > 0);
            BrowserViewUtils.setEnabledState(findPrevButton, numberOfMatches > 0);
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Night mode is reapplied on every progress step because the page DOM keeps
                // changing while it loads.
                applyNightMode(view);
                // The bar hides at 100 and is shown again at 0 by onPageStarted for the next load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customViews[0] = (view);
                customViewCallbacks[0] = callback;
                // Hides the whole browser UI and shows the page's fullscreen view in its own
                // container; onHideCustomView reverses this.
                rootView.findViewById(R.id.browser_main_layout).setVisibility(View.INVISIBLE);
                ViewGroup videoLayout = rootView.findViewById(R.id.fullScreenVideo);
                videoLayout.addView(view);
                videoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // The early return makes repeated hide calls harmless once the fullscreen view has
                // been removed.
                if (customViews[0] == null) {
                    return;
                }
                ViewGroup videoLayout = rootView.findViewById(R.id.fullScreenVideo);
                videoLayout.removeView(customViews[0]);
                videoLayout.setVisibility(View.GONE);
                customViews[0] = null;
                customViewCallbacks[0] = null;
                rootView.findViewById(R.id.browser_main_layout).setVisibility(View.VISIBLE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // One shared zero-byte stream returned for every blocked request, so a blocked
            // resource loads as an empty text response.
            final InputStream emptyStream = new ByteArrayInputStream(new byte[0]);
            String currentRequestUrl = "";
            // Indexed by SslError.getPrimaryError(): 0 not yet valid, 1 expired, 2 hostname
            // mismatch, 3 untrusted CA, 4 invalid date, 5 generic error.
            final String[] sslErrorMessages = {"Not yet valid", "Expired", "Hostname mismatch", "Untrusted CA", "Invalid date", "Unknown error"};

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Records only the first URL visited by a lyrics search that has a container;
                // onPageFinished compares later pages against it to decide whether saving is
                // offered.
                if (SearchType.LYRICS.value.equals(searchType) && hasLyricsContainer && lyricsUrl == null) {
                    lyricsUrl = url;
                }
                // Only the visible tab drives the address bar and bookmark icon, but every tab's
                // info is updated and saved below.
                if (getCurrentWebView() == view) {
                    urlInput.setText(url);
                    urlInput.setSelection(0);
                    checkBookmarkStatus(url);
                }
                updateTabInfo(view, url);
                RecentTabsHelper.saveTabs(context, tabs, currentTabIndex);
                applyNightMode(view);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hideSearchPanel();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // A new load clears the tab's previous error before the page can report a fresh
                // one.
                if (desired != null) {
                    desired.hasError = (false);
                    desired.loading = (true);
                }
                if (view == getCurrentWebView()) {
                    urlInput.setText(url);
                    urlInput.setSelection(0);
                    view.requestFocus();
                    updateUrlBar(url);
                    checkBookmarkStatus(url);
                    refreshToolbar();
                    scheduleNavUpdate();
                }
                updateTabInfo(view, url);
                RecentTabsHelper.saveTabs(context, tabs, currentTabIndex);
                applyNightMode(view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (desired != null) {
                    // Clears the download marker when a page finishes, so a later download
                    // completion no longer matches this tab.
                    desired.loading = false;
                    desired.downloadId = -1L;
                }
                if (view == getCurrentWebView()) {
                    if (urlInput.getSelectionStart() == 0 && urlInput.getSelectionEnd() == 0 && urlInput.getText().toString().equals(view.getUrl())) {
                        view.requestFocus();
                    }
                    checkBookmarkStatus(url);
                    refreshToolbar();
                    scheduleNavUpdate();
                }

                // Only real web pages go into history, so about:blank and other schemes are not
                // recorded; a tab with an error is stored under the not-available title.
                if ((url.contains("http://") || url.contains("https://")) && desired != null) {
                    BrowserHistory sqBrowserHistory = new BrowserHistory();
                    sqBrowserHistory.setTabId(desired.id);
                    sqBrowserHistory.setTitle(desired.hasError ?
                            context.getString(R.string.txt_webpage_not_available) : webView.getTitle());
                    sqBrowserHistory.setUrl(url);
                    sqBrowserHistory.setTime(System.currentTimeMillis());
                    AppModule.getInstance().getDaoHelper().saveBrowserHistory(sqBrowserHistory);
                    view.requestFocus();
                }

                if (SearchType.LYRICS.value.equals(searchType)) {
                    // Drops everything from the first '&' on, so a URL ending in ?q=a&hl=x is
                    // compared as ending in ?q=a, case-insensitively, against lyricsUrl.
                    String cleanUrl = url.replaceAll("&.+", "");
                    // The save button appears on the first page of the tab, which has no back
                    // history, or on a page matching the recorded lyrics URL; otherwise it is
                    // hidden.
                    if (hasLyricsContainer && (!view.canGoBack() || cleanUrl.equalsIgnoreCase(lyricsUrl))) {
                        saveLyricsButton.setVisibility(View.VISIBLE);
                    } else {
                        saveLyricsButton.setVisibility(View.GONE);
                    }
                }

                updateTabInfo(view, url);
                RecentTabsHelper.saveTabs(context, tabs, currentTabIndex);
                applyNightMode(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error flag is only set when the menu fragment exists, since its only
                // consumer here is updateCurrentTabMenu.
                if (menuFragment != null) {
                    if (desired != null) {
                        desired.hasError = (true);
                    }
                    updateCurrentTabMenu();
                }
                refreshToolbar();
                scheduleNavUpdate();
            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
                scheduleNavUpdate();
                // The dialog cannot be dismissed without a button, so the auth request always ends
                // in either proceed with the typed credentials or cancel.
                DialogUtils.createDialogBuilder(context)
                        .title(host)
                        .customView(LayoutInflater.from(context)
                                .inflate(R.layout.login_password, null), false)
                        .cancelable(false)
                        .positiveText(R.string.str_ok)
                        .negativeText(R.string.action_cancel)
                        .onPositive((dlg, w) -> onHttpAuthProceed(handler, dlg, w))
                        .onNegative((dlg, w) -> onHttpAuthCancel(handler, dlg, w))
                        .show();
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    // Despite its name, cancel true means a two-button dialog offering proceed or
                    // cancel; false means the date-invalid case, which offers only OK and cancels
                    // the load.
                    boolean cancel = true;
                    int primaryError = error.getPrimaryError();
                    String title, message;
                    if (primaryError == SslError.SSL_DATE_INVALID) {
                        title = context.getString(R.string.invalid_date);
                        message = context.getString(R.string.invalid_date_message);
                        cancel = false;
                    } else {
                        // Codes outside the table keep the generic label plus the number, so code
                        // 7 shows the unknown-error text followed by 7; codes 0 to 5 use the table
                        // entry.
                        String errorMessage = context.getString(R.string.lbl_unknown_error) + " " + primaryError;
                        if (primaryError >= 0 && primaryError < sslErrorMessages.length) {
                            errorMessage = sslErrorMessages[primaryError];
                        }
                        // formatCertificate returns null for a missing certificate, and
                        // String.format then prints the text null in that slot.
                        message = String.format(context.getString(R.string.lbl_error) + ": %s\n" + context.getString(R.string.lbl_url) + ": %s\n\n" + context.getString(R.string.lbl_certificate) + ":\n%s", errorMessage, error.getUrl(), formatCertificate(error.getCertificate()));
                        title = context.getString(R.string.lbl_insecure_connection);
                    }
                    MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(context)
                            .title(title)
                            .content(message);
                    if (cancel) {
                        builder.positiveText(R.string.action_proceed)
                                .onPositive((dlg, w) -> onSslProceed(handler, dlg, w))
                                .negativeText(R.string.action_cancel)
                                .onNegative((dlg, w) -> onSslCancel(handler, dlg, w));
                    } else {
                        builder.positiveText(R.string.str_ok)
                                .onPositive((dlg, w) -> onSslCancel(handler, dlg, w));
                    }
                    builder.show();
                } catch (Exception ignore) {
                }
                scheduleNavUpdate();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (adBlocker != null) {
                    // Main-frame requests update the page URL that later sub-resource requests are
                    // checked against, so blocking rules see which page is loading them.
                    if (request.isForMainFrame()) {
                        currentRequestUrl = request.getUrl().toString();
                    }
                    if (adBlocker.shouldBlock(request.getUrl(), currentRequestUrl)) {
                        return new WebResourceResponse("text/plain", "UTF-8", emptyStream);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation hides the save-lyrics button; onPageFinished decides again
                // whether to show it.
                saveLyricsButton.setVisibility(View.GONE);

                // For intent URLs, the percent-encoded value after ;S.browser_fallback_url= up to
                // the next ';' is decoded and loaded in place; if the marker is missing or the
                // value is empty, false lets the WebView handle the URL itself.
                if (url.startsWith("intent://")) {
                    int start;
                    int end = url.indexOf(";S.browser_fallback_url=");
                    if (end != -1) {
                        start = end + ";S.browser_fallback_url=".length();
                        end = url.indexOf(';', start);
                        if (end != -1 && end != start) {
                            String newUrl = Uri.decode(url.substring(start, end));
                            view.loadUrl(newUrl);
                            return true;
                        }
                    }
                }

                return false;
            }

            private void onHttpAuthProceed(HttpAuthHandler handler, MaterialDialog dlg, DialogAction action) {
                handler.proceed(((EditText) dlg.findViewById(R.id.username)).getText().toString(), ((EditText) dlg.findViewById(R.id.password)).getText().toString());

                FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "received_http_auth_request");
            }

            private void onHttpAuthCancel(HttpAuthHandler handler, MaterialDialog dlg, DialogAction action) {
                handler.cancel();

                FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "received_http_auth_request");
            }

            private void onSslProceed(final SslErrorHandler handler, MaterialDialog dlg, DialogAction action) {
                // The null checks let the dialog callbacks run even without an SSL handler; each
                // press is logged whatever the result.
                if (handler != null) {
                    handler.proceed();
                }

                FirebaseEvents.logPopupEvent(getTrackingName(), "proceed", "received_ssl_error");
            }

            private void onSslCancel(final SslErrorHandler handler, MaterialDialog dlg, DialogAction action) {
                if (handler != null) {
                    handler.cancel();
                }

                FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "received_ssl_error");
            }
        });
        return webView;
    }

    /**
     * Opens the intent URL in a new last tab and selects it, and arms pendingDownload so a
     * download it starts closes that tab once done.
     */
    public void loadIntentUrl(String url) {
        LogUtils.d("data: " + url);
        pendingDownload = true;
        hideSearchPanel();
        createTabWithUrl(url);
        selectTab(tabs.size() - 1);
    }

    public void pauseCurrentWebView() {
        // getCurrentWebView may create a throwaway view when no tab exists, so this pauses nothing
        // visible in that case; exceptions are only printed.
        try {
            if (getCurrentWebView() != null) {
                getCurrentWebView().onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab is registered through setupTabWebView before the load starts, so the WebView
     * callbacks can already find it in tabs.
     */
    private void createTabWithUrl(String url) {
        RecentTabItem desired = new RecentTabItem();
        WebView webView = createWebView(null, desired);
        setupTabWebView(webView, desired);
        loadUrlInView(url, webView);
        refreshToolbar();
    }

    private void setupTabWebView(WebView webView, RecentTabItem desired) {
        String defaultUA;
        // The user agent and wide viewport follow the tab's own desktopMode, so restored tabs keep
        // their desktop setting.
        if (desired.desktopMode) {
            defaultUA = DESKTOP_USER_AGENT;
        } else {
            defaultUA = UserAgents.getDefault(requireContext());
        }
        webView.getSettings().setUserAgentString(defaultUA);
        webView.getSettings().setUseWideViewPort(desired.desktopMode);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // New views start hidden; only selectTab makes one visible, so exactly the selected tab is
        // shown.
        webView.setVisibility(View.GONE);
        desired.webView = webView;
        webViewContainer.addView(webView);
        // The contains check keeps a restored tab from being listed twice when setupTabWebView
        // runs for it again.
        if (!tabs.contains(desired)) {
            tabs.add(desired);
        }
        setTabCount(tabs.size());
        if (menuFragment != null) {
            menuFragment.setDesktopSiteChecked(desired.desktopMode);
        }
    }

    private void selectTab(int index) {
        if (tabs.isEmpty()) {
            return;
        }
        // Out-of-range indexes are clamped to the last tab, so asking for index 5 with three tabs
        // selects index 2.
        if (index >= tabs.size()) {
            index = tabs.size() - 1;
        }

        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).selected = (i == index);
        }
        RecentTabsHelper.setSelectedTab(context, index);

        // The old view is hidden and paused before currentTabIndex changes, and the new one is
        // shown and resumed after; reversing this would act on the wrong tab.
        getCurrentWebView().setVisibility(View.GONE);
        pauseCurrentWebView();
        currentTabIndex = (index);
        getCurrentWebView().setVisibility(View.VISIBLE);
        urlInput.setText(getCurrentWebView().getUrl());
        // Restored tabs have no page yet; the first selection loads their saved URL once and
        // clears needsReload so later selections keep the page.
        if (getCurrentTab() != null && getCurrentTab().needsReload) {
            urlInput.setText(getCurrentTab().url);
            loadUrl(getCurrentTab().url);
            getCurrentTab().needsReload = false;
        }
        getCurrentWebView().requestFocus();
        try {
            getCurrentWebView().onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (menuFragment != null && getCurrentTab() != null) {
            menuFragment.setDesktopSiteChecked(getCurrentTab().desktopMode);
        }
        if (recentTabsFragment != null) {
            recentTabsFragment.setTabs(tabs);
        }
        updateUrlBar(getCurrentWebView().getUrl());
        setTabCount(tabs.size());
        scheduleNavUpdate();
        refreshToolbar();
        hideSearchPanel();
    }

    @Override
    public void onItemClick(RecentTabItem desired, int position) {
        selectTab(position);
        updateCurrentTabMenu();
        // A tab that ended in an error is reloaded from its current URL when the user returns to
        // it.
        if (desired.hasError) {
            loadUrl(desired.webView.getUrl());
        }
        canGoBack();
    }

    @Override
    public void onDeleteClick(RecentTabItem dTab, int index) {
        try {
            // The view is removed and destroyed before the list changes. With tabs [A, B, C] and C
            // current, deleting C leaves two tabs and clamps currentTabIndex from 2 to 1.
            webViewContainer.removeView(dTab.webView);
            dTab.webView.destroy();
            tabs.remove(dTab);
            setTabCount(tabs.size());
            if (currentTabIndex >= tabs.size()) {
                currentTabIndex = tabs.size() - 1;
            }
            if (!tabs.isEmpty()) {
                selectTab(currentTabIndex);
            }
            // Deleting the last tab opens a fresh default tab, so the browser never stays with no
            // tab at all.
            if (tabs.isEmpty()) {
                newTab();
                canGoBack();
            }
            RecentTabsHelper.saveTabs(context, tabs, currentTabIndex);
            if (recentTabsFragment != null) {
                recentTabsFragment.setTabs(tabs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null only when there are no tabs; otherwise it repairs currentTabIndex in place,
     * turning -1 into 0 and too-large values into the last index.
     */
    private RecentTabItem getCurrentTab() {
        if (tabs.isEmpty()) {
            return null;
        }
        if (currentTabIndex == -1) {
            currentTabIndex = 0;
        }
        if (currentTabIndex >= tabs.size()) {
            currentTabIndex = tabs.size() - 1;
        }
        return tabs.get(currentTabIndex);
    }

    private void updateCurrentTabMenu() {
        if (menuFragment != null && getCurrentTab() != null) {
            String currentUrl = getCurrentWebView().getUrl();
            if (currentUrl != null) {
                // Find-on-page is offered only for http or https pages whose tab has no error.
                menuFragment.updateFindOnPageVisibility(!getCurrentTab().hasError && (currentUrl.contains("http://") || currentUrl.contains("https://")));
            }
        }
        if (getCurrentWebView() != null) {
            getCurrentWebView().clearMatches();
        }
    }

    private WebView getCurrentWebView() {
        // With no tabs it returns a newly built WebView that belongs to no tab and is not in the
        // container, so callers receive a view instead of null.
        if (tabs.isEmpty() || getCurrentTab() == null) {
            return createWebView(null, null);
        }
        return getCurrentTab().webView;
    }

    private void updateUrlBar(String url) {
        int urlLeftMargin = 0;
        // Web URLs show the home button and scroll buttons; other URLs such as about:blank hide
        // them and give the address field an 8 dp left margin.
        if (url.contains("http://") || url.contains("https://")) {
            homeButton.setVisibility(View.VISIBLE);
            if (menuFragment != null)
                menuFragment.setScrollButtonsVisible(true);
        } else {
            homeButton.setVisibility(View.GONE);
            urlLeftMargin = ConvertUtils.dp2px(8.0f);
            if (menuFragment != null)
                menuFragment.setScrollButtonsVisible(false);
        }
        LinearLayout.LayoutParams urlLayParams = (LinearLayout.LayoutParams) urlInput.getLayoutParams();
        urlLayParams.leftMargin = (urlLeftMargin);
        urlInput.setLayoutParams(urlLayParams);
    }

    private void loadUrlInView(String url, WebView view) {
        // Null becomes about:blank. Input with a known scheme, or one space-free string matching
        // WEB_URL, is treated as an address; any other non-empty text becomes a search.
        url = (url == null) ? "about:blank" : url.trim();
        if (url.startsWith("about:") || url.startsWith("javascript:") || url.startsWith("file:") || url.startsWith("data:") || (url.indexOf(' ') == -1 && Patterns.WEB_URL.matcher(url).matches())) {
            int anchorIndex = url.indexOf('#');
            String guessedUrl = URLUtil.guessUrl(url);
            // If guessUrl drops a fragment, the original '#...' suffix is reattached, so a typed
            // address ending in #top keeps that anchor.
            if (anchorIndex != -1 && guessedUrl.indexOf('#') == -1) { // guessUrl removes #anchor
                url = guessedUrl + url.substring(anchorIndex);
            } else {
                url = guessedUrl;
            }
        } else if (!url.isEmpty()) {
            // Spaces in the query are URL-encoded, so cats and dogs is sent as q=cats+and+dogs.
            url = URLUtil.composeSearchUrl(url, "https://www.google.com/search?q=%s", "%s");
        }
        // The script runs on the document loaded at this moment; an empty result marks the visible
        // tab as errored through onTabHtmlReceived.
        view.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", html -> onTabHtmlReceived(view, html));
        view.loadUrl(url);
        refreshToolbar();
        hideKeyboard();
    }

    private void onTabHtmlReceived(WebView webView, String html) {
        // Applies only when the result belongs to the visible tab, so a late callback from another
        // tab cannot change its flag.
        if (menuFragment != null && getCurrentTab() != null && getCurrentTab().webView == webView) {
            getCurrentTab().hasError = (TextUtils.isEmpty(html));
            updateCurrentTabMenu();
            scheduleNavUpdate();
        }
    }

    private void loadSearchUrl(String searchType, String url, WebView view) {
        url = url.trim();
        if (url.startsWith("about:") || url.startsWith("javascript:") || url.startsWith("file:") || url.startsWith("data:") || (url.indexOf(' ') == -1 && Patterns.WEB_URL.matcher(url).matches())) {
            int anchorIndex = url.indexOf('#');
            String guessedUrl = URLUtil.guessUrl(url);
            if (anchorIndex != -1 && guessedUrl.indexOf('#') == -1) { // guessUrl removes #anchor
                url = guessedUrl + url.substring(anchorIndex);
            } else {
                url = guessedUrl;
            }
        } else if (!url.isEmpty()) {
            // The search template follows browserType: image search, YouTube results, or plain
            // Google search for anything else.
            String searchUrl = (browserType == BrowserSearchType.GOOGLE_SEARCH_IMAGE.ordinal()) ? "https://www.google.com/search?tbm=isch&q=%s" :
                    browserType == BrowserSearchType.YOUTUBE_SEARCH.ordinal() ? "https://m.youtube.com/results?search_query=%s" : "https://www.google.com/search?q=%s";
            url = URLUtil.composeSearchUrl(url, searchUrl, "%s");
        }
        view.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", html -> onTabHtmlReceivedFromSearch(view, html));
        view.loadUrl(url);
        refreshToolbar();
        hideKeyboard();
    }

    private void onTabHtmlReceivedFromSearch(WebView webView, String html) {
        if (menuFragment != null && getCurrentTab() != null && getCurrentTab().webView == webView) {
            getCurrentTab().hasError = (TextUtils.isEmpty(html));
            updateCurrentTabMenu();
            scheduleNavUpdate();
        }
    }

    private void downloadFile(final String downloadUrl, final String contentDisposition) {
        startDownload(downloadUrl, contentDisposition);
    }

    private void onStoragePermissionResult(ActivityResult result) {
        // Retries the stored download only on API 30 and later, and only after all-files access is
        // granted; otherwise the stored URL and name are left unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                if (!TextUtils.isEmpty(pendingDownloadUrl) && !TextUtils.isEmpty(pendingDownloadName)) {
                    downloadFile(pendingDownloadUrl, pendingDownloadName);
                }
            }
        }
    }

    private boolean onUrlKeyPressed(View v, int keyCode, KeyEvent event) {
        // Only key-down Enter loads the typed text; returning true consumes it, and every other
        // key passes through to the field.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    loadUrlInView(urlInput.getText().toString(), getCurrentWebView());
                    getCurrentWebView().requestFocus();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    private void onUrlItemClick(AdapterView parent, View v, int position, long id) {
        getCurrentWebView().requestFocus();
        loadUrlInView(urlInput.getText().toString(), getCurrentWebView());
    }

    @Override
    public void shareUrl() {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Opens the share chooser with the visible page's URL as plain text.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getCurrentWebView().getUrl());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.lbl_share_url)));
    }

    @Override
    public void showSearchPanel() {
        searchInput.setText("");
        searchPanel.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        showSoftKeyboard();
    }

    @Override
    public void loadUrl(String url) {
        loadUrlInView(url, getCurrentWebView());
    }

    @Override
    public void openHistory() {
        FragmentUtils.add(getChildFragmentManager(),
                BrowserHistoryFragment.newInstance(this),
                R.id.fragment_container,
                false,
                true);
    }

    @Override
    public void openBookmarks() {
        FragmentUtils.add(getChildFragmentManager(),
                BrowserBookmarkFragment.newInstance(this),
                R.id.fragment_container,
                false,
                true);
    }

    @Override
    public void scrollPageUp() {
        getCurrentWebView().pageUp(true);
    }

    @Override
    public void scrollPageDown() {
        getCurrentWebView().pageDown(true);
    }

    @Override
    public void stopLoading2() {
        getCurrentWebView().stopLoading();
    }

    @Override
    public void showRecentTabs() {
        recentTabsFragment = RecentTabFragment.newInstance(this);
        recentTabsFragment.setTabs(tabs);
        FragmentUtils.add(getChildFragmentManager(),
                recentTabsFragment,
                R.id.fragment_container,
                false,
                true);
    }

    @Override
    public void toggleBookmark() {
        WebView webView = getCurrentWebView();
        AppModule.getInstance().getDaoHelper().addOrRemoveBookmark(new Bookmark(null, webView.getTitle(), webView.getUrl(), System.currentTimeMillis()));
        checkBookmarkStatus(webView.getUrl());
    }

    @Override
    public void updateAdBlockFilters() {
        if (getActivity() == null) {
            return;
        }
        // Restarting loader 0 replaces any earlier filter download; when it finishes the blocker
        // is rebuilt from the updated files.
        getActivity().getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<Integer>() {
            @NonNull
            @Override
            public Loader<Integer> onCreateLoader(int id, @Nullable Bundle args) {
                return new AdBlockLoader(context, BrowserMenuListener.AD_BLOCK_FILTERS, context.getExternalFilesDir("adblock"));
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onLoadFinished(@NonNull Loader<Integer> loader, Integer count) {
                ToastUtils.showLong(context.getString(R.string.msg_adblock_updated));
                loadAdBlocker();
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Integer> loader) {
            }
        });
    }

    @Override
    public void onCloseAllTabs() {
        // Every tab's view is destroyed before the list is cleared, then a single default tab is
        // opened and made current at index 0.
        for (RecentTabItem item : tabs) {
            item.webView.destroy();
        }
        webViewContainer.removeAllViews();
        tabs.clear();
        urlInput.setText("google.com");
        createTabWithUrl(urlInput.getText().toString());
        currentTabIndex = 0;
        getCurrentWebView().setVisibility(View.VISIBLE);
        getCurrentWebView().requestFocus();
        setTabCount(tabs.size());
        checkBookmarkStatus(getCurrentWebView().getUrl());
        updateUrlBar(getCurrentWebView().getUrl());
        scheduleNavUpdate();
        refreshToolbar();
        RecentTabsHelper.saveTabs(context, tabs, currentTabIndex);
        canGoBack();
    }

    @Override
    public void onCloseOtherTabs() {
        // Keeps only the visible tab, which becomes index 0; the other tabs' views are destroyed
        // and removed.
        RecentTabItem current = getCurrentTab();
        for (RecentTabItem item : tabs) {
            if (item != current) {
                item.webView.destroy();
                webViewContainer.removeView(item.webView);
            }
        }
        tabs.clear();
        tabs.add(current);
        currentTabIndex = 0;
        setTabCount(tabs.size());
        RecentTabsHelper.saveTabs(context, tabs, currentTabIndex);
        canGoBack();
    }

    @Override
    public void toggleAdBlock() {
        // The new value is persisted first, then loadAdBlocker builds the blocker or drops it to
        // match.
        adBlockEnabled = !adBlockEnabled;
        BrowserSettings.setAdBlockEnabled(context, adBlockEnabled);
        loadAdBlocker();
        if (adBlockEnabled) {
            ToastUtils.showLong(context.getString(R.string.msg_activated_adblock));
        } else {
            ToastUtils.showLong(context.getString(R.string.msg_disabled_adblock));
        }
    }

    @Override
    public void toggleAddressBar() {
        BrowserSettings.setAddressBarShown(context, !BrowserSettings.isAddressBarShown(context));
        addressBarContainer.setVisibility(BrowserSettings.isAddressBarShown(context) ? View.VISIBLE : View.GONE);
        hideSearchPanel();
    }

    @Override
    public void toggleDesktopMode() {
        RecentTabItem tab = getCurrentTab();
        if (tab != null) {
            // Switches only the visible tab between desktop and mobile user agent and viewport,
            // then reloads so the page is served again under the new settings.
            tab.desktopMode = !tab.desktopMode;
            getCurrentWebView().getSettings().setUserAgentString(tab.desktopMode ? DESKTOP_USER_AGENT : UserAgents.getDefault(requireContext()));
            getCurrentWebView().getSettings().setUseWideViewPort(tab.desktopMode);
            getCurrentWebView().reload();
            if (menuFragment != null) {
                menuFragment.setDesktopSiteChecked(tab.desktopMode);
            }
        }
    }

    @Override
    public void toggleNightMode() {
        // Saves the setting and restyles only the visible page; other tabs pick it up on their
        // next page callback.
        nightMode = !nightMode;
        BrowserSettings.setNightModeEnabled(context, nightMode);
        applyNightMode(getCurrentWebView());
    }

    @Override
    public void toggleFullScreen() {
        toggleAddressBar();
    }

    @Override
    public void reloadPage() {
        if (getCurrentTab() != null) {
            getCurrentWebView().reload();
        }
    }

    @Override
    public void newTab() {
        hideSearchPanel();
        pauseCurrentWebView();
        // The previous tab is paused before the new one is built; the new tab is last in the list,
        // so selecting size - 1 shows it.
        createTabWithUrl("google.com");
        selectTab(tabs.size() - 1);
    }

    @Override
    public void closeCurrentTab() {
        getCurrentWebView().destroy();
        webViewContainer.removeView(getCurrentWebView());
        // When the last tab is closed the index becomes -1, which triggers a fresh default tab at
        // index 0 before selection.
        tabs.remove(currentTabIndex);
        if (currentTabIndex >= tabs.size()) {
            currentTabIndex = tabs.size() - 1;
        }
        if (currentTabIndex == -1) {
            createTabWithUrl("google.com");
            currentTabIndex = 0;
        }
        RecentTabsHelper.saveTabs(context, tabs, currentTabIndex);
        selectTab(currentTabIndex);
    }

    @Override
    public void openInExternalApp() {
        Intent openURL = new Intent(Intent.ACTION_VIEW);
        openURL.setData(Uri.parse(getCurrentWebView().getUrl()));
        try {
            startActivity(openURL);
        } catch (ActivityNotFoundException ex) {
            DialogUtils.createDialogBuilder(context)
                    .title(R.string.lbl_open_in_app)
                    .content(R.string.msg_cant_open_url)
                    .positiveText(R.string.str_ok)
                    .onPositive(this::onOpenInAppConfirmed)
                    .show();
        }
    }

    @Override
    public void showPageInfo() {
        String message = context.getString(R.string.lbl_url) + ": " + getCurrentWebView().getUrl() + "\n";
        message += context.getString(R.string.lbl_title) + ": " + getCurrentWebView().getTitle() + "\n\n";
        SslCertificate cert = getCurrentWebView().getCertificate();
        // Pages without a certificate, such as plain http, show the not-secure label instead of
        // certificate details.
        message += (cert == null ? context.getString(R.string.lbl_not_secure) : context.getString(R.string.lbl_certificate) + ":\n" + formatCertificate(cert));
        DialogUtils.createDialogBuilder(context)
                .title(R.string.lbl_page_info)
                .content(message)
                .positiveText(R.string.str_ok)
                .onPositive(this::onPageInfoConfirmed)
                .show();
    }

    private void onDownloadConfirmed(MaterialDialog mDialog, DialogAction mWhich) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "download_file");
    }

    private void onDownloadFailedConfirmed(MaterialDialog mDialog, DialogAction mWhich) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "can_not_download_file");
    }

    private void onOpenInAppConfirmed(MaterialDialog mDialog, DialogAction mWhich) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "open_url_in_app");
    }

    private void onPageInfoConfirmed(MaterialDialog mDialog, DialogAction mWhich) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "page_info");
    }

    private AdBlocker createAdBlocker() {
        File appCacheDir = context.getExternalFilesDir("adblock");
        AdBlocker blocker = null;
        // getExternalFilesDir returns null when external storage is unavailable; then no blocker
        // is built.
        if (appCacheDir != null) {
            if (!appCacheDir.exists()) {
                appCacheDir.mkdir();
            }
            blocker = new AdBlocker(appCacheDir);
        }
        return blocker;
    }

    private void setAdBlocker(AdBlocker adBlocker) {
        // The result arrives asynchronously, so it is discarded if ad blocking was turned off
        // while it was being built.
        this.adBlocker = !adBlockEnabled ? null : adBlocker;
    }

    private void onAdBlockerError(Throwable e) {
        adBlocker = null;
    }

    private String formatCertificate(SslCertificate cert) {
        if (null == cert) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        SslCertificate.DName issuedTo = cert.getIssuedTo();
        if (issuedTo != null) {
            sb.append(context.getString(R.string.lbl_issued_to)).append(": ").append(issuedTo.getDName()).append("\n");
        }
        SslCertificate.DName issuedBy = cert.getIssuedBy();
        if (issuedBy != null) {
            sb.append(context.getString(R.string.lbl_issued_by)).append(": ").append(issuedBy.getDName()).append("\n");
        }
        Date issueDate = cert.getValidNotBeforeDate();
        if (issueDate != null) {
            // The pattern prints the date as year-month-day, the time in 24-hour form and the
            // numeric zone offset, all from the same Date.
            sb.append(String.format(context.getString(R.string.lbl_issued_on) + ": %tF %tT %tz\n", issueDate, issueDate, issueDate));
        }
        Date expiryDate = cert.getValidNotAfterDate();
        if (expiryDate != null) {
            sb.append(String.format(context.getString(R.string.lbl_expires_on) + ": %tF %tT %tz\n", expiryDate, expiryDate, expiryDate));
        }
        return sb.toString();
    }

    @Override
    public DurationTimer getScreenTracker() {
        // Created once and reused; inside the lyrics activity the event name stays null.
        if (screenEvent == null) {
            String desEvent = null;
            if (!(getActivity() instanceof WebSearchLyricActivity_2)) {
                desEvent = googleSearch ? "search_online_browser" : "search_youtube_browser";
            }
            screenEvent = new DurationTimer(desEvent);
        }
        return screenEvent;
    }

    @Override
    protected String getTrackingName() {
        if (getActivity() instanceof WebSearchLyricActivity_2) {
            return "search_lyric_browser";
        } else {
            return googleSearch ? "search_online_browser" : "search_youtube_browser";
        }
    }

    void applyNightMode(WebView webView) {
        try {
            String id = "night_mode_id_list";
            String styleId = "night_mode_style_4398357";
            String nightStyle = "*, :after, :before {background-color: #161a1e !important; color: #61615f !important; border-color: #212a32 !important; background-image:none !important; outline-color: #161a1e !important; z-index: 1 !important} svg, img {filter: grayscale(100%) brightness(50%) !important; -webkit-filter: grayscale(100%) brightness(50%) !important} input {background-color: black !important;}select, option, textarea, button, input {color:#aaa !important; background-color: black !important; border:1px solid #212a32 !important}a, a * {text-decoration: none !important; color:#32658b !important}a:visited, a:visited * {color: #783b78 !important}* {max-width: 100vw !important} pre {white-space: pre-wrap !important}";
            // When on, gives every non-link element without an id a generated one, remembers ids
            // in a window Set, and adds the dark style element once by its id. Each call appends
            // higher-specificity #id#id rules only for ids not seen before.
            String js = "if (document.head) {" +
                    "if (!window." + id + ") " + id + " = new Set();" +
                    "var newset = new Set();" +
                    "   for (var n of document.querySelectorAll(':not(a)')) {" +
                    "      if (n.closest('a') != null) continue;" +
                    "     if (!n.id) n.id = 'night_mode_id_' + (" + id + ".size + newset.size);" +
                    "     if (!" + id + ".has(n.id)) newset.add(n.id);" +
                    "    }" +
                    "for (var item of newset) " + id + ".add(item);" +
                    "var style = document.getElementById('" + styleId + "');" +
                    "if (!style) {" +
                    "   style = document.createElement('style');" +
                    "   style.id = '" + styleId + "';" +
                    "   style.type = 'text/css';" +
                    "   style.innerHTML = '" + nightStyle + "';" +
                    "   document.head.appendChild(style);" +
                    "}" +
                    "   var css2 = ' ';" +
                    "   for (var nid of newset) css2 += ('#' + nid + '#' + nid + ',');" +
                    "   css2 += '#nonexistent {background-color: #161a1e !important; color: #61615f !important; border-color: #212a32 !important; background-image:none !important; outline-color: #161a1e !important; z-index: 1 !important}';" +
                    "   style.innerHTML += css2;" +
                    "}" +
                    "var iframes = document.getElementsByTagName('iframe');" +
                    "for (var i = 0; i < iframes.length; i++) {" +
                    "   var fr = iframes[i];" +
                    "   var style = fr.contentWindow.document.createElement('style');" +
                    "   style.id = '" + styleId + "';" +
                    "   style.type = 'text/css';" +
                    "   style.innerHTML = '" + nightStyle + "';" +
                    "   fr.contentDocument.head.appendChild(style);" +
                    "}";
            // When off, removes the style element and forgets the id set, and also removes the
            // style from each iframe.
            String js2 = "if (document.head && document.getElementById('" + styleId + "')) {" +
                    "   var style = document.getElementById('" + styleId + "');" +
                    "   document.head.removeChild(style);" +
                    "   window." + id + " = undefined;" +
                    "}" +
                    "var iframes = document.getElementsByTagName('iframe');" +
                    "for (var i = 0; i < iframes.length; i++) {" +
                    "   var fr = iframes[i];" +
                    "   var style = fr.contentWindow.document.getElementById('" + styleId + "');" +
                    "   fr.contentDocument.head.removeChild(style);" +
                    "}";
            webView.evaluateJavascript("javascript:(function() {" + (nightMode ? js : js2) + "})()", null);
            // Mobile tabs get a device-width viewport with zoom up to 3x, overriding the page's
            // own viewport tag.
            if (getCurrentTab() != null && !getCurrentTab().desktopMode) {
                webView.evaluateJavascript("javascript:document.querySelector('meta[name=viewport]').content='width=device-width, initial-scale=1.0, maximum-scale=3.0, user-scalable=1';", null);
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void scheduleNavUpdate() {
        // Cancels any pending run before posting, so several calls within 250 ms lead to one
        // button update.
        handler.removeCallbacks(navUpdateTask);
        handler.postDelayed(navUpdateTask, 250);
    }

    @Override
    public boolean canGoBack() {
        // Handles back in a fixed order: exit flag, child fragments such as history or tabs, the
        // open menu, fullscreen video, then page history. False lets the activity handle back.
        if (backPressedExit) {
            return false;
        } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            checkBookmarkStatus(getCurrentWebView().getUrl());
            return true;
        } else if (menuOpen) {
            hideBrowserMenu();
            return true;
        }
        if (rootView.findViewById(R.id.fullScreenVideo).getVisibility() == View.VISIBLE) {
            if (customViewCallbacks[0] != null) {
                // Tells the page to leave fullscreen; onHideCustomView then restores the normal
                // layout.
                customViewCallbacks[0].onCustomViewHidden();
                return true;
            }
        }
        if (getCurrentWebView().canGoBack()) {
            getCurrentWebView().goBack();
            return true;
        }
        return false;
    }

    @Override
    public void hideBrowserMenu() {
        if (menuOpen) {
            menuOpen = false;
            animateBrowserMenu(false, 300L);
        }
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        if(context != null) {
            // Reloads the visible page when the network returns, so a page that failed offline is
            // loaded again.
            loadUrl(getCurrentWebView().getUrl());
        }
    }

    @Override
    public void onDisconnected() {
    }

    public void goForwardPage() {
        LogUtils.e("forwardBrowser - canGoForward: " + getCurrentWebView().canGoForward());
        if (getCurrentWebView().canGoForward()) {
            getCurrentWebView().goForward();
        }
        scheduleNavUpdate();
    }

    public void goBackPage() {
        if (getCurrentWebView().canGoBack()) {
            getCurrentWebView().goBack();
        }
        scheduleNavUpdate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        getBaseActivity2().updateTheme(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registrations in initViews, which run once per view creation.
        context.unregisterReceiver(downloadCompleteReceiver);
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        // Tab WebViews belong to the destroyed view hierarchy, so each one is destroyed here; tabs
        // whose view is null are skipped.
        for (RecentTabItem item : tabs) {
            if (item.webView != null) {
                item.webView.destroy();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCurrentWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab check avoids getCurrentWebView building a throwaway view just to resume it.
        if (!tabs.isEmpty() && getCurrentWebView() != null) {
            getCurrentWebView().onResume();
        }
    }

    private void syncMenuWithTab() {
        if (menuFragment != null && getCurrentTab() != null) {
            menuFragment.setDesktopSiteChecked(getCurrentTab().desktopMode);
        }
    }

    private void setupBrowserMenu() {
        menuFragment = BrowserMenuFragment.newInstance(this);

        FragmentUtils.add(getChildFragmentManager(),
                menuFragment,
                R.id.fr_browser_menu,
                false,
                false);
        // Zero duration places the menu off screen right away, so it starts hidden.
        animateBrowserMenu(false, 0L);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("EXTRA_BROWSER_TYPE")
                && bundle.containsKey("EXTRA_QUERY")
                && bundle.containsKey("EXTRA_SEARCH_TYPE")) {

            browserType = bundle.getInt("EXTRA_BROWSER_TYPE");
            searchType = bundle.getString("EXTRA_SEARCH_TYPE");
            query = bundle.getString("EXTRA_QUERY");

            googleSearch = browserType == BrowserSearchType.GOOGLE_SEARCH.ordinal();
            // Folder searches carry no search word. ALL becomes VIDEO when the main activity shows
            // tab 1, otherwise SONGS.
            if (TextUtils.equals(searchType, SearchType.FOLDERS.value) || TextUtils.equals(searchType, SearchType.VIDEO_FOLDER.value)) {
                searchType = "";
            } else if (TextUtils.equals(searchType, SearchType.ALL.value)) {
                if (getActivity() instanceof MainActivity2 && ((MainActivity2) getActivity()).isCurrentTab(1)) {
                    searchType = SearchType.VIDEO.value;
                } else {
                    searchType = SearchType.SONGS.value;
                }
            }
            // Values longer than one character are capitalized and underscores become spaces, so
            // abc_def becomes Abc def; this text is prefixed to the query in onViewCreated.
            if (searchType != null && searchType.length() > 1) {
                searchType = searchType.substring(0, 1).toUpperCase() + searchType.substring(1).toLowerCase();
                searchType = searchType.replace("_", " ");
            }

            lyricsContainer = IntentBundleExtrasKt.getParcelable(bundle, "EXTRA_LYRICS_CONTAINER", LyricResult.class);
            if (lyricsContainer != null) {
                hasLyricsContainer = true;
            }
        }
    }

    private void initViews() {
        // Registered as exported so the system DownloadManager broadcast can reach it.
        ContextCompat.registerReceiver(context, downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
        addressBarContainer = rootView.findViewById(R.id.address_bar_container);
        browserMenuContainer = rootView.findViewById(R.id.fr_browser_menu);
        webViewContainer = rootView.findViewById(R.id.fr_web_view_container);
        searchPanel = rootView.findViewById(R.id.search_panel);
        homeButton = rootView.findViewById(R.id.iv_home);
        backButton = rootView.findViewById(R.id.iv_back);
        browserBackButton = rootView.findViewById(R.id.iv_browser_back);
        browserForwardButton = rootView.findViewById(R.id.iv_browser_forward);
        urlInput = rootView.findViewById(R.id.et_input_url);
        searchInput = rootView.findViewById(R.id.et_search);

        searchCountText = rootView.findViewById(R.id.tv_search_count);
        findNextButton = rootView.findViewById(R.id.searchFindNext);
        findPrevButton = rootView.findViewById(R.id.searchFindPrev);

        saveLyricsButton = rootView.findViewById(R.id.btn_save_lyrics);
        saveLyricsButton.setOnClickListener(this::onSaveLyricsClick);
        BrowserViewUtils.setEnabledState(findNextButton, false);
        BrowserViewUtils.setEnabledState(findPrevButton, false);
        currentTabIndex = 0;

        adBlockEnabled = BrowserSettings.isAdBlockEnabled(context);
        nightMode = BrowserSettings.isNightModeEnabled(context);
        urlInput.setSelected(false);
        urlInput.setAdapter(new UrlSuggestionAdapter(context,
                this::onSuggestionSelected));
        urlInput.setOnItemClickListener(this::onUrlItemClick);
        urlInput.setOnKeyListener(this::onUrlKeyPressed);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke restarts the search on the visible page; results arrive through
                // the find listener set in createWebView.
                getCurrentWebView().findAllAsync(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchInput.setOnEditorActionListener(this::onSearchAction);

        if (BrowserSettings.isAddressBarShown(context)) {
            addressBarContainer.setVisibility(View.VISIBLE);
        } else {
            addressBarContainer.setVisibility(View.GONE);
        }
        NetworkUtils.registerNetworkStatusChangedListener(this);

        bindSearchButtons();
        loadAdBlocker();
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // The search key only closes the keyboard; matching already runs as text changes.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchInput.clearFocus();
                hideKeyboard();
                return true;
            default:
                break;
        }
        return false;
    }

    private void onSuggestionSelected(String suggestion) {
        urlInput.setText(suggestion);
        urlInput.setSelection(suggestion.length());
    }

    private void onSaveLyricsClick(View v) {
        Context context = getContext();
        if (lyricsContainer != null && context instanceof WebSearchLyricActivity_2) {
            ((WebSearchLyricActivity_2) context).saveLyric(lyricsContainer.lyric);
        }
    }

    private void bindSearchButtons() {
        rootView.findViewById(R.id.searchFindNext).setOnClickListener(this::onFindNextClick);
        rootView.findViewById(R.id.searchFindPrev).setOnClickListener(this::onFindPrevClick);
        rootView.findViewById(R.id.searchClose).setOnClickListener(this::onSearchCloseClick);
        browserBackButton.setOnClickListener(this::onBrowserBackClick);
        browserForwardButton.setOnClickListener(this::onForwardClick);
        homeButton.setOnClickListener(this::onHomeClick);
        backButton.setOnClickListener(this::onBackClick);
        rootView.findViewById(R.id.action_more).setOnClickListener(this::onMenuClick);
        rootView.findViewById(R.id.iv_bookmark).setOnClickListener(v -> toggleBookmark());
        rootView.findViewById(R.id.tv_tab_count).setOnClickListener(v -> showRecentTabs());
    }

    private void onMenuClick(View v) {
        menuOpen = true;
        animateBrowserMenu(true, 300L);
    }

    private void onFindNextClick(View v) {
        hideKeyboard();
        getCurrentWebView().findNext(true);
    }

    private void onFindPrevClick(View v) {
        hideKeyboard();
        getCurrentWebView().findNext(false);
    }

    private void onSearchCloseClick(View v) {
        hideSearchPanel();
    }

    private void onForwardClick(View v) {
        goForwardPage();
        FirebaseEvents.logPopupEvent(getTrackingName(), "forward_browser", "");
    }

    private void onBrowserBackClick(View v) {
        goBackPage();
        FirebaseEvents.logPopupEvent(getTrackingName(), "back_browser", "");
    }

    private void onHomeClick(View v) {
        loadUrl("about:blank");
        FirebaseEvents.logPopupEvent(getTrackingName(), "home", "");
    }

    private void onBackClick(View v) {
        // Sets the flag before forwarding back, so canGoBack returns false and the activity leaves
        // the browser instead of stepping through page history.
        backPressedExit = true;
        getBaseActivity2().onBackPressed();
        FirebaseEvents.logPopupEvent(getTrackingName(), "back", "");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupBrowserMenu();

        // Delays restore and the first search by 250 ms; the lyrics search uses the query alone,
        // while other searches prefix it with the formatted search type, as in Songs hello.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreSession();
                loadSearchUrl(searchType, TextUtils.equals(searchType, SearchType.LYRICS.value) ?
                        query : String.format("%s %s", searchType, query), getCurrentWebView());
            }
        }, 250);

    }

    // Slides the menu container off screen when hidden
    private void animateBrowserMenu(final boolean show, long delay) {
        if (browserMenuContainer == null) {
            return;
        }
        // The hidden position is one screen width to the right, and the second argument is used as
        // the animation duration.
        float translation = !show ? ScreenUtils.getScreenWidth() : 0.0f;
        updateCurrentTabMenu();
        ViewCompat.animate(browserMenuContainer).setDuration(delay).translationX(translation).start();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
    }

    public void restoreSession() {
        if (getActivity() != null && getActivity().getIntent() != null) {
            String urlFromIntent = BrowserViewUtils.getUrlFromIntent(getActivity().getIntent());
            List<RecentTabItem> sessionTabs = RecentTabsHelper.loadTabs(context);
            // Restored tabs get new WebViews flagged needsReload, so only the selected tab loads
            // now and the others load when first selected.
            if (!sessionTabs.isEmpty()) {
                tabs.clear();
                tabs.addAll(sessionTabs);
                webViewContainer.removeAllViews();
                for (RecentTabItem desired : sessionTabs) {
                    desired.needsReload = (true);
                    desired.selected = (false);
                    desired.webView = (createWebView(null, desired));
                    setupTabWebView(desired.webView, desired);
                }
                selectTab(RecentTabsHelper.getSelectedTab(context));
                // The menu sync is repeated after 500 ms so the desktop checkbox matches once the
                // menu fragment exists.
                new Handler().postDelayed(this::syncMenuWithTab, 500);
                if (!TextUtils.isEmpty(urlFromIntent)) {
                    loadIntentUrl(urlFromIntent);
                }
            } else {
                urlInput.setSelected(false);
                // The intent URL is used directly without a null check, so getUrlFromIntent must
                // return a non-null string here.
                urlInput.setText(urlFromIntent.isEmpty() ? "google.com" : urlFromIntent);
                createTabWithUrl(urlInput.getText().toString());
                getCurrentWebView().setVisibility(View.VISIBLE);
                getCurrentWebView().requestFocus();
            }
        }
    }

    private void loadAdBlocker() {
        if (adBlockEnabled) {
            if (context != null) {
                // Builds the blocker from cached filter files off the main thread; a failure
                // clears adBlocker, so requests then load unfiltered.
                disposables2.add(Single.fromCallable(this::createAdBlocker)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(this::setAdBlocker
                                , this::onAdBlockerError));
            }
        } else {
            adBlocker = null;
        }
    }
}
