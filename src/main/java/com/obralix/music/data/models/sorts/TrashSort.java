/*
 * Enumerates trash sort modes, each pairing a string key with an int code, and maps either form
 * back to a constant. Both lookups fall back to TIME_DELETION, and toString returns the string
 * key.
 */
package com.obralix.music.data.models.sorts;

public enum TrashSort {
    TIME_DELETION("TimeDeletion", 0),
    NAME("Name", 1),
    ALBUM("Album", 2),
    ARTIST("Artist", 3),
    DURATION("Duration", 4);

    protected String value;
    protected int type;

    TrashSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public static TrashSort getSongSortFromValue(String value) {
        // Null or an unmatched key keeps this initial TIME_DELETION; matching is exact and
        // case-sensitive, e.g. "Name" gives NAME but "name" gives TIME_DELETION.
        TrashSort type = TIME_DELETION;
        if (value != null) {
            if (value.equals(TIME_DELETION.value)) {
                type = TIME_DELETION;
            } else if (value.equals(NAME.value)) {
                type = NAME;
            } else if (value.equals(ALBUM.value)) {
                type = ALBUM;
            } else if (value.equals(ARTIST.value)) {
                type = ARTIST;
            } else if (value.equals(DURATION.value)) {
                type = DURATION;
            }
        }
        return type;
    }

    public static TrashSort getSongSort(int type) {
        // Codes outside 0–4 fall to default and give TIME_DELETION, the same fallback as the
        // string lookup.
        switch (type) {
            case 0:
            default:
                return TIME_DELETION;
            case 1:
                return NAME;
            case 2:
                return ALBUM;
            case 3:
                return ARTIST;
            case 4:
                return DURATION;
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
