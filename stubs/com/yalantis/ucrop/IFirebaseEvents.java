// Stand-in for com.yalantis.ucrop.IFirebaseEvents (the maker's fork of uCrop, with IFirebaseEvents and the
// UCropActivity settings; the fork is not served on Maven Central): the crop screen reports ratio taps and its closing to the app's analytics.
package com.yalantis.ucrop;

import com.yalantis.ucrop.model.AspectRatio;

public interface IFirebaseEvents {
    /**
     * @param time seconds the crop screen was open
     */
    void onClosed(long time);

    void onCropClickEvent(AspectRatio ratio);

    void onCropClickEvent(AspectRatio ratio, String eventFrameName);
}
