/*
 * Holds one link row tying a song to a playlist, with pos as the song's place in that playlist;
 * every id is boxed because the table allows NULL in each of them.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "JOIN_SONG_WITH_PLAY_LIST".
 */
public class JoinSongWithPlayList {

    /**
     * Null until JoinSongWithPlayListDao inserts the row and writes the generated key back.
     */
    private Long id;
    private Long songId;
    private Long playlistId;
    /**
     * Primitive, so the no-argument constructor leaves it at 0; the POS column is NOT NULL and is
     * always written.
     */
    private int pos;

    public JoinSongWithPlayList(Long id, Long songId, Long playlistId, int pos) {
        this.id = id;
        this.songId = songId;
        this.playlistId = playlistId;
        this.pos = pos;
    }

    public JoinSongWithPlayList() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSongId() {
        return this.songId;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

    public Long getPlaylistId() {
        return this.playlistId;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public int getPos() {
        return this.pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

}
