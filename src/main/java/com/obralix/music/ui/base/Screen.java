package com.obralix.music.ui.base;

/**
 * Base interface for screens. Provides basic lifecycle callbacks for screen navigation.
 */
public interface Screen {

    /**
     * Called when screen becomes visible to the user.
     */
    void onScreenShown();

    /**
     * Called when screen is no longer visible to the user.
     */
    void onScreenHidden();

    /**
     * Returns a unique tag for this screen.
     *
     * @return unique screen tag
     */
    String getScreenTag();

    /**
     * Returns the ScreenStack associated with this screen.
     *
     * @return ScreenStack instance
     */
    ScreenStack getScreenStack();
}
