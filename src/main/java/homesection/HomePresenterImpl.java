package homesection;

import android.content.Context;

import app.playlist3.PlaylistPresenter;

/**
 * Playlist presenter of the home tab, which loads the system playlists shown as sections.
 */
public class HomePresenterImpl extends PlaylistPresenter {
    public HomePresenterImpl(Context context) {
        super(context);
        markDestroyed();
    }
}
