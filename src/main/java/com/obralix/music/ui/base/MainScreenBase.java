/*
 * Picks the screen stack for main-screen fragments: the host's audioTab when the host is a
 * MainActivity2 with a non-null audioTab, otherwise whatever the inherited implementation returns.
 */
package com.obralix.music.ui.base;

import com.obralix.music.ui.main.v2.MainActivity2;

public abstract class MainScreenBase extends AsyncFragment {
    @Override
    public ScreenStack getScreenStack() {
        ScreenStack screenStack = null;
        if (getBaseActivity2() instanceof MainActivity2) {
            screenStack = ((MainActivity2) getBaseActivity2()).audioTab;
        }
        if (screenStack == null) {
            screenStack = super.getScreenStack();
        }
        return screenStack;
    }
}
