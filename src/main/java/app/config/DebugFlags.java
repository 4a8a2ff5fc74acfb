/*
 * Compile-time flag that keeps debug-only code paths switched off.
 */
package app.config;

public final class DebugFlags {
    public static final boolean DEBUG_ENABLED = false;
}
