/*
 * Describes a video folder by path and item count, and name returns an empty string when the
 * folder name is null.
 */
package com.obralix.music.data.models.videos

import java.io.Serializable

class VideoFolder(val folderPath: String, private val folderName: String?, val count: Int) : Serializable {

    val name: String
        get() = folderName ?: ""
}
