package base;

import android.view.View;

import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.base.PlaybackFragment;

/**
 * Base of the fragments that name their screen through getScreenName; that name is also the
 * name their screen time is tracked under. As a PlaybackFragment it hears the music service's
 * events from its PlaybackActivity: each refreshes the page through loadCurrentSongState, which by
 * default reports a playing-song change.
 */
public abstract class BaseFragment2 extends PlaybackFragment {
    private boolean loadingShown;

    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getTrackingName() {
        return getScreenName();
    }

    @Override
    public void refreshUi() {
        loadCurrentSongState();
    }

    public void loadCurrentSongState() {
        onPlayingMetaChanged();
    }

    public void onPlayingMetaChanged() {
    }

    public View getPlayerView() {
        return null;
    }

    public View getCustomView() {
        return null;
    }

    public void showLoading() {
        loadingShown = true;
    }

    public void hideLoading() {
        loadingShown = false;
    }

    public boolean isLoadingShown() {
        return loadingShown;
    }

    public void registerListeners() {
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).addListener(this);
        }
    }

    public void unregisterListeners() {
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
    }
}
