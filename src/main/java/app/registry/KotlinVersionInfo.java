package app.registry;

/**
 * Returns a string taken from the Kotlin runtime, or null when the Kotlin
 * classes are not available.
 */
public final class KotlinVersionInfo {

    public static String getVersion() {
        // Only NoClassDefFoundError is caught; any other failure during the lookup propagates to
        // the caller.
        try {
            return kotlin.d_2.p.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

}
