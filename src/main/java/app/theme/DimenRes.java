/*
 * Exposes a single compile-time int constant, dimenId, for other code to refer to by name.
 */
package app.theme;

public final class DimenRes {
    public static final int dimenId = 2131165305;
}
