package com.obralix.music.app_widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c5.c_2;

import com.obralix.music.services.music.MusicPlayer;

import d5.g_2;

/**
 * The cover reaches the widget only while the loaded song still equals the current song. This
 * keeps a slow load from overwriting a newer song's art.
 */
class CoverBitmapTarget extends g_2<Bitmap> {
    final WidgetCoverLoader this_loader;

    CoverBitmapTarget(WidgetCoverLoader loader, int width, int height) {
        super(width, height);
        this.this_loader = loader;
    }

    @Override
    public void e(Exception e, Drawable errorDrawable) {
        super.e(e, errorDrawable);
        if (MusicPlayer.getCurrentSong().equals(this.this_loader.song)) {
            WidgetCoverLoader widgetCoverLoader = this.this_loader;
            widgetCoverLoader.widget.updateCoverArt(widgetCoverLoader.service, null);
        }
    }

    @Override
    public void g(Bitmap bitmap, c_2<? super Bitmap> animation) {
        if (MusicPlayer.getCurrentSong().equals(this.this_loader.song)) {
            WidgetCoverLoader widgetCoverLoader = this.this_loader;
            widgetCoverLoader.widget.updateCoverArt(widgetCoverLoader.service, bitmap);
        }
    }
}
