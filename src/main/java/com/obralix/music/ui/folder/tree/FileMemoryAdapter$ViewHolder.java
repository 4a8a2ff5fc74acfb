/*
 * BaseViewHolder subtype whose binding class looks up a folder name text view.
 */
package com.obralix.music.ui.folder.tree;

import com.obralix.music.ui.base.BaseViewHolder;

public class FileMemoryAdapter$ViewHolder extends BaseViewHolder {

    protected FileMemoryAdapter$ViewHolder() {
        super(null);
    }
}
