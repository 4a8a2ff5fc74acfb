/*
 * Keeps a file-tree adapter in step with playback. While the fragment is resumed it is registered
 * as a PlayerCallback on a PlaybackActivity host. Play, pause, resume, next, previous and the seek
 * callbacks redraw the adapter, while stop, complete, shuffle and repeat change nothing.
 */
package app.folder;

import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.folder.tree.FileMemoryAdapter2;

import player.callback.PlayerCallback;

public class FolderFragment3 extends BaseFragment  implements PlayerCallback {
    protected FileMemoryAdapter2 adapter;
    /**
     * adapter is protected and not assigned in this class, so each refresh is skipped until it is
     * set.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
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
    public void onPrevious() {
        refreshAdapter();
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

    @Override
    public void onShuffle() {

    }

    @Override
    public void onRepeat() {

    }
    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener on pause stops callbacks while the fragment is not in front;
        // onResume adds it back.
        if (getActivity()!=null && getActivity() instanceof PlaybackActivity){
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
    }

    @Override
    public void onResume() {
        if(getActivity() instanceof PlaybackActivity){
            PlaybackActivity player=(PlaybackActivity)getActivity();
            player.addListener(this);
            // Redraws on resume to show playback changes made while no listener was registered.
            refreshAdapter();
        }
        super.onResume();
    }
}
