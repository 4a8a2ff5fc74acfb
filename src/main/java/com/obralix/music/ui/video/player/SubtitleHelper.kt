/*
 * Stores subtitle files per numeric id, parses SubRip-style text into timed cues and shows the cue
 * that matches the video player's position. Paths are kept in a map that is saved as JSON in
 * shared preferences; saveSubtitleStream copies a stream into a private folder and records its
 * path, and getSubtitlePath drops entries whose file is gone. loadFile or loadSubtitles parses a
 * source into `subtitles` and sets `currentKey`, and `loading` stops a repeat call with the same
 * key while parsing runs. startUpdating then posts SubtitleUpdater on the main looper, which reads
 * `playerHelper`, pushes text to its dispatcher and schedules its next check; release and
 * clearDisplay stop it.
 */
package com.obralix.music.ui.video.player

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obralix.music.BaseApplication
import com.utility.DebugLog
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class SubtitleHelper private constructor() {

    private var preferences: SharedPreferences? = null

    companion object {
        private val instance = lazy { SubtitleHelper() }
        @JvmStatic
        fun getInstance(): SubtitleHelper = instance.value
    }

    /**
     * Built on first use from the saved JSON; a missing value, a null result or unreadable JSON
     * each give an empty map.
     */
    private val subtitleMap: ConcurrentHashMap<Long, String> by lazy {
        getPreferences()?.getString("com.toh.mp3.music.playerVIDEO_SUBTITLE_PATH", null)
            ?.let {
                try {
                    val type = object : TypeToken<ConcurrentHashMap<Long, String>>() {}.type
                    Gson().fromJson<ConcurrentHashMap<Long, String>?>(it, type)
                } catch (e: Exception) {
                    ConcurrentHashMap()
                }
            } ?: ConcurrentHashMap()
    }


    /**
     * Created on first access under the app's no-backup directory. It throws if BaseApplication
     * has no instance.
     */
    private val subtitleFolder: File by lazy {
        val context = BaseApplication.getInstance()!!
        val subtitleDir = File(context.noBackupFilesDir, "Subtitle")
        if (!subtitleDir.exists()) subtitleDir.mkdirs()
        subtitleDir
    }

    var playerHelper: VideoPlayerManager.PlayerHelper? = null

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private var subtitles: TreeMap<Timed, Pair<Timed, String>>? = null

    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss,SSS", Locale.US)

    /**
     * SimpleDateFormat parses in the default time zone, so subtracting this base turns a parsed
     * cue time into milliseconds from midnight, e.g. "00:01:02,500" gives 62500.
     */
    private val zeroTime: Long = timeFormat.parse("00:00:00,000")?.time ?: 0L

    //Ranges nested inside one another with different end times compare equal, otherwise order by start time
    private val correctOrderComparator: Comparator<Timed> = Comparator { first, second ->
        val startDiff = first.start - second.start
        val endDiff = first.end - second.end

        // A product of zero or less means one range holds the other, e.g. [1000,5000] vs
        // [2000,3000] gives -1000 * 2000 < 0, so they compare equal. Partly overlapping ranges
        // such as [1000,3000] vs [2000,4000] give a positive product and sort by start, as do
        // ranges with the same end.
        val bothIntersect = startDiff * endDiff <= 0L
        if (bothIntersect && endDiff != 0L) return@Comparator 0
        else {
            return@Comparator first.start.compareTo(second.start)
        }
    }

    fun release() {
        // Only acts once a key has been loaded; it cancels all pending posts, blanks the shown
        // text and forgets the parsed cues.
        if (currentKey != null) {
            handler.removeCallbacksAndMessages(null)
            playerHelper?.listenerDispatcher?.setSubtitleText("")
            subtitleUpdater.currentText = null
            subtitles = null
            currentKey = null
        }
    }

    private fun getEditor(): SharedPreferences.Editor? {
        val preferences = getPreferences()
        return preferences?.edit()
    }

    private fun getPreferences(): SharedPreferences? {
        if (preferences == null) {
            preferences = BaseApplication.getInstance()?.getSharedPreferences(
                "SUBTITLE_REF",
                Context.MODE_PRIVATE
            )
        }
        return preferences
    }

    /**
     * The callback runs once for each id after its removal, even if the id had no entry. The whole
     * map is then saved again as JSON.
     */
    fun removeSubtitlePaths(ids: Collection<Long>, callback: ((Long) -> Unit)? = null) {
        if (callback != null) {
            ids.forEach {
                subtitleMap.remove(it)
                callback.invoke(it)
            }
        } else {
            ids.forEach {
                subtitleMap.remove(it)
            }
        }
        val editor = getEditor()
        editor?.putString("com.toh.mp3.music.playerVIDEO_SUBTITLE_PATH", gson.toJson(subtitleMap))?.apply()
    }

    /**
     * Only removes the copied file; any saved path for this id stays in the map until
     * getSubtitlePath finds the file missing.
     */
    fun deleteSubtitle(id: Long) {
        val subtitleFile = File(subtitleFolder, "$id.srt")
        try {
            subtitleFile.delete()
        } catch (e: Exception) {
        }
    }

    fun hasSubtitles() = subtitles.orEmpty().size > 0

    //check if subtitle valid, if not remove from cache else return
    fun getSubtitlePath(id: Long): String? {
        val path = subtitleMap[id]

        // A saved path whose file no longer exists is removed from the map and from preferences,
        // and null is returned.
        return if (path != null) {
            val valid = File(path).exists()
            if (!valid) removeSubtitlePaths(listOf(id))
            if (valid) path else null
        } else null
    }

    private fun readNonBlank(reader: BufferedReader): String? {
        var line: String
        do {
            // Returns null at end of stream, which ends parsing in parseEntries.
            line = reader.readLine()?.trim() ?: return null
        } while (line.isEmpty())
        return line
    }

    private fun parseEntries(reader: BufferedReader, subs: TreeMap<Timed, Pair<Timed, String>>) {
        while (reader.ready()) {
            //Read id (skip)
            readNonBlank(reader) ?: break

            //Read timing
            val timing = readNonBlank(reader) ?: break
            // A timing line without "-->" makes this destructuring throw, which loadSubtitles
            // catches to restore the previous subtitles.
            val (startTimeText, endTimeText) = timing.split("-->")

            val startDate = timeFormat.parse(startTimeText.trim())
                ?: throw ParseException("Sai \u0111i\u0323nh da\u0323ng", 0)

            val endDate = timeFormat.parse(endTimeText.trim())
                ?: throw ParseException("Sai \u0111i\u0323nh da\u0323ng", 0)

            val id = startDate.time - zeroTime
            val end = endDate.time - zeroTime

            val time = Timed(id, end)

            //Actual subtitle
            val start = readNonBlank(reader)

            if (start == null)
                break
            else {
                //Get next until encounter a blank line which is considered the last line of subtitle
                var fullString: String = start
                // Text lines are joined with newlines until a blank line or end of stream, so a
                // cue may span several lines.
                while (true) {
                    val next = reader.readLine()?.trim()
                    if (next == null || next.isEmpty()) break
                    fullString += "\n${next}"
                }
                val pair = Pair(time, fullString)
                // When the new timing compares equal to a stored key (one range nested in the
                // other), the stored value is replaced, and the pair keeps the newer timing.
                subs[time] = pair
            }
        }
    }

    @Volatile
    private var currentKey: String? = null
    private val loading = AtomicBoolean(false)

    fun loadSubtitles(
        inputStream: InputStream,
        key: String,
        callback: ((Int) -> Unit)?
    ) {
        // For the key already in use, nothing is reported while its parse is still running;
        // otherwise the callback gets 1 if cues exist and 0 if not.
        if (key == currentKey) {
            if (loading.get()) return
            else {
                val subtitleReady = subtitles.orEmpty().size > 0
                callback?.invoke(if (subtitleReady) 1 else 0)
            }
            return
        } else {
            val cachedSubs = subtitles
            val cachedKey = currentKey
            try {
                //Reset
                subtitles = null
                // The key is set before parsing so a second call with the same key sees it while
                // loading is true.
                currentKey = key
                loading.set(true)
                val reader = BufferedReader(InputStreamReader(inputStream))
                val subs = TreeMap<Timed, Pair<Timed, String>>(correctOrderComparator)

                //Parse
                reader.use { parseEntries(it, subs) }

                // Parsing runs on the calling thread; if another call changed currentKey
                // meanwhile, the result is dropped and no callback fires.
                if (currentKey == key) {
                    //Only trigger callback if nothing else happen while reading
                    if (subs.isEmpty()) {
                        //Restore previous subtitle
                        subtitles = cachedSubs
                        currentKey = cachedKey
                        callback?.invoke(0)
                    } else {
                        subtitles = subs
                        currentKey = key
                        callback?.invoke(1)
                    }
                }
            } catch (e: Exception) {
                // The callback reports failure only while this key is still current, but the
                // earlier cues and key are restored either way.
                if (currentKey == key) {
                    callback?.invoke(0)
                }
                //Restore previous subtitle
                subtitles = cachedSubs
                currentKey = cachedKey
            } finally {
                loading.set(false)
            }
        }
    }

    private val gson: Gson by lazy { Gson() }

    fun loadFile(path: String, callback: ((Int) -> Unit)?) {
        // A path equal to the current key reports 1 without checking whether any cues were parsed.
        if (path == currentKey) {
            if (loading.get()) return
            else callback?.invoke(1)
            return
        }
        try {
            loadSubtitles(FileInputStream(File(path)), path, callback)
        } catch (e: Exception) {
            // Covers a file that cannot be opened; parse errors are handled inside loadSubtitles.
            callback?.invoke(0)
        }
    }

    fun getCurrentText(): String {
        return subtitleUpdater.currentText.orEmpty()
    }

    fun clearDisplay() {
        handler.removeCallbacks(subtitleUpdater)
        // Setting an empty string rather than null makes the next run push text again, since a
        // null lookup then differs from it.
        subtitleUpdater.currentText = ""
    }

    fun saveSubtitlePath(id: Long, path: String) {
        subtitleMap[id] = path
        getEditor()?.putString("com.toh.mp3.music.playerVIDEO_SUBTITLE_PATH", gson.toJson(subtitleMap))?.apply()
    }

    /**
     * The input stream is closed here and any existing file for the id is overwritten; the path is
     * saved only after a full copy, and on failure the error is only logged.
     */
    fun saveSubtitleStream(id: Long, inputStream: InputStream) {
        val subtitleFile = File(subtitleFolder, "$id.srt")
        try {
            inputStream.use { input ->
                FileOutputStream(subtitleFile).use { output ->
                    input.copyTo(output)
                }
            }
            //Save to cache
            saveSubtitlePath(id, subtitleFile.absolutePath)
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
    }

    private val subtitleUpdater = SubtitleUpdater()

    /**
     * Each run removes its own pending posts so only one update stays scheduled.
     */
    inner class SubtitleUpdater : Runnable {
        var currentText: String? = null

        override fun run() {
            playerHelper?.let { helper ->
                handler.removeCallbacks(this)

                val currentTimestamp = helper.currentPosition.toLong()
                //Find subtitle
                val timedRange = subtitles?.let {
                    TimedRangeUtils.findTimedRange(it, currentTimestamp)
                }
                //If text is different from the previous one
                val subtitleText = timedRange?.second

                if (subtitleText != currentText) {
                    currentText = subtitleText
                    helper.listenerDispatcher.setSubtitleText(subtitleText.orEmpty())
                }

                //Update next frame
                if (subtitles.orEmpty().size > 0 && helper.isPlaying) {
                    if (timedRange == null) {
                        val ceilingKey = subtitles?.ceilingKey(Timed(currentTimestamp, currentTimestamp))
                        //Wait until the next subtitle starts, at least 1s
                        if (ceilingKey != null) {
                            // Example: at 4000 ms with the next cue at 4500, max(500, 1000) =
                            // 1000, and at speed 2 the delay is 500 ms.
                            val duration = maxOf(ceilingKey.start - currentTimestamp, 1000L).toFloat()
                            handler.postDelayed(this, (duration / (playerHelper?.speed ?: 1f)).toLong())
                        }
                    } else {
                        //Update after current end time
                        val duration = maxOf(timedRange.first.end - currentTimestamp + 10, 1000L).toFloat()
                        handler.postDelayed(this, (duration / (playerHelper?.speed ?: 1f)).toLong())
                    }
                }
            }
        }
    }


    fun startUpdating() {
        // Does nothing until cues are loaded; removing before posting keeps a single updater
        // queued.
        if (subtitles.orEmpty().size > 0) {
            handler.removeCallbacks(subtitleUpdater)
            handler.post(subtitleUpdater)
        }
    }
}
