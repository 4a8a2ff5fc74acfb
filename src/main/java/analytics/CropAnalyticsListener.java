/*
 * Forwards crop-screen callbacks to analytics: closing logs a crop_image screen view with the
 * given time, and crop clicks log a popup event with the chosen ratio's title, or null without a
 * ratio.
 */
package analytics;

import com.obralix.music.firebase.events.ScreenViewEv;
import com.yalantis.ucrop.IFirebaseEvents;

import com.yalantis.ucrop.model.AspectRatio;

public final class CropAnalyticsListener implements IFirebaseEvents {

    public static final CropAnalyticsListener instance = new CropAnalyticsListener();

    private CropAnalyticsListener() {
    }

    @Override
    public void onClosed(long time) {
        FirebaseEvents.logScreenView(new ScreenViewEv("crop_image", time));
    }

    @Override
    public void onCropClickEvent(AspectRatio ratio) {
        FirebaseEvents.logPopupEvent("crop_image", ratio != null ? ratio.getAspectRatioTitle() : null, "");
    }

    @Override
    public void onCropClickEvent(AspectRatio ratio, String eventFrameName) {
        // Unlike the one-argument overload, which logs an empty frame name, a null frame name here
        // logs nothing.
        if (eventFrameName != null) {
            FirebaseEvents.logPopupEvent("crop_image", ratio != null ? ratio.getAspectRatioTitle() : null, eventFrameName);
        }
    }
}
