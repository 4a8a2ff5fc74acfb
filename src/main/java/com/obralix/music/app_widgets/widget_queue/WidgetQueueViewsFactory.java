/*
 * Feeds rows of the playing queue to a collection widget through the RemoteViewsFactory callbacks.
 * onDataSetChanged refills the songs list from the live player, or from the saved queue when no
 * service is running, and getCount, getViewAt and getItemId then read that list by position. Each
 * row shows a 1-based number, the title and the artist. The title is highlighted when the row's
 * data matches the current song. Each row also carries a fill-in intent with the song id, which
 * merges into the host's click template.
 */
package com.obralix.music.app_widgets.widget_queue;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;

import store.SongRepository;

import java.util.ArrayList;
import java.util.List;

class WidgetQueueViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final List<Song> songs = new ArrayList<>();
    private final Context context;
    private int appWidgetId;

    public WidgetQueueViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to 0 when the launching intent has no widget id extra.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    //On create method is called when it is creating the factory for the first time
    @Override
    @SuppressLint("CheckResult")
    public void onCreate() {
    }

    // Reloads the queue from the running service, or from saved data when no service is running
    @Override
    public void onDataSetChanged() {
        // Cleared first so a reload replaces the list instead of appending; with no service and a
        // null context the widget is left empty.
        songs.clear();
        if (MusicPlayer.service != null) {
            songs.addAll(MusicPlayer.getPlayingQueue());
        } else {
            if (context != null) {
                ArrayList<Song> songList = SongRepository.getInstance(context).getSavedOriginalQueue();
                songs.addAll(songList);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (songs != null) {
            songs.clear();
        }
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rvHeadingItem = new RemoteViews(context.getPackageName(), R.layout.item_song_widget);
        // An out-of-range position, e.g. position 5 when there are 5 songs, gets a row with its
        // content view hidden instead of throwing.
        if (songs == null || songs.size() == 0 || position < 0 || position >= songs.size()) {
            rvHeadingItem.setViewVisibility(io.paperdb.R.id.content, View.GONE);
            return rvHeadingItem;
        }

        rvHeadingItem.setViewVisibility(io.paperdb.R.id.content, View.VISIBLE);
        Song dataItem = songs.get(position);
        // Shown 1-based, so position 0 displays as 1.
        rvHeadingItem.setTextViewText(R.id.tv_position, (position + 1) + "");
        rvHeadingItem.setTextViewText(R.id.tv_item_song_title, dataItem.title);
        rvHeadingItem.setTextViewText(R.id.tv_item_song_artist, dataItem.artistName);
        // The current song comes from the service when it runs, otherwise from the saved
        // preference, matching the source chosen in onDataSetChanged.
        Song songPlaying = MusicPlayer.service != null ? MusicPlayer.getCurrentSong() : PreferenceHelper.getCurrentSong(context);
        // Matching is by getData() value, so two queue entries with equal data are both
        // highlighted.
        if (songPlaying.getData().equals(dataItem.getData())) {
            rvHeadingItem.setTextColor(R.id.tv_item_song_title, ContextCompat.getColor(context, R.color.color_text_primary));
        } else {
            rvHeadingItem.setTextColor(R.id.tv_item_song_title, ContextCompat.getColor(context, R.color.colorTitle));
        }

        // Bundle extras shows the information within the intent
        Bundle extras = new Bundle();
        // The host merges this id into its pending-intent template when the row is tapped.
        extras.putLong("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", dataItem.getId());

        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);

        // Make it possible to distinguish the individual on-click
        // action of a given item
        rvHeadingItem.setOnClickFillInIntent(io.paperdb.R.id.content, fillInIntent);

        return rvHeadingItem;
    }



    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after the queue changes an id follows the slot rather than the
        // song.
        return (long) position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
