/*
 * Returns the fully qualified runtime class name of the given screen; a null screen throws.
 */
package com.obralix.music.ui.base;

public final class ClassNameHelper {
    public static String getClassName(Screen screen) {
        return screen.getClass().getName();
    }
}
