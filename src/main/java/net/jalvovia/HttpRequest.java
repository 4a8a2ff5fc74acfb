package net.jalvovia;

import java.net.HttpURLConnection;

/**
 * A request run by {@link HttpExecutor}.
 *
 * @param <T> The result type of a request
 */
public interface HttpRequest<T> {
    /**
     * Retrieve the url of this request
     * @return the url to invoke the http request for
     */
    String getUrl();

    /**
     * Called before connect() on each fresh connection, so timeouts and headers set here apply to
     * that attempt only.
     */
    void configureConnection(HttpURLConnection connection);

    /**
     * Whether this request has a url
     * @return {@link HttpExecutor} repeats the request while this is false
     */
    boolean isValid();

    /**
     * Reads the result from the opened connection.
     * @param requestUrl retrieved from {@link HttpRequest#getUrl()}
     * @param connection The HttpURLConnection has opened
     * @return a value of the request
     */
    T handleResponse(String requestUrl, HttpURLConnection connection);
}
