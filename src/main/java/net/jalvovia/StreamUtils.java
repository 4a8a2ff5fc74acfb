/*
 * Reads an InputStream fully into text and closes readers while ignoring close errors.
 * readTextWithCharset decodes with the named charset, or the platform default when the name is
 * null. It returns "" when the reader cannot be built or reading throws.
 */
package net.jalvovia;

import com.utility.DebugLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String readText(InputStream is) {
        return readTextWithCharset(is, null);
    }

    public static String readTextWithCharset(InputStream is, String charset) {
        BufferedReader r = null;
        try {
            // An unknown charset name throws here; the catch leaves r null, so the method returns
            // "".
            Charset ch = charset == null ? Charset.defaultCharset() : Charset.forName(charset);
            r = new BufferedReader(new InputStreamReader(is, ch));
        } catch (Throwable ignore) {
            closeQuietly(r);
        }
        if (r == null) return "";
        try {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                // Every line, including the last, ends with "\n" whatever the source used. For
                // example, "a\r\nb" becomes "a\nb\n".
                content.append(line).append("\n");
            }
            return content.toString();
        } catch (Throwable e) {
            DebugLog.loge(e);
        } finally {
            // Closing the BufferedReader also closes the wrapped InputStreamReader and the stream
            // it reads.
            closeQuietly(r);
        }
        return "";
    }
}
