/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.obralix.music.ui.main;

public final class MainUiPlaceholder {}
