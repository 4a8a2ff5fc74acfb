/*
 * Queues songs through MusicPlayer, either at the end of the queue or right after the current
 * song. Both methods ignore an empty list and refuse to queue the playing song again. A one-song
 * list holding that song shows a toast instead, and a longer list loses its first entry before
 * being queued.
 */
package app.songlist;

import android.content.Context;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.List;

public class PlayQueueHelper {

    public static void addToQueue(Context context, List<Song> queue) {
        if (UtilsLib.isEmptyList(queue)) return;
        Song firstSong = queue.get(0);
        // Only the first song is compared with the current one, by cursorId; later entries pass
        // through even if one of them is playing.
        if (MusicPlayer.getCurrentSong().cursorId == firstSong.cursorId) {
            if (queue.size() <= 1) {
                MusicUtils.showToastRes(context, R.string.str_msg_cannot_enqueue_the_playing_song, "cant_playnext");
                return;
            } else {
                // Removes from the caller's own list, so the caller sees it one entry shorter
                // afterwards.
                queue.remove(0);
            }
        }
        MusicPlayer.addToQueue(queue);
    }

    /**
     * Same rule as addToQueue, but the remaining songs go right after the playing one.
     */
    public static void playNext(Context context, List<Song> queue) {
        if (UtilsLib.isEmptyList(queue)) return;
        Song firstSong = queue.get(0);
        if (MusicPlayer.getCurrentSong().cursorId == firstSong.cursorId) {
            if (queue.size() <= 1) {
                MusicUtils.showToastRes(context, R.string.str_msg_cannot_playnext_playing_song, "cant_playnext");
                return;
            } else {
                queue.remove(0);
            }
        }
        MusicPlayer.addToPlayingQueue(queue);
    }
}
