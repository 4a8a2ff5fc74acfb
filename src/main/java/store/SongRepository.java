/*
 * Stores two song lists with Gson as playing_queue.json and original_queue.json in the app's files
 * folder. One instance per process comes from getInstance, and its public methods are
 * synchronized, so a read cannot interleave with saveQueues. Reads never return null: a missing,
 * empty or unreadable file yields an empty list.
 */
package store;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Keeps the music service's two queues (play order and original order) across restarts, each as a
 * JSON file in the app's files folder.
 */
public class SongRepository {
    private static SongRepository instance;
    private final File playingFile;
    private final File originalFile;
    private final Gson gson = new Gson();

    private SongRepository(Context context) {
        File dir = context.getApplicationContext().getFilesDir();
        playingFile = new File(dir, "playing_queue.json");
        originalFile = new File(dir, "original_queue.json");
    }

    public static synchronized SongRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SongRepository(context);
        }
        return instance;
    }

    public synchronized ArrayList<Song> getSavedPlayingQueue() {
        return read(playingFile);
    }

    public synchronized ArrayList<Song> getSavedOriginalQueue() {
        return read(originalFile);
    }

    /**
     * The playing queue is written first. If the second write fails, the two files hold queues
     * from different saves.
     */
    public synchronized void saveQueues(ArrayList<Song> playingQueue, ArrayList<Song> originalQueue) {
        write(playingFile, playingQueue);
        write(originalFile, originalQueue);
    }

    private ArrayList<Song> read(File file) {
        if (!file.exists()) return new ArrayList<>();
        try (Reader reader = new FileReader(file)) {
            ArrayList<Song> songs = gson.fromJson(reader, new TypeToken<ArrayList<Song>>() {}.getType());
            // Gson returns null for an empty file, which becomes an empty list here.
            return songs != null ? songs : new ArrayList<>();
        } catch (Exception e) {
            DebugLog.loge(e);
            return new ArrayList<>();
        }
    }

    private void write(File file, ArrayList<Song> songs) {
        try (Writer writer = new FileWriter(file)) {
            // A null list is stored as [], which reads back as an empty list. Write errors are
            // only logged. FileWriter truncates first, so a failed write can leave a broken file,
            // which read then returns as empty.
            gson.toJson(songs != null ? songs : new ArrayList<Song>(), writer);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
