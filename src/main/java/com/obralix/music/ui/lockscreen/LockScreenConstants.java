/*
 * Declares an empty final class with no members or behavior.
 */
package com.obralix.music.ui.lockscreen;

public final class LockScreenConstants {}
