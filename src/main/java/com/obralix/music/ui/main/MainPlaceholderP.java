/*
 * Empty final class with no members, fields or behavior at all.
 */
package com.obralix.music.ui.main;

public final class MainPlaceholderP {

}
