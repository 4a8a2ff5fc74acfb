package com.obralix.music.ui.base;

import java.util.LinkedHashMap;

/**
 * Interface for managing a stack of screens.
 */
public interface ScreenStack {

    /**
     * getScreens maps tags to screens, so screen tags are expected to be unique per stack.
     */
    void remove(Screen screen);

    Screen peek();

    String getStackTag();

    /**
     * Returns all screens in the stack.
     *
     * @return Map of screen tags to Screen instances
     */
    LinkedHashMap<String, Screen> getScreens();

    boolean isEmpty2();

    void push(Screen screen);
}
