package com.obralix.music.data.models.sorts;

/**
 * Artist list orders; the codes are the ids of the artist sort menu.
 */
public enum ArtistSort {
    NAME("Name", 0),
    NO_OF_ALBUMS("NumberOfAlbums", 1),
    NO_OF_TRACKS("NumberOfTracks", 2);

    protected String value;
    protected int type;

    ArtistSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Exact, case-sensitive match on the value strings. Null or an unmatched string gives NAME.
     */
    public static ArtistSort getArtistSort(String value) {
        ArtistSort type = NAME;
        if (value != null) {
            if (value.equals(NAME.value)) {
                type = NAME;
            } else if (value.equals(NO_OF_ALBUMS.value)) {
                type = NO_OF_ALBUMS;
            } else if (value.equals(NO_OF_TRACKS.value)) {
                type = NO_OF_TRACKS;
            }
        }
        return type;
    }

    /**
     * Looks up by numeric code; a code without a constant gives NAME.
     */
    public static ArtistSort getArtistSort(int type) {
        switch (type) {
            case 0:
            default:
                return NAME;
            case 1:
                return NO_OF_ALBUMS;
            case 2:
                return NO_OF_TRACKS;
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
