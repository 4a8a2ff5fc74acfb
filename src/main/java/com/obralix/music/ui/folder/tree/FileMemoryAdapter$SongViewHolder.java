/*
 * BaseViewHolder subtype whose binding class looks up a song visualization image.
 */
package com.obralix.music.ui.folder.tree;

import com.obralix.music.ui.base.BaseViewHolder;

public class FileMemoryAdapter$SongViewHolder extends BaseViewHolder {

    protected FileMemoryAdapter$SongViewHolder() {
        super(null);
    }
}
