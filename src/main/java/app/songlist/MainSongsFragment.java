/*
 * Songs screen that returns the audio tab's screen stack when its host is MainActivity2, and null
 * under any other host.
 */
package app.songlist;

import com.obralix.music.ui.base.ScreenStack;
import com.obralix.music.ui.main.v2.MainActivity2;
import com.obralix.music.ui.songs.SongsFragment;

public class MainSongsFragment extends SongsFragment {
    @Override
    public ScreenStack getScreenStack() {
        if (getBaseActivity() instanceof MainActivity2) {
            return ((MainActivity2) getBaseActivity()).audioTab;
        }
        return null;
    }
}
