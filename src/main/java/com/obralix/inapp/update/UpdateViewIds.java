/*
 * Holds two view resource id constants, both assigned once when the class loads.
 */
package com.obralix.inapp.update;

public final class UpdateViewIds {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131362561;
        secondId = 2131364079;
    }
}
