/*
 * Pairs an optional playlist with an optional video; either may be null.
 */
package com.obralix.music.data.models.videos

data class PlaylistAndVideoWrapper(val playlist: VideoPlaylistEntity?, val video: Video?)
