/*
 * Final class with no fields or methods, only the implicit constructor.
 */
package com.obralix.music.ui.theme;

public final class ThemeDimens {
}
