/*
 * Holds one HISTORY row, the play record of one song: its play time and play count, keyed by a
 * database id that HistoryDao fills in on insert.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "HISTORY".
 */
public class History {

    /**
     * Boxed so null can mean "not yet inserted"; HistoryDao leaves the key unbound then and writes
     * the new row id back here.
     */
    private Long id;
    private long songId;
    private long timePlayed;
    private long playCount;

    public History(Long id, long songId, long timePlayed, long playCount) {
        this.id = id;
        this.songId = songId;
        this.timePlayed = timePlayed;
        this.playCount = playCount;
    }

    /**
     * For new rows: the id stays null until HistoryDao inserts the entity.
     */
    public History(long songId, long timePlayed, long playCount) {
        this(null, songId, timePlayed, playCount);
    }

    public History() {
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

    public long getTimePlayed() {
        return this.timePlayed;
    }

    public void setTimePlayed(long timePlayed) {
        this.timePlayed = timePlayed;
    }

    public long getPlayCount() {
        return this.playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

}
