/*
 * Forwards a clicked search result object to the listener's onItemClick callback.
 */
package com.obralix.music.ui.search;

public final class ItemSearchClickHelper {

    public static void dispatchClick(ItemSearchAdapter.OnSearchActionListener listener, Object item, int boundPosition) {
        listener.onItemClick(item);
    }
}
