/*
 * Base for audiobook list screens that listen to the player while resumed inside a
 * PlaybackActivity and call refreshAdapter on play, pause, resume, next, previous and seek events.
 * refreshAdapter is empty here, so subclasses decide how the adapter is redrawn.
 */
package com.obralix.music.ui.base;

import android.os.Bundle;
import android.view.View;

import com.obralix.music.ui.audiobook.AudioBookAdapter;

import player.callback.PlayerCallback;

public abstract class AudioBookListFragment extends MainScreenBase implements PlayerCallback {

    /**
     * Adapter for subclasses to fill and to redraw in their own refreshAdapter.
     */
    protected AudioBookAdapter adapter;

    @Override
    public void onContentCreated(View view, Bundle savedState) {

    }

    @Override
    public void onPlay2() {
        refreshAdapter();
    }

    @Override
    public void onPause2() {
        refreshAdapter();
    }

    @Override
    public void onResume2() {
        refreshAdapter();
    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onNext2() {
        refreshAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Here super.onPause runs first and the listener is removed after it.
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        // Registers on each resume and refreshes at once to catch playback changes made while
        // unregistered.
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).addListener(this);
            refreshAdapter();
        }
        super.onResume();
    }

    protected void refreshAdapter() {
    }

    @Override
    public void onPrevious() {
        refreshAdapter();
    }

    @Override
    public void onShuffle() {

    }

    @Override
    public void onRepeat() {

    }

    @Override
    public void onSeekStart() {
        refreshAdapter();
    }

    @Override
    public void onSeekEnd() {
        refreshAdapter();
    }

    @Override
    public void onComplete() {

    }

    public void onRefreshRequested(){

    }
}
