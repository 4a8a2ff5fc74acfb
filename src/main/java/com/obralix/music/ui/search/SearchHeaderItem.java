/*
 * Wraps one ItemHeaderType as a list entry, with a read-only accessor.
 */
package com.obralix.music.ui.search;

public class SearchHeaderItem {
    private ItemHeaderType type;

    public SearchHeaderItem(ItemHeaderType type) {
        this.type = type;
    }

    public ItemHeaderType getType() {
        return type;
    }
}
