/*
 * Callbacks that report playback state changes, track skips, mode toggles, seeking and completion
 * to a listener.
 */
package player.callback;

public interface PlayerCallback {

    void onPlay2();

    void onPause2();

    void onResume2();

    void onStop2();

    void onNext2();

    void onPrevious();

    void onShuffle();

    void onRepeat();

    void onSeekStart();

    void onSeekEnd();

    void onComplete();
}
