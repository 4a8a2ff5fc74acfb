/*
 * Carries one Event, fixed at construction, together with optional display text, a duration, a
 * path and sticky and cancelable flags that receivers read through getters. makeSticky and
 * setCancelable return the envelope so they can be chained after the constructor, while the other
 * setters return nothing. Fields left unset keep Java defaults: null strings, zero numbers and
 * false flags.
 */
package app.events;

import com.obralix.music.evenbus.Event;

/**
 * Wraps an event together with optional display data and flags.
 */
public class EventEnvelope {
    private final Event event;
    private String title;
    private String subtitle;
    private boolean sticky;
    private boolean cancelable;
    private long duration;
    private String path;
    private long playlistId;
    private String songPath;
    private String albumName;
    private String artistName;
    private boolean songAdded;


    public EventEnvelope(Event event) {
        this.event = event;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Event getEvent() {
        return event;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    /**
     * Sticky can only be turned on; nothing in the class clears it.
     */
    public EventEnvelope makeSticky() {
        sticky = true;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public EventEnvelope setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlaylistId(long playlistId) {
        this.duration = playlistId;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistName() {
        return artistName;
    }

    /**
     * Marks that a new song joined the list the event is about.
     */
    public void markSongAdded() {
        // The flag only moves from false to true and is never reset here.
        this.songAdded = true;
    }
}
