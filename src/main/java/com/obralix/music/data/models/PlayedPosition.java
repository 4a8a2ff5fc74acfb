/*
 * Holds one PLAYED_POSITION row: a song id and a timeFinished value, with a database id that
 * PlayedPositionDao assigns on insert.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "PLAYED_POSITION".
 */
public class PlayedPosition {

    /**
     * Null until inserted; PlayedPositionDao then writes the row id here.
     */
    private Long id;
    private long songId;
    private long timeFinished;

    public PlayedPosition(Long id, long songId, long timeFinished) {
        this.id = id;
        this.songId = songId;
        this.timeFinished = timeFinished;
    }

    /**
     * For new rows: the id stays null so that the insert generates one.
     */
    public PlayedPosition(long songId, long timeFinished) {
        this(null, songId, timeFinished);
    }

    public PlayedPosition() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSongId() {
        return this.songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public long getTimeFinished() {
        return this.timeFinished;
    }

    public void setTimeFinished(long timeFinished) {
        this.timeFinished = timeFinished;
    }

}
