package com.obralix.music.data.local.videos.daos;

import androidx.lifecycle.k0_2;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * A concurrent map is used as a set of ids. Its key view is republished through selectedIds.m
 * after every change; it is a live view, so later changes show in it too.
 */
class VideoSelectionHolder {
    static final k0_2<Set<Long>> selectedIds = new k0_2<>(Collections.emptySet());
    static final ConcurrentHashMap<Long, Unit> selectedItems = new ConcurrentHashMap<>();

    static void addSelection(Collection<Long> songs) {
        // Duplicate ids collapse into one entry.
        for (Long item : songs) {
            selectedItems.put(item, Unit.INSTANCE);
        }
        // Called through AbstractMap so keySet() resolves to the plain Set-returning method
        selectedIds.m(((AbstractMap) selectedItems).keySet());
    }

    static void removeSelection(Collection<Long> songs) {
        for (Long item : songs) {
            // Removing an id that is not selected does nothing.
            selectedItems.remove(item);
        }
        selectedIds.m(((AbstractMap) selectedItems).keySet());
    }
}
