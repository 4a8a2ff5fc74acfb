/*
 * Chooses the random source by Android SDK level: ThreadLocalRandomSource at level 34 or above, or
 * when the level is unknown, and otherwise the parent's createRandom. The level is read once, by
 * reflection, when SdkVersion loads.
 */
package app.random;

import kotlin.random.Random;

import app.compat.ThrowableSuppressor;
import util.random.ThreadLocalRandomSource;

public class SdkRandomProvider extends ThrowableSuppressor {

    // An unknown SDK version counts as new enough
    private final boolean isSdkAtLeast(int version) {
        Integer sdkInt = SdkVersion.sdkInt;
        return sdkInt == null || sdkInt >= version;
    }

    @Override
    public Random createRandom() {
        return isSdkAtLeast(34) ? new ThreadLocalRandomSource() : super.createRandom();
    }

    private static final class SdkVersion {
        public static final SdkVersion instance = new SdkVersion();
        public static final Integer sdkInt;

        static {
            Integer value = null;
            try {
                Object any = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                value = any instanceof Integer ? (Integer) any : value;
            } catch (Throwable th) {
                // not running on Android: version stays unknown
            }
            // Missing, non-Integer or non-positive values become null. Off Android, Class.forName
            // fails, so createRandom picks ThreadLocalRandomSource.
            sdkInt = value != null && value > 0 ? value : null;
        }
    }

}
