/*
 * Placeholder hook whose attachListener accepts a progress listener and ignores it.
 */
package audio.equalizer;

import com.obralix.music.ui.equalizer.AnalogController;

public final class EqualizerHelper {

    public static void attachListener(AnalogController.OnProgressChangedListener listener) {
        // Does nothing.
    }
}
