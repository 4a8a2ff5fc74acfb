/*
 * Serializable pair linking a playlist id to a video id.
 */
package com.obralix.music.data.models.videos

import java.io.Serializable

data class VideoPlaylistRef(
    val fPlaylistId: Long,
    val fVideoId: Long
) : Serializable
