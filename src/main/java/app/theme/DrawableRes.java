/*
 * Exposes a single compile-time int constant, drawableId, for other code to refer to by name.
 */
package app.theme;

public final class DrawableRes {
    public static final int drawableId = 2131231236;
}
