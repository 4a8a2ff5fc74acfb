/*
 * Writes the given display cutout mode into the supplied window layout parameters.
 */
package window;

import android.view.WindowManager;

public final class CutoutModeHelper {

    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int cutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = cutoutMode;
    }
}
