/*
 * Abstract Room database exposing the video and playlist DAOs; VideoDaoHelperImpl builds it and
 * reaches both DAOs only through it.
 */
package com.obralix.music.data.local.videos.databse

import androidx.room.RoomDatabase
import com.obralix.music.data.local.videos.daos.PlaylistDao
import com.obralix.music.data.local.videos.daos.VideoDao

abstract class VideoDatabase : RoomDatabase() {
    abstract fun getVideoDao(): VideoDao

    abstract fun getPlaylistDao(): PlaylistDao

    companion object {}
}
