/*
 * Holds one layout resource id as a constant assigned once when the class loads.
 */
package com.obralix.inapp.update;

public final class UpdateLayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131558678;
    }
}
