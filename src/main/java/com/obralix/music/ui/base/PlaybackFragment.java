/*
 * Base for fragments that redraw through refreshUi on playback events from a host
 * PlaybackActivity. The fragment registers as a listener while resumed and unregisters on pause,
 * so events reach it only while it is in the foreground. Play, pause, next, previous and seek
 * events trigger a redraw; the other callbacks do nothing unless overridden.
 */
package com.obralix.music.ui.base;

import player.callback.PlayerCallback;

/**
 * Fragment for playback state display.
 */
public abstract class PlaybackFragment extends BaseFragment implements PlayerCallback {

    @Override
    public void onPlay2() {
        refreshUi();
    }

    @Override
    public void onPause2() {
        refreshUi();
    }

    @Override
    public void onResume2() {
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onNext2() {
        refreshUi();
    }

    @Override
    public void onPrevious() {
        refreshUi();
    }

    @Override
    public void onShuffle() {
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onSeekStart() {
        refreshUi();
    }

    @Override
    public void onSeekEnd() {
        refreshUi();
    }

    @Override
    public void onComplete() {
    }

    public abstract void refreshUi();

    @Override
    public void onPause() {
        super.onPause();
        // The instanceof check alone already rules out a null activity; removing from a host that
        // never added the fragment has no effect.
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        // The fragment registers and redraws before super.onResume, which brings the UI up to date
        // with events missed while paused.
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).addListener(this);
            refreshUi();
        }
        super.onResume();
    }
}
