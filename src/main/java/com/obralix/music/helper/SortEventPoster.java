/*
 * Turns sort requests into EventBus events: each posts an EventEnvelope wrapping one Event
 * constant on the default bus, for subscribers to re-sort their lists. postSortForTag chooses the
 * event from a screen tag string. The per-criterion methods each post one fixed event, so several
 * of them post the same event. The sort criterion itself is not carried in the event.
 */
package com.obralix.music.helper;

import android.content.Context;
import android.util.Log;

import com.obralix.music.evenbus.Event;

import app.events.EventEnvelope;
import org.greenrobot.eventbus.EventBus;


public class SortEventPoster {
    private Context context;

    public SortEventPoster(Context context) {
        this.context = context;
    }

    /**
     * Each check is an independent exact, case-sensitive match, so at most one event is posted. An
     * unknown tag posts nothing but is still logged. tag must not be null, since equals is called
     * on it.
     */
    public void postSortForTag(String tag) {
        if (tag.equals("SONG")) EventBus.getDefault().post(new EventEnvelope(Event.SONG_SORT));
        if (tag.equals("ARTIST_DETAILS")) EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
        if (tag.equals("FOLDER_DETAILS")) EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
        if (tag.equals("ALBUM_DETAILS")) EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
        if (tag.equals("ADD_SONG_TO_PLAYLIST")) EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
        // The book tag deliberately shares the playlist sort event, so both screens listening for
        // it react to this tag.
        if (tag.equals("ADD_SONG_TO_BOOK")) EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));

        // Logged for every tag, whether or not it matched one of the earlier checks.
        Log.d("musicdev", "fragmentTAg :: " + tag);
        if (tag.equals("ALBUM")) EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_SORT));
        if (tag.equals("ARTIST")) EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_SORT));
        if (tag.equals("PLAYLIST")) EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_SORT));
        if (tag.equals("AUDIO_BOOK")) EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));

        if (tag.equals("GENRE_DETAILS"))EventBus.getDefault().post(new EventEnvelope(Event.GENRE_DETAILS_SORT));
        if (tag.equals("GENRE"))EventBus.getDefault().post(new EventEnvelope(Event.GENRE_SORT));
    }

    public void postArtistSortByName(){
        EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_SORT));
    }

    public void postPlaylistSortByName(){
        EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_SORT));
    }


    /**
     * Posts the same event as postPlaylistSortByName. The variants below likewise repeat their base
     * method.
     */
    public void postPlaylistSortByDateAdded()
    {
        EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_SORT));
    }

    public void postGenreSort(){
        EventBus.getDefault().post(new EventEnvelope(Event.GENRE_SORT));
    }

    public void postAlbumSortByName(){

        EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_SORT));
    }

    public void postArtistSortByAlbumCount()
    {
        EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_SORT));
    }

    public void postPlaylistSortByDateModified()
    {
        EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_SORT));
    }
    public void postAlbumSortByTrackCount()
    {
        EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_SORT));
    }
    public void postArtistSortByTrackCount()
    {
        EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_SORT));
    }

    /**
     * The four song variants all post SONG_SORT, so a subscriber cannot tell which criterion was
     * picked from the event alone.
     */
    public void postSongSortByName() {
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_SORT));
    }

    public void postSongSortByArtist() {
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_SORT));
    }

    public void postSongSortByAlbum() {
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_SORT));
    }

    public void postSongSortByTime() {
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_SORT));
    }

}
