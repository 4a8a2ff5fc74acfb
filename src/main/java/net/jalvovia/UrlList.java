/*
 * Wraps a list of url strings. empty() uses an immutable empty list, while of() and getItems hand
 * the given list reference through unchanged.
 */
package net.jalvovia;

import java.util.Collections;
import java.util.List;

public class UrlList {

    private final List<String> items;

    UrlList(List<String> items) {
        this.items = items;
    }

    public static UrlList empty() {
        return new UrlList(Collections.emptyList());
    }

    public static UrlList of(List<String> names) {
        return new UrlList(names);
    }

    public List<String> getItems() {
        return items;
    }
}
