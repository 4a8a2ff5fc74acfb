package com.obralix.music.data.local.videos.daos;

import androidx.lifecycle.MediatorLiveData;

/**
 * Adds no members of its own and only fixes the MediatorLiveData base under this name.
 */
class VideoLiveData<T> extends MediatorLiveData<T> {
}
