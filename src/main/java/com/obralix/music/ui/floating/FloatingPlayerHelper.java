/*
 * Final class with no members; it declares only a type.
 */
package com.obralix.music.ui.floating;

public final class FloatingPlayerHelper {
}
