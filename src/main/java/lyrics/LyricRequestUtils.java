package lyrics;

import java.util.List;

public final class LyricRequestUtils {

    /**
     * Disposes every request still running. A null list does nothing.
     */
    public static void cancelRequests(List<LyricLine> lines) {
        if (lines == null) return;
        for (LyricLine line : lines) {
            if (line != null && line.request != null && !line.request.isDisposed()) {
                line.request.dispose();
            }
        }
    }
}
