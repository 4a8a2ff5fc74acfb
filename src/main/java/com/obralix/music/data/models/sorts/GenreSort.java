package com.obralix.music.data.models.sorts;

/**
 * Genre list orders; the codes are the ids of the genre sort menu.
 */
public enum GenreSort {
    NAME("Name", 0),
    NO_OF_TRACKS("NumberOfTracks", 1),
    NO_OF_ALBUM("NumberOfAlbums", 2);

    protected String value;
    protected int type;

    GenreSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Exact, case-sensitive match on the value strings. Null or an unmatched string gives NAME.
     */
    public static GenreSort getGenreSort(String value) {
        GenreSort type = NAME;
        if (value != null) {
            if (value.equals(NAME.value)) {
                type = NAME;
            } else if (value.equals(NO_OF_TRACKS.value)) {
                type = NO_OF_TRACKS;
            } else if (value.equals(NO_OF_ALBUM.value)) {
                type = NO_OF_ALBUM;
            }
        }
        return type;
    }

    /**
     * Looks up by numeric code; a code without a constant gives NAME.
     */
    public static GenreSort getGenreSort(int type) {
        switch (type) {
            case 0:
            default:
                return NAME;
            case 1:
                return NO_OF_TRACKS;
            case 2:
                return NO_OF_ALBUM;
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
