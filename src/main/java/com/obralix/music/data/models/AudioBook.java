/*
 * Stores a saved listening spot for one track: the track id, the seek position and an ordering
 * number. AudioBookDao persists it, with a nullable row id.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "AUDIO_BOOK".
 */
public class AudioBook {

    private Long id;
    private int trackId;
    private long seekPos;
    private int order;

    /** The song of this book, set by the loaders; not stored. */
    private transient Song song;

    /**
     * Full constructor used by AudioBookDao.readEntity, taking the column values in table order.
     */
    public AudioBook(Long id, int trackId, long seekPos, int order) {
        this.id = id;
        this.trackId = trackId;
        this.seekPos = seekPos;
        this.order = order;
    }

    /**
     * Leaves id null, so an insert lets the database assign the key, and AudioBookDao writes that
     * key back.
     */
    public AudioBook(int trackId, long seekPos, int order) {
        this(null, trackId, seekPos, order);
    }

    public AudioBook() {
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTrackId() {
        return this.trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public long getSeekPos() {
        return this.seekPos;
    }

    public void setSeekPos(long seekPos) {
        this.seekPos = seekPos;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
