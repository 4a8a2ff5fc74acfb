package com.obralix.music.data.models.sorts;

/**
 * Album list orders; the codes are the ids of the album sort menu.
 */
public enum AlbumSort {
    NAME("Name", 0),
    NO_OF_TRACKS("NumberOfTracks", 1),
    ARTIST("Artist", 2);

    protected String value;
    protected int type;

    AlbumSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Exact, case-sensitive match on the value strings. Null or an unmatched string gives NAME.
     */
    public static AlbumSort getAlbumSort(String value) {
        AlbumSort type = NAME;
        if (value != null) {
            if (value.equals(NAME.value)) {
                type = NAME;
            } else if (value.equals(NO_OF_TRACKS.value)) {
                type = NO_OF_TRACKS;
            } else if (value.equals(ARTIST.value)) {
                type = ARTIST;
            }
        }
        return type;
    }

    /**
     * Looks up by numeric code; a code without a constant gives NAME.
     */
    public static AlbumSort getAlbumSort(int type) {
        switch (type) {
            case 0:
            default:
                return NAME;
            case 1:
                return NO_OF_TRACKS;
            case 2:
                return ARTIST;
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
