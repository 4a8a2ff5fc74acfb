package com.obralix.music.data.local.videos.daos

import androidx.lifecycle.MediatorLiveData

// Distinct LiveData implementation
internal class DistinctLiveData<T, V : Collection<T>>(var equalizer: (T, T) -> Boolean) :
    MediatorLiveData<V>()
