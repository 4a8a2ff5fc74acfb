/*
 * Int constants for sort direction (ASC 0, DESC 1) and for sort fields; the field codes 0 to 10
 * are each distinct, though declared out of numeric order, and ID shares 0 with ASC.
 */
package com.obralix.music.data.models.videos;

public final class SortConstantsKt {
    static public final int ASC = 0;
    static public final int DESC = 1;

    static public final int ID = 0;
    static public final int TITLE = 1;
    static public final int COUNT = 7;

    static public final int DATE_ADDED = 3;

    static public final int DURATION = 2;
    static public final int RESOLUTION = 4;
    static public final int SIZE = 6;
    static public final int LOCATION = 5;
    static public final int MOST_PLAYED = 8;
    static public final int RECENT_PLAY = 9;
    static public final int TIME_OF_DELETION = 10;
}
