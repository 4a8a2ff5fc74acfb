/*
 * Host hooks for a web view to check back navigation and load a URL.
 */
package web.bridge;

public interface WebViewCallback {

    boolean canGoBack();

    void loadUrl(String url);
}
