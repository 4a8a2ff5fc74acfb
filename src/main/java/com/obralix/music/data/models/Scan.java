/*
 * Holds one SCAN row: a time value and a nullable id that stays null until the row is inserted and
 * ScanDao writes the generated key back.
 */
package com.obralix.music.data.models;

/**
 * Entity mapped to table "SCAN".
 */
public class Scan {

    private Long id;
    private long time;

    public Scan(Long id, long time) {
        this.id = id;
        this.time = time;
    }

    public Scan() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
