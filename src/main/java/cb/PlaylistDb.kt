/*
 * Stores playlist records in one SQLite table, in a file under the given folder that this class
 * opens directly. Every public read or write first calls ensureDatabase. That call creates the
 * folder and an empty file when they are missing, opens the file and builds the table only for a
 * new file, and otherwise reuses the open handle in database. savePlaylists writes one row per
 * playlist and retries once per instance after a disk I/O error; getAllPlaylists maps every row
 * back to a Playlist and skips rows that fail to map.
 */
package cb

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.blankj.utilcode.util.LogUtils
import com.obralix.music.data.models.Playlist
import com.utility.DebugLog

import java.io.File
import java.io.IOException

class PlaylistDb(context: Context, private val dbFolderPath: String) : SQLiteOpenHelper(context, "/playlists.db", null, 1) {

    companion object {
        private const val DB_TABLE_NAME = "playlists"
        private const val COLUMN_ORIGINAL_ID = "original_playlist_id"
        private const val COLUMN_PLAYLIST_NAME = "playlist_name"
        private const val COLUMN_FAVORITE = "favorite"
        private const val COLUMN_CREATED = "created"
        private const val COLUMN_MODIFIED = "modified"
        private const val COLUMN_SORT_TYPE = "sortType"
        private const val COLUMN_IS_SORT_ASC = "isSortAsc"
        private const val COLUMN_C_PHOTO = "cphoto"
        private const val COLUMN_POSITION = "pos"
    }

    //Database
    private var database: SQLiteDatabase? = null
    private val lock = Any()
    /**
     * Set by the first disk I/O error that handleIoError accepts and never cleared in this class,
     * so an instance retries a failed save at most once in its lifetime.
     */
    private var ioErrorHandled = false

    private fun ensureDatabase() {
        var isNewlyCreated = false
        // fileExists also reports false when a directory sits at the path. For a missing file, the
        // folder and a zero-length file are made first; SQLite treats an empty file as a new
        // database, so openOrCreateDatabase accepts it.
        if (!fileExists()) {
            try {
                val file = File(dbFilePath())
                val parentFile = file.parentFile
                if (!parentFile.exists()) parentFile.mkdirs()
                if (!file.exists()) file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            isNewlyCreated = true
        }
        // The file was just created, so any handle still held cannot refer to it; closing it
        // forces a fresh open below.
        if (isNewlyCreated) {
            closeDatabase()
        }
        if (database != null && database!!.isOpen) {
            DebugLog.logd("DB is opening!")
            return
        }
        try {
            // The corruption callback only logs. If opening throws, the exception is swallowed and
            // database can stay null: getAllPlaylists then returns an empty list, and
            // savePlaylists fails at database!! inside its own catch.
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath(), null,
                    { database: SQLiteDatabase? ->
                        LogUtils.e("openDatabase error onCorruption")
                    })
            // The table is built only for a file made in this call; an existing file is expected
            // to hold it already.
            if (isNewlyCreated) onCreate(database!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleIoError(e: Exception): Boolean {
        // Matches the exception's text (type name and message). Returns true only the first time,
        // after closing and clearing the handle so ensureDatabase opens a fresh one.
        if (e.toString().contains("SQLiteDiskIOException: disk I/O error") && !ioErrorHandled) {
            ioErrorHandled = true
            database?.close()
            database = null
            return true
        }
        return false
    }

    private fun fileExists(): Boolean {
        var exists = false
        try {
            val file = File(dbFilePath())
            exists = file.isFile && file.exists()
        } catch (ignored: Exception) {
        }
        return exists
    }

    private fun dbFilePath(): String {
        return "$dbFolderPath/playlists.db"
    }

    @SuppressLint("Range")
    private fun readPlaylist(cursor: Cursor): Playlist? {
        try {
            return Playlist(
                    cursor.getLong(cursor.getColumnIndex(COLUMN_ORIGINAL_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_PLAYLIST_NAME)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_FAVORITE)) == 1,
                    cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED)),
                    cursor.getLong(cursor.getColumnIndex(COLUMN_MODIFIED)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_SORT_TYPE)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SORT_ASC)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_C_PHOTO)) == 1,
                    cursor.getInt(cursor.getColumnIndex(COLUMN_POSITION))
            )
        } catch (e: Exception) {
            return null
        }
    }

    @Synchronized
    fun savePlaylists(playlists: List<Playlist>): Boolean {
        try {
            // Both the @Synchronized instance monitor and lock are held, so only one save runs at
            // a time; getAllPlaylists takes neither.
            synchronized(lock) {
                ensureDatabase()
                // Rows go in one by one with no transaction, so rows written before a failed
                // insert stay. Nothing is replaced, and original_playlist_id is not unique, so
                // saving the same playlist twice stores two rows.
                playlists.forEach { playlist ->
                    val values = ContentValues()
                    values.put(COLUMN_ORIGINAL_ID, playlist.id)
                    values.put(COLUMN_PLAYLIST_NAME, playlist.playlistName)
                    values.put(COLUMN_FAVORITE, if (playlist.favorite) 1 else 0)
                    values.put(COLUMN_CREATED, playlist.created)
                    values.put(COLUMN_MODIFIED, playlist.modified)
                    values.put(COLUMN_SORT_TYPE, playlist.sortType)
                    values.put(COLUMN_IS_SORT_ASC, playlist.isSortAsc)
                    values.put(COLUMN_C_PHOTO, if (playlist.cphoto) 1 else 0)
                    values.put(COLUMN_POSITION, playlist.pos)

                    // insert returns -1 on failure instead of throwing, so the save then returns
                    // false.
                    if (database!!.insert(DB_TABLE_NAME, null, values) == -1L) return false
                }
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (handleIoError(e)) {
                // Recursion happens at most once: a second I/O error finds ioErrorHandled set and
                // returns false.
                return savePlaylists(playlists)
            }
            return false
        } finally {
            finish()
        }
        return true
    }

    fun finish() {
    }

    fun closeDatabase() {
        try {
            if (database != null && database!!.isOpen) {
                database?.close()
            }
            database = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The list is discarded; the call only opens the database and logs the row count, names and
     * elapsed time.
     */
    fun refresh() {
        getAllPlaylists()
    }

    @SuppressLint("Range")
    fun getAllPlaylists(): ArrayList<Playlist> {
        val resultList = ArrayList<Playlist>()
        var cursor: Cursor? = null
        try {
            val startTime = System.currentTimeMillis()
            ensureDatabase()
            database?.let { db ->
                cursor = db.rawQuery("SELECT  * FROM $DB_TABLE_NAME", null)
                cursor?.run {
                    // On an empty table moveToFirst leaves the cursor after the last row, so the
                    // loop never runs. Example: with 3 rows, one of which fails to map, 2
                    // playlists come back while the log still says All data: 3.
                    moveToFirst()
                    val logBuilder = StringBuilder()
                    logBuilder.append("All data: ${count}")
                    while (!isAfterLast) {
                        val item = readPlaylist(cursor as Cursor)
                        item?.run {
                            resultList.add(item)
                            logBuilder.append("\n")
                            logBuilder.append(item.playlistName)
                        }
                        moveToNext()
                    }
                    logBuilder.append("\n").append("Take: ${System.currentTimeMillis() - startTime} ms")
                    DebugLog.logd(logBuilder.toString())
                }
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
        } finally {
            cursor?.close()
            finish()
        }
        return resultList
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // In SQLite a declared type of LONG gets NUMERIC affinity, which stores these whole-number
        // values as integers.
        db?.execSQL(
                "CREATE TABLE IF NOT EXISTS $DB_TABLE_NAME(" +
                        "_id INTEGER PRIMARY KEY," +
                        COLUMN_ORIGINAL_ID + " LONG NOT NULL," +
                        COLUMN_PLAYLIST_NAME + " TEXT," +
                        COLUMN_FAVORITE + " INTEGER NOT NULL," +
                        COLUMN_CREATED + " LONG NOT NULL," +
                        COLUMN_MODIFIED + " LONG NOT NULL," +
                        COLUMN_SORT_TYPE + " INTEGER NOT NULL," +
                        COLUMN_IS_SORT_ASC + " INTEGER NOT NULL," +
                        COLUMN_C_PHOTO + " INTEGER NOT NULL," +
                        COLUMN_POSITION + " INTEGER NOT NULL" +
                        ")"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        LogUtils.e("onUpgrade\noldVersion: $oldVersion", "newVersion: $newVersion")
    }

}
