/*
 * Holds the state of one search result list: the found items, the selected items, and loading and
 * enabled flags that stay false until set.
 */
package com.obralix.music.ui.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResults {
    private List<Object> items = new ArrayList<>();
    private List<Object> selectedItems = new ArrayList<>();
    private boolean enabled;
    private boolean loading;

    public List<Object> getItems() {
        return items;
    }

    public List<Object> getSelectedItems() {
        return selectedItems;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setItems(List<Object> items) {
        // Stores the caller's list itself, not a copy, so later changes to it show through
        // getItems.
        this.items = items;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
