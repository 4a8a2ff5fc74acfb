/*
 * Gives MainView its concrete main-screen presenter, reusing all MainBasePresenter behavior and
 * only passing the context up.
 */
package com.obralix.music.ui.main;

import android.content.Context;

import com.obralix.music.helper.MusicScanner;

public class DefaultMainPresenter extends MainBasePresenter<MainView> implements MusicScanner.ScanListener {

    public DefaultMainPresenter(Context context) {
        super(context);
    }
}
