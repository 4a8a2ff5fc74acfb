/*
 * Serializable playlist base with a nullable id and a fixed name; the one-argument constructor
 * leaves the id null.
 */
package com.obralix.music.data.models.videos

import java.io.Serializable

open class VideoPlaylistEntity(
    var playlistId: Long?,

    val playlistName: String
) : Serializable {

    var isCustomPhoto: Boolean = false

    var createdAt: Long = System.currentTimeMillis()

    var position: Int = -1

    constructor(playlistName: String) : this(null, playlistName)
}
