/*
 * Combines the empty-state view and the row-action callbacks with a refresh hook and a delivery
 * point for bookmarks matching a query.
 */
package com.obralix.music.ui.browser.bookmark;

import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

import com.obralix.music.ui.browser.models.Bookmark;

public interface BrowserBookmarkView extends EmptyStateView, ItemBrowserBookmarkAdapter.BookmarkActionListener {
    void refreshView();
    void onBookmarksLoaded(List<Bookmark> bookmarks, String query);
}
