/*
 * Keeps a process-wide set of favourite photo ids in a concurrent map and announces each add or
 * remove batch through one LiveData.
 */
package com.obralix.music.data.models.photo.dao;

import androidx.lifecycle.MutableLiveData;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

class PhotoShareObject {

    /**
     * Starts as an empty set, so observers get a value before any batch is posted.
     */
    static final MutableLiveData<Set<Long>> mutableFavoriteChange = new MutableLiveData<>(Collections.emptySet());
    static final ConcurrentHashMap<Long, Unit> favoritePhotoIds = new ConcurrentHashMap<>();

    static void putPhotoIds(Collection<Long> photoIds) {
        for (Long id : photoIds) {
            favoritePhotoIds.put(id, Unit.INSTANCE);
        }
        // Posts the map's live key-set view rather than a copy, and posts even when every id was
        // already present.
        mutableFavoriteChange.postValue(((AbstractMap<Long, Unit>) favoritePhotoIds).keySet());
    }

    static void removePhotoIds(Collection<Long> photoIds) {
        for (Long id : photoIds) {
            favoritePhotoIds.remove(id);
        }
        mutableFavoriteChange.postValue(((AbstractMap<Long, Unit>) favoritePhotoIds).keySet());
    }
}
