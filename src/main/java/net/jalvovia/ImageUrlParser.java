/*
 * Pulls image urls out of an HTML page by matching the data-src attribute of img tags. Only urls
 * starting with "http" are kept, and any containing "?url=" are skipped. buildUrl delegates to
 * Normalizer's image search builder with the base url.
 */
package net.jalvovia;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlParser extends BaseParser {

    public ImageUrlParser(String url) {
        super(url);
    }

    @Override
    public List<String> parseImageUrls(String html) {
        final String googleVideoPrefix = "?url=";
        final String httpPrefix = "http";
        List<String> urls = new ArrayList<>();

        Pattern pattern = Pattern.compile("<img data-src\\s*=\\s*\"(.+?)\"");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            if (matcher.groupCount() > 0) {
                String imgUrl = matcher.group(1);
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (imgUrl.contains(googleVideoPrefix)) {
                        continue;
                    }
                    if (imgUrl.startsWith(httpPrefix)) {
                        urls.add(imgUrl);
                    }
                }
            }
        }
        return urls;
    }

    @Override
    public String buildUrl() {
        return Normalizer.Companion.buildImageSearchUrl(url);
    }
}
