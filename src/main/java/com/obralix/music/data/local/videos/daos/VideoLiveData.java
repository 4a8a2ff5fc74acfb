package com.obralix.music.data.local.videos.daos;

import androidx.lifecycle.i0_2;

/**
 * Adds no members of its own and only fixes the i0_2 base under this name.
 */
class VideoLiveData<T> extends i0_2<T> {
}
