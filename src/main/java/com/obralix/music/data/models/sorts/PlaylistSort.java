package com.obralix.music.data.models.sorts;

/**
 * Playlist list orders; the codes are the ids of the playlist sort menu.
 */
public enum PlaylistSort {
    MANUAL("Manual", 1),
    NAME("Name", 2),
    DATE_ADDED("DateAdded", 3),
    DATE_MODIFIED("DateModified", 4);

    protected String value;
    protected int type;

    PlaylistSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Exact, case-sensitive match on the value strings. Null or an unmatched string gives MANUAL.
     */
    public static PlaylistSort getPlaylistSort(String value) {
        PlaylistSort type = MANUAL;
        if (value != null) {
            if (value.equals(MANUAL.value)) {
                type = MANUAL;
            } else if (value.equals(NAME.value)) {
                type = NAME;
            } else if (value.equals(DATE_ADDED.value)) {
                type = DATE_ADDED;
            } else if (value.equals(DATE_MODIFIED.value)) {
                type = DATE_MODIFIED;
            }
        }
        return type;
    }

    /**
     * Looks up by numeric code; a code without a constant gives MANUAL.
     */
    public static PlaylistSort getPlaylistSort(int type) {
        switch (type) {
            case 1:
            default:
                return MANUAL;
            case 2:
                return NAME;
            case 3:
                return DATE_ADDED;
            case 4:
                return DATE_MODIFIED;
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
