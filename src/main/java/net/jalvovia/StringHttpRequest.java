/*
 * Supplies HttpExecutor with a url, 10-second connect and read timeouts and a text-reading
 * handler. A 302 response returns null for that pass.
 */
package net.jalvovia;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Request that reads the response body as text and takes the url of a temporary redirect, at most five times.
 */
public class StringHttpRequest implements HttpRequest<String> {

    private String url;
    /**
     * Counts 302 responses handled by this request; only the first five replace the url.
     */
    private int redirectCount;

    public StringHttpRequest(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void configureConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
    }

    @Override
    public boolean isValid() {
        // False for a null or empty url, which makes HttpExecutor repeat the request.
        return !TextUtils.isEmpty(url);
    }

    @Override
    public String handleResponse(String requestUrl, HttpURLConnection connection) {
        try {
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    return StreamUtils.readText(connection.getInputStream());
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    // Post-increment compares the old count, so counts 0 through 4 take the
                    // Location header, five in all. The case then falls through to default and
                    // returns null.
                    if (redirectCount++ < 5) {
                        url = connection.getHeaderField("Location");
                    }
                default:
                    break;
            }
            return null;
        } catch (IOException e) {
            // The IOException is wrapped so it fits the interface; HttpExecutor catches it as an
            // Exception.
            throw new RuntimeException(e);
        }
    }


}
