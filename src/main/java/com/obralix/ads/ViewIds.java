package com.obralix.ads;

import com.toh.mp3.music.player.R;

/**
 * View ids of the ads module's layouts.
 */
public final class ViewIds {

    public static final int adViewLayout = R.id.ad_view_layout;

    private ViewIds() {
    }
}
