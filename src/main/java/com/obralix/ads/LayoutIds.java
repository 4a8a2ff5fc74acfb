package com.obralix.ads;

import com.toh.mp3.music.player.R;

/**
 * Layouts of the ads module.
 */
public final class LayoutIds {

    /**
     * Holder of a banner: a full-width frame (ViewIds.adViewLayout) that receives the AdView.
     */
    public static final int adLayout = R.layout.layout_ads_banner;

    private LayoutIds() {
    }
}
