/*
 * Keeps backed-up links between playlists and videos as rows of a playlist id and a Base64-encoded
 * video path, in a standalone SQLite file under dbFolderPath. openDatabase creates the file and
 * its table on first use and then holds one shared connection in database. getAllMembers reads
 * through that connection and saveMembers writes through it. Paths are encoded on the way in and
 * decoded row by row on the way out, and rows that fail to decode are skipped. The first "disk I/O
 * error" seen during a save closes the connection and retries the save once.
 */
package com.obralix.music.backup.video

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.LogUtils
import com.utility.DebugLog
import fb.VideoPlaylistRef2
import java.io.File
import java.io.IOException

class PlaylistVideoDbHelper(
    context: Context,
    private val dbFolderPath: String
) : SQLiteOpenHelper(context, "/playlist_with_videos.db", null, 1) {

    companion object {
        /**
         * This is passed to openOrCreateDatabase as the corruption handler and only logs. Because
         * it takes the place of the platform's default handler, a corrupted file stays on disk.
         */
        private fun onCorruption(corruptedDb: SQLiteDatabase) {
            LogUtils.e("openDatabase error onCorruption")
        }
    }

    /**
     * This is the one connection shared by reads and writes. It is null until openDatabase
     * succeeds, and again after closeDatabase or a handled disk I/O error.
     */
    private var database: SQLiteDatabase? = null
    private val lock = Any()

    private fun openDatabase() {
        var needInitTable = false
        if (!dbFileExists()) {
            try {
                File(getDbPath()).let { f ->
                    if (!f.parentFile.exists()) {
                        f.parentFile.mkdirs()
                    }
                    f.createNewFile()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            needInitTable = true
        }

        // Close the existing db
        if (needInitTable) {
            // Any handle still held here was opened on a file that has since disappeared from
            // disk, so it is dropped before reopening.
            closeDatabase()
        }

        if (database != null && database!!.isOpen) {
            DebugLog.logd("DB is opening!")
            return
        }

        try {
            // The file is opened directly rather than through getWritableDatabase, so the helper
            // never runs onCreate on its own. It is called by hand below, and only for a file that
            // was just created.
            database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null) {
                onCorruption(it)
            }
            if (needInitTable) {
                onCreate(database!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun dbFileExists(): Boolean {
        return try {
            File(getDbPath()).run {
                // A path that is a directory counts as missing, as does any exception thrown while
                // checking.
                isFile && exists()
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun getDbPath(): String = "$dbFolderPath/playlist_with_videos.db"

    /** Example: given a list below
    //             id  id    pathToMp4        -> encode
    //             1   1    /files/test.mp4    => Base64 of (/files/test.mp4)
    //             1   1     /test.mp4        => Base64 of (/test.mp4)
    //             1   1     /ss/a.mp4        => Base64 of (/ss/a.mp4)
    ///            1   3     /x/h/x/a.mp4     => Base64 of (/x/h/x/a.mp4)
    */
    private fun encodeVideoPath(pathToMp4: String): String {
        // Base64 output uses only letters, digits, '+', '/' and '=', so formatRow can place it
        // between single quotes whatever characters the path contains.
        val dataAsBytes = pathToMp4.toByteArray(Charsets.UTF_8)
        return EncodeUtils.base64Encode2String(dataAsBytes)
    }

    private fun decodeVideoPath(pathToMp4: String): String {
        val decodedToBytes = EncodeUtils.base64Decode(pathToMp4)
        return String(decodedToBytes, Charsets.UTF_8)
    }

    private fun formatRow(originalPlaylistId: Long, videoPathBase64: String): String {
        return "(" + originalPlaylistId + ", " +
                "'" + videoPathBase64 + "'" +
                ")"
    }

    @SuppressLint("Range")
    private fun readMember(cursor: Cursor): VideoPlaylistRef2? {
        return try {
            // Any exception here, including a null video_path failing the !!, returns null.
            // getAllMembers then skips that one row instead of abandoning the whole read.
            val kOriginalPlaylistId = cursor.getLong(cursor.getColumnIndex("original_playlist_id"))
            val kVideoPath = cursor.getString(cursor.getColumnIndex("video_path"))
            val videoPath = decodeVideoPath(kVideoPath!!)
            VideoPlaylistRef2(kOriginalPlaylistId, videoPath)
        } catch (e: Exception) {
            null
        }
    }

    fun reload() {
        // The list is discarded; the call only ensures that the file, the table and the connection
        // exist.
        getAllMembers()
    }

    @SuppressLint("Range")
    fun getAllMembers(): ArrayList<VideoPlaylistRef2> {
        val userList = ArrayList<VideoPlaylistRef2>()
        val selectQuery = "SELECT  * FROM playlist_with_videos_store"

        var cursor: Cursor? = null
        try {
            val takeAt = System.currentTimeMillis()
            openDatabase()

            if (database != null) {

                cursor = database!!.rawQuery(selectQuery, null)

                // looping through all rows and adding to list
                cursor.moveToFirst()

                val debugBuilder = StringBuilder("All data: " + cursor.count)

                // On an empty table, moveToFirst already leaves the cursor after the last row, so
                // the loop body never runs.
                while (!cursor.isAfterLast) {
                    val completeData = readMember(cursor)
                    if (completeData != null) {
                        userList.add(completeData)
                    }
                    cursor.moveToNext()
                }

                debugBuilder.append("\n").append("Take: ").append(System.currentTimeMillis() - takeAt).append(" ms")
                DebugLog.logd(debugBuilder.toString())
                cursor.close()
            }
        } catch (ex: Exception) {
            DebugLog.loge(ex)
        } finally {
            cursor?.close()
            release()
        }

        return userList
    }

    /**
     * Writes all members in one multi-row INSERT and returns true on success or for an empty list.
     * The retry below re-enters both monitors on the same thread, which reentrant locking allows.
     */
    @Synchronized
    fun saveMembers(playlistMembers: List<VideoPlaylistRef2>): Boolean {
        try {
            synchronized(lock) {
                openDatabase()
                if (playlistMembers.isEmpty()) {
                    return true
                }

                val sqlScript = StringBuilder()
                sqlScript.append("INSERT INTO playlist_with_videos_store (")
                    .append("'original_playlist_id', 'video_path'")
                    .append(") VALUES")
                var index = 0

                playlistMembers.forEach { playlistMember ->
                    val kVideoPath = encodeVideoPath(playlistMember.videoPath)
                    // Example: members (5, "/a.mp4") and (5, "/b.mp4") give VALUES, then "\n(5,
                    // '<encoded>')", then ",\n(5, '<encoded>')". Neither a Long nor Base64 can
                    // contain '%', so String.format passes the text through unchanged.
                    val appending = String.format("\n" + formatRow(playlistMember.playlistId, kVideoPath))
                    if (index > 0) {
                        sqlScript.append(",")
                    }
                    sqlScript.append(appending)
                    index++
                }

                sqlScript.append(";")
                database!!.execSQL(sqlScript.toString())
                release()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // This retries at most once for the life of the helper, because diskIoErrorHandled is
            // never reset. The retry reopens the file through openDatabase.
            if (handleDiskIoError(e)) {
                return saveMembers(playlistMembers)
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

    override fun onCreate(db: SQLiteDatabase?) {
        // SQLite assigns _id, and video_path holds the Base64 text rather than the raw path.
        db?.execSQL("CREATE TABLE IF NOT EXISTS playlist_with_videos_store(_id INTEGER PRIMARY KEY,original_playlist_id LONG NOT NULL,video_path TEXT)")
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
