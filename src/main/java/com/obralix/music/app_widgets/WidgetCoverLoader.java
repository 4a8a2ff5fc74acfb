package com.obralix.music.app_widgets;

import android.content.Context;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicService;

import g4.g_2;

import image.ImageLoader;

/**
 * This is posted to the main thread. song is the current song at posting time, and the target
 * compares it again on delivery.
 */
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
        // Any earlier request is passed to g_2.g before being replaced, so the widget keeps only
        // the latest request.
        if (AppWidget_5x5.getPendingRequest(this.widget) != null) {
            g_2.g(AppWidget_5x5.getPendingRequest(this.widget));
        }
        // The target size is widgetSize by widgetSize. onStateChanged sets that value before
        // posting this loader.
        AppWidget_5x5.setPendingRequest(this.widget, ImageLoader.ImageRequestBuilder
                .load(g_2.u(this.context), this.song)
                .setFlag(true)
                .prepare()
                .build()
                .r(new CoverBitmapTarget(this, AppWidget_5x5.getWidgetSize(this.widget), AppWidget_5x5.getWidgetSize(this.widget))));
    }
}
