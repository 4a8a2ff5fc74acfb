/*
 * Turns a raw binder into an AppIndexingService, reusing a local implementation when one exists.
 */
package app.indexing2;

import android.os.IBinder;
import android.os.IInterface;

import ipc.BaseBinderStub;

public abstract class AppIndexingServiceStub extends BaseBinderStub implements AppIndexingService {
    public static AppIndexingService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder from the same process returns its own implementation here, so calls skip
        // parceling; otherwise a proxy wraps the remote binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.firebase.appindexing.internal.IAppIndexingService");
        if (queryLocalInterface instanceof AppIndexingService) {
            return (AppIndexingService) queryLocalInterface;
        }
        return new AppIndexingServiceProxy(iBinder);
    }
}
