/*
 * Glide 3 bitmap transformation that blurs each loaded image with BitmapBlur, using the settings
 * the Builder carries: a sampling of 0.25 and a radius of 5.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import app.ui.fragment.BitmapBlur;

/**
 * Blurs the loaded cover, for the blurred album-art backgrounds of the player screens.
 */
public class BlurTransformation extends BitmapTransformation {
    private final float sampling;
    private final int radius;

    private BlurTransformation(Builder builder) {
        super(builder.context);
        this.sampling = builder.sampling;
        this.radius = builder.radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap blurred = BitmapBlur.blur(toTransform, sampling, radius);
        // If BitmapBlur returns null, the unblurred input is passed on, so an image is still
        // shown.
        return blurred != null ? blurred : toTransform;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key; it includes both settings, so images blurred with
        // other settings do not share cache entries.
        return "BlurTransformation(sampling=" + sampling + ", radius=" + radius + ")";
    }

    public static class Builder {
        private final Context context;
        /**
         * These values are final and have no setters, so every transformation built here uses the
         * same sampling and radius.
         */
        private final float sampling = 0.25f;
        private final int radius = 5;

        public Builder(Context context) {
            this.context = context;
        }

        public BlurTransformation build() {
            return new BlurTransformation(this);
        }
    }
}
