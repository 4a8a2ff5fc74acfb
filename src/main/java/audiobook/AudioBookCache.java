/*
 * Holds a lazily created, process-wide map from track id to AudioBook, backed by a
 * ConcurrentHashMap. setAudioBooks replaces the whole content and marks the cache as loaded, and
 * isAudioBook answers false until that has happened once. updatePosition and clearSongs change the
 * stored AudioBook objects in place rather than replacing map entries.
 */
package audiobook;

import com.obralix.music.data.models.AudioBook;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class AudioBookCache {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile AudioBookCache instance;
    private final ConcurrentHashMap<Integer, AudioBook> audioBooks = new ConcurrentHashMap();
    private boolean loaded = false;

    public static AudioBookCache getInstance() {
        if (instance == null) {
            synchronized (AudioBookCache.class) {
                if (instance == null) {
                    instance = new AudioBookCache();
                }
            }
        }
        return instance;
    }

    private AudioBookCache() {
    }

    public AudioBook getAudioBook(int trackId) {
        return this.audioBooks.get(trackId);
    }

    public boolean isAudioBook(int trackId) {
        // Before the first setAudioBooks this returns false for every id, whatever the map holds.
        if (this.loaded && this.audioBooks.containsKey(trackId)) {
            return true;
        }
        return false;
    }

    public void clearSongs() {
        Iterator<AudioBook> iterator = this.audioBooks.values().iterator();
        while (iterator.hasNext()) {
            AudioBook audioBook = iterator.next();
            if (audioBook == null) continue;
            audioBook.setSong(null);
        }
    }

    public void setAudioBooks(Collection<AudioBook> audioBooks) {
        this.loaded = true;
        // Old entries are dropped first, so ids missing from the new collection stop counting as
        // audio books.
        this.audioBooks.clear();
        Iterator<AudioBook> iterator = audioBooks.iterator();
        while (iterator.hasNext()) {
            AudioBook audioBook = iterator.next();
            if (audioBook == null) continue;
            // Null elements are skipped, and for a repeated track id the later element wins: books
            // A then B, both with id 5, leave only B.
            this.audioBooks.put(audioBook.getTrackId(), audioBook);
        }
    }

    public void updatePosition(int trackId, int pos) {
        AudioBook audioBook = this.audioBooks.get(trackId);
        // An id not in the cache is silently ignored.
        if (audioBook != null) {
            audioBook.setSeekPos(pos);
        }
    }

}
