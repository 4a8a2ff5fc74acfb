package adblock;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Blocks requests to the hosts named in the filter list that AdBlockLoader stored in the ad-block
 * folder. Lines may be in hosts-file form ("0.0.0.0 ads.example.com"), ad-block form
 * ("||ads.example.com^") or a bare host; "!", "#" and "[" lines are comments.
 */
public class AdBlocker {

    public static final String FILTER_FILE = "filters.txt";

    private final Set<String> hosts = new HashSet<>();

    public AdBlocker(File dir) {
        File file = new File(dir, FILTER_FILE);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String host = parseHost(line);
                if (host != null) {
                    hosts.add(host);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** The host a filter line names, or null for a comment, an exception rule or a blank line. */
    static String parseHost(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("!") || line.startsWith("#") || line.startsWith("[") || line.startsWith("@@")) {
            return null;
        }
        String[] parts = line.split("\\s+");
        String host = parts.length > 1 ? parts[1] : parts[0];
        if (host.startsWith("||")) {
            host = host.substring(2);
        }
        int end = 0;
        while (end < host.length() && (Character.isLetterOrDigit(host.charAt(end)) || host.charAt(end) == '.' || host.charAt(end) == '-')) {
            end++;
        }
        host = host.substring(0, end).toLowerCase(Locale.US);
        if (host.indexOf('.') < 0 || host.equals("localhost")) {
            return null;
        }
        return host;
    }

    public int size() {
        return hosts.size();
    }

    /**
     * True when the request's host or one of its parent domains is listed, unless it is the host of
     * the page itself (a page the user opened is never blocked).
     */
    public boolean shouldBlock(Uri url, String pageUrl) {
        String host = url == null ? null : url.getHost();
        if (TextUtils.isEmpty(host) || hosts.isEmpty()) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        if (!TextUtils.isEmpty(pageUrl) && host.equals(Uri.parse(pageUrl).getHost())) {
            return false;
        }
        while (host.indexOf('.') > 0) {
            if (hosts.contains(host)) {
                return true;
            }
            host = host.substring(host.indexOf('.') + 1);
        }
        return false;
    }
}
