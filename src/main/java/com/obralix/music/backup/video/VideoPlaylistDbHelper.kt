/*
 * Stores backed-up video playlist records (id, name, photo flag, position and timestamps) in a
 * standalone SQLite file under dbFolderPath. openDatabase creates the file and table on first use
 * and keeps one shared connection. getAllPlaylists reads through that connection, and
 * savePlaylists writes one row per playlist through ContentValues. Rows that cannot be read are
 * skipped. The first "disk I/O error" seen during a save closes the connection and retries the
 * save once.
 */
package com.obralix.music.backup.video

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.LogUtils
import com.obralix.music.data.models.videos.VideoPlaylist
import com.utility.DebugLog
import java.io.File
import java.io.IOException

class VideoPlaylistDbHelper(
    context: Context,
    private val dbFolderPath: String
) : SQLiteOpenHelper(context, "/video_playlists.db", null, 1) {

    companion object {
        /**
         * This only logs. Because it replaces the default handler, a corrupted file is left on
         * disk.
         */
        private fun onCorruption(corruptedDb: SQLiteDatabase) {
            LogUtils.e("openDatabase error onCorruption")
        }
    }

    private var database: SQLiteDatabase? = null
    private val lock = Any()

    private fun openDatabase() {
        var needInitTable = false
        // When the path is missing or is not a regular file, the table is created after opening.
        if (!dbFileExists()) {
            try {
                val f = File(getDbPath())
                if (!f.parentFile.exists()) {
                    f.parentFile.mkdirs()
                }
                if (!f.exists()) {
                    f.createNewFile()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            needInitTable = true
        }

        // Close the existing db
        if (needInitTable) {
            // Any connection still held was opened on a file that has since disappeared, so it is
            // closed first.
            closeDatabase()
        }

        if (database != null && database!!.isOpen) {
            DebugLog.logd("DB is opening!")
            return
        }

        try {
            // The file is opened directly instead of through getWritableDatabase, so onCreate is
            // invoked by hand, and only for a new file.
            database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null) {
                onCorruption(it)
            }
            if (needInitTable) {
                onCreate(database!!)
            }
        } catch (e: Exception) {
            // On failure database stays null. getAllPlaylists checks for that, while
            // savePlaylists' database!! throws into its own catch.
            e.printStackTrace()
        }

    }

    private fun dbFileExists(): Boolean {
        return try {
            File(getDbPath()).run {
                isFile && exists()
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun getDbPath(): String = "$dbFolderPath/video_playlists.db"

    @SuppressLint("Range")
    private fun readPlaylist(cursor: Cursor): VideoPlaylist? {
        return try {
            val kOriginalPlaylistId = cursor.getLong(cursor.getColumnIndex("original_playlist_id"))
            val kPlaylistName = cursor.getString(cursor.getColumnIndex("playlist_name"))
            val kCreated = cursor.getLong(cursor.getColumnIndex("created"))
            val kModified = cursor.getLong(cursor.getColumnIndex("modified"))
            // Only 1 reads as a custom photo; 0 or any other value reads as false.
            val kCustomPhoto = cursor.getInt(cursor.getColumnIndex("custom_photo")) == 1
            val kPos = cursor.getInt(cursor.getColumnIndex("pos"))

            // A null playlist_name fails the !!. Like any other read error, this returns null and
            // the row is skipped.
            VideoPlaylist(kOriginalPlaylistId, kPlaylistName!!).apply {
                createdAt = kCreated
                modified = kModified
                isCustomPhoto = kCustomPhoto
                position = kPos
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns true once every playlist is inserted, including for an empty list. Each insert is
     * separate with no transaction, so if one fails, the rows inserted before it remain.
     */
    @Synchronized
    fun savePlaylists(playlists: List<VideoPlaylist>): Boolean {
        try {
            synchronized(lock) {
                openDatabase()
                for (pl in playlists) {
                    val values = ContentValues()
                    values.put("original_playlist_id", pl.playlistId)
                    values.put("playlist_name", pl.playlistName)
                    values.put("custom_photo", if (pl.isCustomPhoto) 1 else 0)
                    values.put("pos", pl.position)
                    values.put("created", pl.createdAt)
                    values.put("modified", pl.modified)
                    // insert reports failure by returning -1 rather than by throwing.
                    if (database!!.insert("video_playlists", null, values) == -1L) return false
                }
                release()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // At most one retry per helper, because diskIoErrorHandled is never reset.
            if (handleDiskIoError(e)) {
                return savePlaylists(playlists)
            }
        } finally {
            release()
        }
        return false
    }

    fun closeDatabase() {
        try {
            if (database != null && database!!.isOpen) {
                database!!.close()
            }
            database = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun reload() {
        // The result is discarded; the call only ensures that the file, the table and the
        // connection exist.
        getAllPlaylists()
    }

    fun getAllPlaylists(): ArrayList<VideoPlaylist> {
        val userList = ArrayList<VideoPlaylist>()
        val selectQuery = "SELECT  * FROM video_playlists"

        var cursor: Cursor? = null
        try {
            val takeAt = System.currentTimeMillis()
            openDatabase()

            if (database != null) {

                cursor = database!!.rawQuery(selectQuery, null)

                // looping through all rows and adding to list
                cursor.moveToFirst()

                // The count includes rows that are skipped later. The names of kept rows are
                // appended for the debug log.
                val debugBuilder = StringBuilder("All data: " + cursor.count)

                while (!cursor.isAfterLast) {
                    val completeData = readPlaylist(cursor)
                    if (completeData != null) {
                        userList.add(completeData)
                        debugBuilder.append("\n${completeData.playlistName}")
                    }
                    cursor.moveToNext()
                }

                debugBuilder.append("\n").append("Take: ").append(System.currentTimeMillis() - takeAt).append(" ms")
                DebugLog.logd(debugBuilder.toString())
                cursor.close()
            }
        } catch (ex: Exception) {
            // The error is only logged, and any playlists read before it are still returned.
            DebugLog.loge(ex)
        } finally {
            cursor?.close()
            release()
        }

        return userList
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // An insert that leaves original_playlist_id, created or modified null fails, and
        // savePlaylists sees that failure as -1.
        db?.execSQL("CREATE TABLE IF NOT EXISTS video_playlists(_id INTEGER PRIMARY KEY,original_playlist_id LONG NOT NULL,playlist_name TEXT,custom_photo INTEGER, pos INTEGER, created LONG NOT NULL,modified LONG NOT NULL )")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        LogUtils.e("onUpgrade\noldVersion: $oldVersion", "newVersion: $newVersion")
    }

    private fun handleDiskIoError(ex: Exception): Boolean {
        if (ex.message?.contains("disk I/O error") == true && !diskIoErrorHandled) {
            diskIoErrorHandled = true
            database?.close()
            database = null
            return true
        }
        return false
    }

    // The database is kept open between operations, so there is nothing to release here
    private fun release() {
    }

    private var diskIoErrorHandled = false
}
