package net.jalvovia;

import java.util.List;

/**
 * Fetches the page at buildUrl() on a background thread and hands the image urls that
 * parseImageUrls finds to the listener (an empty list on any failure or after cancel).
 */
public abstract class BaseParser {
    public interface CoverSearchListener {
        void onSearchResult(UrlList imageUrls);
    }

    protected final String url;
    private CoverSearchListener listener;
    private volatile boolean cancelled;

    public BaseParser(String url) {
        this.url = url;
    }

    public abstract List<String> parseImageUrls(String html);

    public abstract String buildUrl();

    public BaseParser setListener(CoverSearchListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseParser start() {
        new Thread(() -> {
            UrlList result;
            try {
                String html = HttpExecutor.execute(new StringHttpRequest(buildUrl()));
                result = html == null ? UrlList.empty() : UrlList.of(parseImageUrls(html));
            } catch (Exception e) {
                result = UrlList.empty();
            }
            CoverSearchListener target = listener;
            if (!cancelled && target != null) target.onSearchResult(result);
        }, "cover-search").start();
        return this;
    }

    public void cancel() {
        cancelled = true;
        listener = null;
    }
}
