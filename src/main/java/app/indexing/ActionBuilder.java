/*
 * Bundles an action type (0 by default), a debug flag (false by default) and a metadata Bundle,
 * and build() passes them with an empty string and a fresh Bundle to a new a_2.
 */
package app.indexing;

import android.os.Bundle;

public final class ActionBuilder {
    private int actionType = 0;
    private boolean debugMode = false;
    private final Bundle metadataBundle = new Bundle();

    public ActionBuilder() {
    }

    public final com.google.firebase.appindexing.internal.a_2 build() {
        return new com.google.firebase.appindexing.internal.a_2(this.debugMode, this.actionType, "", this.metadataBundle, new Bundle());
    }
}
