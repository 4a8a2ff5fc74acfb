/*
 * Runs an HttpRequest. It opens a connection to the request's url, wrapped by Firebase
 * Performance, then lets the request configure it, connects and passes it to handleResponse.
 * Failures are logged and the connection is disconnected. The pass repeats only while the request
 * reports itself invalid.
 */
package net.jalvovia;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.utility.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpExecutor {

    public static <T> T execute(HttpRequest<T> request) throws IOException {
        T result = null;
        String url;
        do {
            url = request.getUrl();
            // URL parsing and openConnection sit outside the try, so a malformed url or an open
            // failure propagates to the caller as an IOException.
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            try{
                request.configureConnection(connection);
                connection.connect();
                result = request.handleResponse(url, connection);
                connection.disconnect();
            }catch (Exception e){
                DebugLog.loge(e);
                disconnectQuietly(connection);
                // After an Exception, an invalid request returns at once, with the result of an
                // earlier pass or null. A valid request leaves through the loop condition.
                if (!request.isValid()) {
                    return result;
                }
            }catch (Throwable e){
                DebugLog.loge(e);
                disconnectQuietly(connection);
            }
        } while (!request.isValid());
        return result;
    }

    private static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
