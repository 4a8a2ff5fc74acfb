/*
 * Declares two callbacks that take the same item type: a click and a "more" click.
 */
package com.obralix.music.ui.photo.album.list;

public interface ListItemCallback<T> {

    void onItemClick(T item);

    void onItemMoreClicked(T item);
}
