package com.obralix.music.data.models.sorts;

/**
 * Folder list orders; the codes are the ids of the folder sort menu.
 */
public enum FolderSort {
    NAME("Name", 1),
    NUMBER("NumberOfSongs", 2);

    protected String value;
    protected int type;

    FolderSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Exact, case-sensitive match on the value strings. Null or an unmatched string gives NAME.
     */
    public static FolderSort getFolderSortFromValue(String value) {
        FolderSort type = NAME;
        if (value != null) {
            if (value.equals(NAME.value)) {
                type = NAME;
            } else if (value.equals(NUMBER.value)) {
                type = NUMBER;
            }
        }
        return type;
    }

    /**
     * Looks up by numeric code; a code without a constant gives NAME.
     */
    public static FolderSort getSongSort(int type) {
        switch (type) {
            case 1:
            default:
                return NAME;
            case 2:
                return NUMBER;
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
