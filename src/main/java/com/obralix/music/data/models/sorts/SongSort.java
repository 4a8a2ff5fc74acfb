/*
 * Enumerates song sort modes, each pairing a string key with an int code, and maps either form
 * back to a constant. getSongSortFromValue matches the string key with exact, case-sensitive
 * equals, while getSongSort switches on the int code. getValue, getType and toString expose the
 * pair, and toString returns the string key, so a constant prints as its key rather than its
 * constant name.
 */
package com.obralix.music.data.models.sorts;

public enum SongSort {
    MANUAL("Manual", 0),
    NAME("Name", 1),
    ALBUM("Album", 2),
    ARTIST("Artist", 3),
    DURATION("Duration", 4),
    DATE_MODIFIED("DateModified", 5),
    HIDE_DURATION("HideByDuration", 6),
    ORDER_IN_ALBUM("TrackNumberInAlbum", 7),
    TIME_GO_TRASH("TimeGoTrash", 8),
    DATE_MODIFIED_REAL("DateModifiedReal", 9),
    MOST_PLAYED("MostPlayed", 10),
    ;

    /**
     * String key matched by getSongSortFromValue and returned by toString; it can differ from the
     * constant name, e.g. ORDER_IN_ALBUM has the key "TrackNumberInAlbum".
     */
    protected String value;
    /**
     * Int code matched by getSongSort; codes run 0 to 10 in declaration order, so here each equals
     * the constant's ordinal().
     */
    protected int type;

    SongSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public static SongSort getSongSortFromValue(String value) {
        // A null value skips the chain and keeps this initial NAME, and any unmatched key such as
        // "name" (wrong case) reaches the final else, so both cases yield NAME.
        SongSort type = NAME;
        if (value != null) {
            if (value.equals(NAME.value)) {
                type = NAME;
            } else if (value.equals(ALBUM.value)) {
                type = ALBUM;
            } else if (value.equals(ARTIST.value)) {
                type = ARTIST;
            } else if (value.equals(DURATION.value)) {
                type = DURATION;
            } else if (value.equals(DATE_MODIFIED.value)) {
                type = DATE_MODIFIED;
            } else if (value.equals(HIDE_DURATION.value)) {
                type = HIDE_DURATION;
            } else if (value.equals(MANUAL.value)) {
                type = MANUAL;
            } else if (value.equals(ORDER_IN_ALBUM.value)) {
                type = ORDER_IN_ALBUM;
            } else if (value.equals(TIME_GO_TRASH.value)) {
                type = TIME_GO_TRASH;
            } else if (value.equals(DATE_MODIFIED_REAL.value)) {
                type = DATE_MODIFIED_REAL;
            } else if (value.equals(MOST_PLAYED.value)) {
                type = MOST_PLAYED;
            } else {
                type = NAME;
            }
        }
        return type;
    }

    public static SongSort getSongSort(int type) {
        // Any code outside 0–10, such as -1 or 11, falls to default and yields MANUAL, while the
        // string lookup's fallback is NAME.
        switch (type) {
            case 0:
            default:
                return MANUAL;
            case 1:
                return NAME;
            case 2:
                return ALBUM;
            case 3:
                return ARTIST;
            case 4:
                return DURATION;
            case 5:
                return DATE_MODIFIED;
            case 6:
                return HIDE_DURATION;
            case 7:
                return ORDER_IN_ALBUM;
            case 8:
                return TIME_GO_TRASH;
            case 9:
                return DATE_MODIFIED_REAL;
            case 10:
                return MOST_PLAYED;
        }
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
