/*
 * Receives the Glide bitmap result for a WidgetCoverLoader and hands it to the widget's
 * updateCoverArt. It does so only while the loader's song still equals the player's current song,
 * so a slow load for an earlier track cannot replace newer art. A failed load clears the cover by
 * passing null.
 */
package com.obralix.music.app_widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.obralix.music.services.music.MusicPlayer;

import com.bumptech.glide.request.target.SimpleTarget;

class CoverBitmapTarget extends SimpleTarget<Bitmap> {
    /**
     * Source of the song to compare and of the widget and service to update.
     */
    final WidgetCoverLoader this_loader;

    CoverBitmapTarget(WidgetCoverLoader loader, int width, int height) {
        // The loader passes widgetSize for both sides, giving a square target.
        super(width, height);
        this.this_loader = loader;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // Runs after the base failure handling; the null bitmap is sent only for the current song.
        if (MusicPlayer.getCurrentSong().equals(this.this_loader.song)) {
            WidgetCoverLoader widgetCoverLoader = this.this_loader;
            widgetCoverLoader.widget.updateCoverArt(widgetCoverLoader.service, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        if (MusicPlayer.getCurrentSong().equals(this.this_loader.song)) {
            WidgetCoverLoader widgetCoverLoader = this.this_loader;
            widgetCoverLoader.widget.updateCoverArt(widgetCoverLoader.service, bitmap);
        }
    }
}
