/*
 * Callbacks the history presenter uses: search results tagged with the query that produced them,
 * an empty-state refresh, plus the adapter's row actions.
 */
package com.obralix.music.ui.browser.history;

import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

import com.obralix.music.ui.browser.models.BrowserHistory;

public interface BrowserHistoryView extends EmptyStateView, ItemBrowserHistoryAdapter.ItemActionListener {

    void showResults(List<BrowserHistory> items, String query);

    void refreshHistories();
}
