/*
 * Client-side binder proxy that packs the wrapper and the request into a parcel, sends transaction
 * code 8 to the remote service, and unpacks the returned status.
 */
package app.indexing2;

import android.os.IBinder;
import android.os.Parcel;

import ipc.BaseBinderProxy;
import ipc.ParcelHelper;
import wrapper.WrappedObject;

public final class AppIndexingServiceProxy extends BaseBinderProxy implements AppIndexingService {
    AppIndexingServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.firebase.appindexing.internal.IAppIndexingService");
    }

    @Override 
    public final IndexingStatus sendIndexingRequest(WrappedObject wrapper, IndexingRequest request) {
        Parcel data = obtainData();
        // The wrapper is written before the request, and the service side must read them in that
        // same order.
        ParcelHelper.writeInterface(data, wrapper);
        ParcelHelper.writeParcelable(data, request);
        Parcel reply = transactForReply(8, data);
        IndexingStatus status = (IndexingStatus) ParcelHelper.readParcelable(reply, IndexingStatus.CREATOR);
        reply.recycle();
        return status;
    }
}
