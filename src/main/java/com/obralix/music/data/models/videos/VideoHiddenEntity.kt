/*
 * Value record of a path, an integer type and an optional time that defaults to null.
 */
package com.obralix.music.data.models.videos

data class VideoHiddenEntity(
    val hPath: String,
    val hType: Int,
    val timeGoTrash: Long? = null
)
