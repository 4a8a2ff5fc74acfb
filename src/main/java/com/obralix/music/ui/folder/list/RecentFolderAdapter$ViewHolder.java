/*
 * A view holder for the recent folder list whose constructor passes null to BaseViewHolder instead
 * of an item view.
 */
package com.obralix.music.ui.folder.list;

import com.obralix.music.ui.base.BaseViewHolder;

public class RecentFolderAdapter$ViewHolder extends BaseViewHolder {
    protected RecentFolderAdapter$ViewHolder() {
        super( null);
    }
}
