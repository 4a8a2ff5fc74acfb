package lyrics;

import io.reactivex.disposables.Disposable;

/**
 * One running lyric request of the lyrics page; LyricRequestUtils cancels it.
 */
public class LyricLine {
    public Disposable request;
}
