/*
 * Shuffles a song list in place; a valid selected index is moved to the front and the rest
 * shuffled, otherwise the whole list is shuffled.
 */
package app.shake;

import com.obralix.music.data.models.Song;

import java.util.Collections;
import java.util.List;

public class ShuffleHelper {
    public static void makeShuffleList(List<Song> data, int selected) {
        if (data.isEmpty() || data.size() == 1) return;

        if (selected >= 0 && selected < data.size()) {
            Song currentSong = data.remove(selected);
            Collections.shuffle(data);
            data.add(0, currentSong);
        } else {
            Collections.shuffle(data);
        }
    }
}
