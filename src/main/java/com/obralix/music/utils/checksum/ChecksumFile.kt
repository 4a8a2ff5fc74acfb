/*
 * Finds songs whose files look alike by running CRC32 over the start of each file and grouping
 * songs that share a value. groupByChecksum starts one ChecksumThread per song and joins them all
 * before it reads any checksum. A song whose file is missing, unreadable or fails while reading
 * keeps a null checksum and is left out. Only groups of two or more songs are returned.
 */
package com.obralix.music.utils.checksum

import com.obralix.music.data.models.Song
import com.utility.DebugLog
import java.io.File
import java.io.FileInputStream
import java.util.TreeSet
import java.util.zip.CRC32
import java.util.zip.CheckedInputStream

class ChecksumFile {
    class ChecksumThread(val song: Song) : Thread() {
        var checksum: Long? = null
            private set

        override fun run() {
            try {
                val file = File(song.data)
                if (!(file.exists() && file.canRead())) {
                    return
                }

                val buffer = ByteArray(8192)
                val crc = CRC32()
                FileInputStream(file).use { stream ->
                    CheckedInputStream(stream, crc).use { cin ->
                        // Only the first blocks of the file are hashed
                        var bs = 0
                        // The read happens before the count is tested, so the CRC gets at most 130
                        // reads of up to 8192 bytes each, and a shorter file is hashed whole.
                        while (cin.read(buffer) > 0 && bs <= 128) {
                            bs++
                        }
                    }
                }
                checksum = crc.value
            } catch (e: Exception) {
                DebugLog.loge(e)
            }
        }
    }

    companion object {
        fun List<Song>.groupByChecksum(): Collection<TreeSet<Song>> {
            val listThread: MutableList<ChecksumThread> = ArrayList(size)
            for (song in this) {
                listThread.add(ChecksumThread(song))
            }
            for (th in listThread) th.start()
            for (th in listThread) th.join()

            val result: MutableMap<Long, TreeSet<Song>> = HashMap()
            for (th in listThread) {
                val checksum = th.checksum
                // Null means the thread returned early or caught an exception.
                if (checksum == null) continue
                if (!result.containsKey(checksum)) {
                    // Songs with equal title and path count as one entry, so such a group can stay
                    // at size 1 and be dropped below.
                    val treeSet = TreeSet<Song> { o1, o2 ->
                        if (o1.title == o2.title) {
                            o1.data.compareTo(o2.data)
                        } else {
                            o1.title.compareTo(o2.title)
                        }
                    }
                    treeSet.add(th.song)
                    result[checksum] = treeSet
                } else {
                    val ts = result[checksum]
                    ts?.add(th.song)
                }
            }
            // Keep only checksums shared by at least two songs
            val it = result.entries.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                if (entry.value.size < 2) it.remove()
            }
            val rs: List<TreeSet<Song>> = ArrayList(result.values)
            result.clear()
            return rs
        }
    }
}
