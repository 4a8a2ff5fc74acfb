/*
 * Exposes a single compile-time int constant, stringId, for other code to refer to by name.
 */
package app.theme;

public final class StringRes {
    public static final int stringId = 2131951618;
}
