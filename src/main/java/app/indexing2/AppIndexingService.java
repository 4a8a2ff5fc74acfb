/*
 * Binder interface for submitting an indexing request and receiving its status.
 */
package app.indexing2;

import android.os.IInterface;

import wrapper.WrappedObject;

public interface AppIndexingService extends IInterface {
    IndexingStatus sendIndexingRequest(WrappedObject wrapper, IndexingRequest request);
}
