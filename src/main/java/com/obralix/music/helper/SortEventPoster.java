package com.obralix.music.helper;

import android.content.Context;
import android.util.Log;

import com.obralix.music.evenbus.Event;

import app.events.EventEnvelope;

import wg.EventBus;

/**
 * Turns sort requests into EventEnvelope posts on the event bus, one event per screen tag.
 */
public class SortEventPoster {
    private Context context;

    public SortEventPoster(Context context) {
        this.context = context;
    }

    /**
     * tag must not be null, because equals would throw. Matching is exact and case-sensitive. The
     * literals are distinct, so at most one event is posted. An unknown tag posts nothing, but it
     * is still logged.
     */
    public void postSortForTag(String tag) {
        if (tag.equals("SONG")) EventBus.c().m(new EventEnvelope(Event.SONG_SORT));
        if (tag.equals("ARTIST_DETAILS")) EventBus.c().m(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
        if (tag.equals("FOLDER_DETAILS")) EventBus.c().m(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
        if (tag.equals("ALBUM_DETAILS")) EventBus.c().m(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
        if (tag.equals("ADD_SONG_TO_PLAYLIST")) EventBus.c().m(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
        // Book screens post the playlist sort event, the same as ADD_SONG_TO_PLAYLIST.
        if (tag.equals("ADD_SONG_TO_BOOK")) EventBus.c().m(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));

        Log.d("musicdev", "fragmentTAg :: " + tag);
        if (tag.equals("ALBUM")) EventBus.c().m(new EventEnvelope(Event.ALBUM_SORT));
        if (tag.equals("ARTIST")) EventBus.c().m(new EventEnvelope(Event.ARTIST_SORT));
        if (tag.equals("PLAYLIST")) EventBus.c().m(new EventEnvelope(Event.PLAYLIST_SORT));
        if (tag.equals("AUDIO_BOOK")) EventBus.c().m(new EventEnvelope(Event.AUDIO_BOOK_SORT));

        if (tag.equals("GENRE_DETAILS"))EventBus.c().m(new EventEnvelope(Event.GENRE_DETAILS_SORT));
        if (tag.equals("GENRE"))EventBus.c().m(new EventEnvelope(Event.GENRE_SORT));
    }

    public void postArtistSort(){
        EventBus.c().m(new EventEnvelope(Event.ARTIST_SORT));
    }

    public void postPlaylistSort(){
        EventBus.c().m(new EventEnvelope(Event.PLAYLIST_SORT));
    }


    /**
     * Posts the same event as postPlaylistSort. The Alt variants below likewise repeat their base
     * method.
     */
    public void postPlaylistSortAlt()
    {
        EventBus.c().m(new EventEnvelope(Event.PLAYLIST_SORT));
    }

    public void postGenreSort(){
        EventBus.c().m(new EventEnvelope(Event.GENRE_SORT));
    }

    public void postAlbumSort(){

        EventBus.c().m(new EventEnvelope(Event.ALBUM_SORT));
    }

    public void postArtistSortAlt()
    {
        EventBus.c().m(new EventEnvelope(Event.ARTIST_SORT));
    }

    public void postPlaylistSortAlt2()
    {
        EventBus.c().m(new EventEnvelope(Event.PLAYLIST_SORT));
    }
    public void postAlbumSortAlt()
    {
        EventBus.c().m(new EventEnvelope(Event.ALBUM_SORT));
    }
    public void postArtistSortAlt2()
    {
        EventBus.c().m(new EventEnvelope(Event.ARTIST_SORT));
    }

    public void postSongSort() {
        EventBus.c().m(new EventEnvelope(Event.SONG_SORT));
    }

    public void postSongSortAlt() {
        EventBus.c().m(new EventEnvelope(Event.SONG_SORT));
    }

    public void postSongSortAlt2() {
        EventBus.c().m(new EventEnvelope(Event.SONG_SORT));
    }

    public void postSongSortAlt3() {
        EventBus.c().m(new EventEnvelope(Event.SONG_SORT));
    }

}
