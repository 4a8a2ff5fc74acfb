package com.obralix.ads;

// Raw resource ids used by the ads module
public final class AdsLayoutIds {

    /**
     * Literal ids are not regenerated, so they must stay in step with the layouts they name.
     */
    public final static int layoutAdsSmall = 2131165480;
    public final static int layoutAdsMedium = 2131165493;
    public final static int layoutAdsEmpty = 2131166188;
    public final static int layoutAdsExit = 2131166190;
}
