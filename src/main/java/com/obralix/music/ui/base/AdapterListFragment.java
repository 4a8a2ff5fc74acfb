/*
 * Keeps a song list in step with playback. While resumed inside a PlaybackActivity the fragment is
 * registered as a player callback, and play, pause, resume, next, previous and seek events redraw
 * the adapter; stop, shuffle, repeat and completion do not.
 */
package com.obralix.music.ui.base;

import android.os.Bundle;
import android.view.View;

import app.songlist.SongsAdapter;
import player.callback.PlayerCallback;

public class AdapterListFragment extends AsyncFragment implements PlayerCallback {

    @Override
    public int getLayoutRes() {
        return 0;
    }

    /**
     * Set by subclasses; while it is null every refresh does nothing.
     */
    protected SongsAdapter adapter;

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
        // The listener is removed before super.onPause runs, so no further player events reach
        // this fragment once it is paused.
        if (getActivity() != null && getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registering on each resume and redrawing at once picks up any playback change made while
        // the fragment was paused and unregistered.
        if (getActivity() instanceof PlaybackActivity) {
            ((PlaybackActivity) getActivity()).addListener(this);
            refreshAdapter();
        }
        super.onResume();
    }

    protected void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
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
