/*
 * Plain data holder for one saved bookmark row, filled by BookmarkDao when reading and read by it
 * when binding values for a write.
 */
package com.obralix.music.ui.browser.models;

/**
 * Entity mapped to table "BOOKMARK".
 */
public class Bookmark {

    /**
     * Null until the row is inserted; the DAO then sets it from the new row id, and a null id
     * stays unbound so the database assigns one.
     */
    private Long id;
    private String title;
    private String url;
    private long time;

    public Bookmark(Long id, String title, String url, long time) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public Bookmark() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
