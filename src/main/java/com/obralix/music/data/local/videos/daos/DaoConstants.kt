package com.obralix.music.data.local.videos.daos

import androidx.lifecycle.k0_2

private val longSetLiveData: k0_2<Set<Long>> = VideoSelectionHolder.selectedIds

/**
 * Largest number of items handled in one batch.
 */
val maxBatchSize: Int = 900
