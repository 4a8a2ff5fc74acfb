// Stand-in for tv.danmaku.ijk.media.player.IMediaPlayer (ijkplayer-java; not served on Maven
// Central): the player interface and the listener types the app uses.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
