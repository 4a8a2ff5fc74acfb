/*
 * Holds one LYRIC row: the lyric text with a lookup key and the song id, the latter kept as text,
 * plus the shared EMPTY_LYRIC result for lookups that find nothing.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "LYRIC".
 */
public class Lyric {

    private Long id;
    private String key;
    private String lyric;
    /**
     * A String, unlike the long song ids of the other entities, matching the TEXT SONG_ID column.
     */
    private String songId;

    /** Returned by lookups that find nothing; its id -1 is never a stored row. */
    public static final Lyric EMPTY_LYRIC = new Lyric(-1L, "", "", "");

    /**
     * Full constructor used by LyricDao when it reads a row; the id may be null.
     */
    public Lyric(Long id, String key, String lyric, String songId) {
        this.id = id;
        this.key = key;
        this.lyric = lyric;
        this.songId = songId;
    }

    /**
     * For new rows: the id stays null until LyricDao inserts the entity and sets it.
     */
    public Lyric(String key, String lyric, String songId) {
        this(null, key, lyric, songId);
    }

    public Lyric() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLyric() {
        return this.lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getSongId() {
        return this.songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

}
