/*
 * A Runnable that AppWidget_5x5.loadCover posts to the main thread. It captures the widget, the
 * application context, the current song and the service at posting time. When run, it replaces the
 * widget's pending Glide cover request with a new one for that song.
 */
package com.obralix.music.app_widgets;

import android.content.Context;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicService;

import com.bumptech.glide.Glide;

import image.ImageLoader;

class WidgetCoverLoader implements Runnable {
    final AppWidget_5x5 widget;
    final Context context;
    final Song song;
    final MusicService service;

    WidgetCoverLoader(AppWidget_5x5 widget, Context context, Song song, MusicService service) {
        this.widget = widget;
        this.context = context;
        this.song = song;
        this.service = service;
    }

    @Override
    public void run() {
        // Any earlier request is passed to Glide.clear before being replaced, so the widget keeps only
        // the latest request.
        if (AppWidget_5x5.getPendingRequest(this.widget) != null) {
            Glide.clear(AppWidget_5x5.getPendingRequest(this.widget));
        }
        // Requests a bitmap for the captured song with ignoreMediaStore(true), sized widgetSize on
        // both sides, and stores the returned target as the new pending request.
        AppWidget_5x5.setPendingRequest(this.widget, ImageLoader.ImageRequestBuilder.from(Glide.with(this.context), this.song).ignoreMediaStore(true).asBitmap().build().into(new CoverBitmapTarget(this, AppWidget_5x5.getWidgetSize(this.widget), AppWidget_5x5.getWidgetSize(this.widget))));
    }
}
