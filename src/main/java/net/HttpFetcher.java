/*
 * Fetches a URL with a plain GET over an HttpURLConnection instrumented by Firebase Performance
 * Monitoring and returns the body as one string. fetchUrl opens and connects, passes the input
 * stream to readStream, then closes the stream and disconnects in its finally block.
 */
package net;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpFetcher {

    private String readStream(InputStream stream) throws IOException {
        // available() only sizes the builder's starting capacity. Lines are joined with their line
        // breaks dropped, so "a\nb" becomes "ab"; read errors are printed and rethrown.
        StringBuilder response = new StringBuilder(stream.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    /**
     * Returns null on any failure, such as a malformed URL or an error from opening the response
     * stream.
     */
    public String fetchUrl(String url) {
        String result = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());
            conn.setRequestMethod("GET");
            conn.connect();
            is = conn.getInputStream();
            result = readStream(is);
            Log.d("response", result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
