package com.obralix.ads;

// Raw resource ids used by the ads module
public final class AdsStringIds {

    /**
     * Literal ids must stay in step with the strings they name.
     */
    public final static int stringAdsTitle = 2131952216;
    public final static int stringAdsMessage = 2131952217;


}
