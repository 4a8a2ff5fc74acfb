/*
 * Defines a shared batch-size constant and a file-private reference to
 * VideoSelectionHolder.selectedIds.
 */
package com.obralix.music.data.local.videos.daos

import androidx.lifecycle.MutableLiveData

private val longSetLiveData: MutableLiveData<Set<Long>> = VideoSelectionHolder.selectedIds

object DaoConstants {
    val maxBatchSize: Int = 900
}
