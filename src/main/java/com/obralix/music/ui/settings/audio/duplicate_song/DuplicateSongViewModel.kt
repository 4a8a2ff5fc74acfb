/*
 * Finds songs whose files share a size and checksum and posts them to songLiveData as one flat
 * list. getDuplicateSongs buckets songs by file length, hashes every bucket of two or more songs
 * in parallel through ChecksumFile, and stores the groups in duplicateGroups, ordered by
 * songGroupComparator. filterAvailableSongs copies those stored groups, drops songs that
 * MusicUtils.isSongValid rejects, and posts the rest without changing duplicateGroups. Both run on
 * Dispatchers.IO, and filtering only finds groups after getDuplicateSongs has filled
 * duplicateGroups.
 */
package com.obralix.music.ui.settings.audio.duplicate_song

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.AppModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.Song
import com.obralix.music.data.models.sorts.SongSort
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.checksum.ChecksumFile
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TreeSet
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class DuplicateSongViewModel : ViewModel() {
    var songLiveData = MutableLiveData<List<Song>>()
        private set

    /**
     * Groups are ordered by their first song's title, then by its data path; a TreeSet keeps only
     * one of two groups that compare equal here.
     */
    private val songGroupComparator = kotlin.Comparator<TreeSet<Song>> { o1, o2 -> compareGroups(o1, o2) }
    /**
     * A TreeSet is a collection that ensures no duplicate elements are added
     * and sorts the elements in ascending order.
     * */
    private var duplicateGroups = TreeSet<TreeSet<Song>>(songGroupComparator)

    /**
     * Null groups compare as equal, and first() throws on an empty group. For example, first
     * titles " Song " and "song" tie, so the data paths decide the order.
     */
    private fun compareGroups(o1: TreeSet<Song>?, o2: TreeSet<Song>?): Int {
        if (o1 == null || o2 == null) return 0
        val songTitle1 = o1.first().title.lowercase(Locale.ROOT).trim()
        val songTitle2 = o2.first().title.lowercase(Locale.ROOT).trim()
        return if (songTitle1 == songTitle2) {
            o1.first().data.compareTo(o2.first().data)
        } else {
            songTitle1.compareTo(songTitle2)
        }
    }

    fun filterAvailableSongs() {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val minDuration = MusicUtils.getIgnoreSongDuration()

            // Create a new TreeSet and copy elements
            val newGroups = TreeSet(songGroupComparator).apply {
                // Each inner set is copied so that removing songs below leaves duplicateGroups
                // unchanged.
                addAll(duplicateGroups.map { TreeSet(it) })
            }

            // Remove unavailable songs
            val iterator = newGroups.iterator()
            while (iterator.hasNext()) {
                val songGroup = iterator.next()
                val songIterator = songGroup.iterator()
                while (songIterator.hasNext()) {
                    val song = songIterator.next()
                    if (!MusicUtils.isSongValid(song, minDuration)) {
                        songIterator.remove()
                    }
                }

                // A group left with one song has nothing to duplicate, so it is emptied and adds
                // nothing to the flattened list.
                if (songGroup.size == 1) songGroup.clear()
            }
            // Songs come out group by group in comparator order, so duplicates stay next to each
            // other.
            val songs = newGroups.flatten()
            songLiveData.postValue(songs)
        }
    }

    fun getDuplicateSongs() {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            val allSongList = AppModule.getInstance().getDaoHelper().getSongList(SongSort.DURATION, false)
            val sameSizeSongGroups = LinkedHashMap<Long, ArrayList<Song>>()

            // Nhóm các bài hát có cùng dung lượng lại
            for (song in allSongList) {
                val file = File(song.data)
                // Missing or zero-length files are skipped and never placed in a size bucket.
                if (file.exists() && file.length() != 0L) {
                    val songSize = file.length()
                    if (sameSizeSongGroups.containsKey(songSize)) {
                        sameSizeSongGroups[songSize]?.add(song)
                    } else sameSizeSongGroups[songSize] = ArrayList<Song>().apply { add(song) }
                }
            }

            val songGroups = TreeSet<TreeSet<Song>>(songGroupComparator)
            try {
                val buffer = ArrayList<Deferred<Collection<TreeSet<Song>>>>()
                var songCount = 0
                for (songGroup in sameSizeSongGroups.values) {
                    // A size bucket with only one song cannot hold a duplicate, so it is never
                    // hashed.
                    if (songGroup.size <= 1) continue

                    // Các bài hát có cùng kích thước có thể chưa chắc đã giống nhau hoàn toàn
                    // -> tiến hành tính toán checksum
                    songCount += songGroup.size
                    buffer.add(async(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
                        with(ChecksumFile) { songGroup.groupByChecksum() }
                    })
                    // Once more than 100 songs are queued, all pending jobs are awaited and merged
                    // before more are started. For example, buckets of 60 and 50 songs bring the
                    // count to 110, so both jobs are awaited and the count resets to 0.
                    if (songCount > 100) {
                        val result = buffer.awaitAll()
                        result.forEach { songGroups.addAll(it) }
                        buffer.clear()
                        songCount = 0
                    }
                }
                sameSizeSongGroups.clear()
                // This awaits whatever is still queued below the threshold.
                val result = buffer.awaitAll()
                result.forEach { songGroups.addAll(it) }

                /** Add all song groups to [duplicateGroups] */
                duplicateGroups.clear()
                duplicateGroups.addAll(songGroups)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            songLiveData.postValue(duplicateGroups.flatten())
        }
    }
}
