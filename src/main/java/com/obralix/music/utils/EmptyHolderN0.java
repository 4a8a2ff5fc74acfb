/*
 * Declares an empty final class with no fields, methods or logic.
 */
package com.obralix.music.utils;

public final class EmptyHolderN0 {
}
