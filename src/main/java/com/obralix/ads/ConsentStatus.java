/*
 * Six consent states, also exposed through getEntries as a Kotlin EnumEntries list in declaration
 * order.
 */
package com.obralix.ads;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConsentStatus {
    NONE, REQUESTING, TIMEOUT, UPDATED, SHOWING, GATHERED;

    /**
     * Built once from values() when the class loads, so every getEntries call returns the same
     * list.
     */
    private static final EnumEntries<ConsentStatus> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ConsentStatus> getEntries() {
        return ENTRIES;
    }
}
