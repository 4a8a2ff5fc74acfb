package com.obralix.music.data.local.videos.daos;

import androidx.lifecycle.MutableLiveData;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * A concurrent map is used as a set of ids. Its key view is republished through selectedIds
 * after every change; it is a live view, so later changes show in it too.
 */
class VideoSelectionHolder {
    static final MutableLiveData<Set<Long>> selectedIds = new MutableLiveData<>(Collections.emptySet());
    static final ConcurrentHashMap<Long, Unit> selectedItems = new ConcurrentHashMap<>();
    /**
     * Ids of the favourite videos, republished by PlaylistDao on every change.
     */
    static final MutableLiveData<Set<Long>> mutableFavoriteChange = new MutableLiveData<>(Collections.emptySet());

    static void addSelection(Collection<Long> songs) {
        // Duplicate ids collapse into one entry.
        for (Long item : songs) {
            selectedItems.put(item, Unit.INSTANCE);
        }
        // Called through AbstractMap so keySet() resolves to the plain Set-returning method
        selectedIds.postValue(((AbstractMap) selectedItems).keySet());
    }

    static void removeSelection(Collection<Long> songs) {
        for (Long item : songs) {
            // Removing an id that is not selected does nothing.
            selectedItems.remove(item);
        }
        selectedIds.postValue(((AbstractMap) selectedItems).keySet());
    }
}
