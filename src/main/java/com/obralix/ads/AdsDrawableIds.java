package com.obralix.ads;

// Raw resource ids used by the ads module
public final class AdsDrawableIds {

    /**
     * Literal ids must stay in step with the drawables they name.
     */
    public final static int drawableAdsIcon = 2131231246;
    public final static int drawableAdsClose = 2131231606;
}
