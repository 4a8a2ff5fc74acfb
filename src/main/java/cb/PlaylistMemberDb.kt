/*
 * Records which song paths belong to which playlist, in one SQLite table that this class opens
 * directly from a file under the given folder. Paths are Base64-encoded on save and decoded on
 * read, so the stored text holds only Base64 characters. Every public call first runs
 * ensureDatabase, which creates the file and table when the file is missing. saveMembers writes
 * the whole list in one INSERT and retries once per instance after a disk I/O error, while
 * getAllMembers returns every row that decodes.
 */
package cb

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.LogUtils
import com.utility.DebugLog

import db.PlaylistMember

import java.io.File
import java.io.IOException

class PlaylistMemberDb(context: Context, private val dbFolderPath: String) : SQLiteOpenHelper(context, "/playlist_member.db", null, 1) {
    companion object {
        private const val DB_TABLE_NAME = "playlist_member_store"
        private const val COLUMN_ORIGINAL_PLAYLIST_ID = "original_playlist_id"
        private const val COLUMN_SONG_PATH = "song_path"
    }

    //Database
    private var database: SQLiteDatabase? = null
    private val lock = Any()
    /**
     * Never cleared in this class, so over an instance's lifetime only one failed save is retried.
     */
    private var ioErrorHandled = false

    private fun dbFilePath(): String {
        return "$dbFolderPath/playlist_member.db"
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

    @SuppressLint("Range")
    private fun readMember(cursor: Cursor): PlaylistMember? {
        try {
            return PlaylistMember(
                cursor.getLong(cursor.getColumnIndex(COLUMN_ORIGINAL_PLAYLIST_ID)),
                decodePath(cursor.getString(cursor.getColumnIndex(COLUMN_SONG_PATH)))
            )
        } catch (e: Exception) {
            return null
        }
    }

    private fun ensureDatabase() {
        var isNewlyCreated = false
        if (!fileExists()) {
            try {
                val file = File(dbFilePath())
                //Create the parent folders
                file.parentFile.apply {
                    if (!exists()) {
                        mkdirs()
                    }
                }
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            isNewlyCreated = true
        }
        if (isNewlyCreated) {
            closeDatabase()
        }
        if (database != null && database?.isOpen == true) {
            DebugLog.logd("DB is opening!")
            return
        }
        try {
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath(), null,
                    { database: SQLiteDatabase? ->
                        LogUtils.e("openDatabase error onCorruption")
                    })
            // The table is built only when this call created the file.
            if (isNewlyCreated) onCreate(database!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleIoError(e: Exception): Boolean {
        // Matches the exception's text (type name and message). Returns true only the first time,
        // after dropping the handle so the next ensureDatabase reopens.
        if (e.toString().contains("SQLiteDiskIOException: disk I/O error") && !ioErrorHandled) {
            ioErrorHandled = true
            database?.close()
            database = null
            return true
        }
        return false
    }

    private fun finish() {
    }

    /**
     * songPath is placed between single quotes as it is. Callers pass it through encodePath first,
     * and the Base64 alphabet has no quote character.
     */
    private fun formatValues(origin_id: Long, songPath: String): String {
        return "($origin_id, '$songPath')"
    }

    private fun decodePath(path: String): String {
        return EncodeUtils.base64Decode(path).toString(Charsets.UTF_8)
    }

    /**
     * Example: a.mp3 becomes YS5tcDM=.
     */
    private fun encodePath(path: String): String {
        return EncodeUtils.base64Encode2String(path.toByteArray(Charsets.UTF_8))
    }

    /**
     * The list is discarded; the call only opens the database and logs the row count and elapsed
     * time.
     */
    fun refresh() {
        getAllMembers()
    }

    @SuppressLint("Range")
    fun getAllMembers(): ArrayList<PlaylistMember> {
        val membersList = ArrayList<PlaylistMember>()
        var cursor: Cursor? = null
        try {
            val startTime = System.currentTimeMillis()
            ensureDatabase()
            database?.let { db ->
                cursor = db.rawQuery("SELECT  * FROM $DB_TABLE_NAME", null)
                cursor?.run {
                    moveToFirst()
                    val logBuilder = StringBuilder()
                    logBuilder.append("All data: ${count}")
                    while (!isAfterLast) {
                        val item = readMember(cursor as Cursor)
                        item?.run {
                            membersList.add(item)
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
        return membersList
    }

    @Synchronized
    fun saveMembers(playlistMembers: List<PlaylistMember>): Boolean {
        try {
            synchronized(lock) {
                ensureDatabase()
                // An empty list returns before any SQL is built, because an INSERT whose VALUES
                // has no rows would not parse.
                if (playlistMembers.isEmpty()) return true
                val builder = StringBuilder()
                builder.append("INSERT INTO $DB_TABLE_NAME ('$COLUMN_ORIGINAL_PLAYLIST_ID', '$COLUMN_SONG_PATH') VALUES")
                // The rows build up one statement. For members (3, a.mp3) and (3, b.mp3) it ends
                // in VALUES, a newline, (3, 'YS5tcDM='), a comma and newline, (3, 'Yi5tcDM=') and
                // a semicolon.
                playlistMembers.forEachIndexed { index, playlistMember ->
                    val valueString = String.format("\n" + formatValues(playlistMember.playlistId, encodePath(playlistMember.path)))
                    if (index > 0) {
                        builder.append(",")
                    }
                    builder.append(valueString)
                }
                builder.append(";")
                // As a single statement, the insert applies all rows or none.
                database!!.execSQL(builder.toString())
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (handleIoError(e)) {
                // Retried at most once; a second I/O error finds ioErrorHandled set and returns
                // false.
                return saveMembers(playlistMembers)
            }
            return false
        } finally {
            finish()
        }
        return true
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

    override fun onCreate(db: SQLiteDatabase?) {
        // Nothing makes a (playlist, path) pair unique, so saving the same members again adds
        // duplicate rows.
        db?.execSQL(
                "CREATE TABLE IF NOT EXISTS $DB_TABLE_NAME(" +
                        "_id INTEGER PRIMARY KEY," +
                        COLUMN_ORIGINAL_PLAYLIST_ID + " LONG NOT NULL," +
                        COLUMN_SONG_PATH + " TEXT" +
                        ")"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        LogUtils.e("onUpgrade\noldVersion: $oldVersion", "newVersion: $newVersion")
    }


}
