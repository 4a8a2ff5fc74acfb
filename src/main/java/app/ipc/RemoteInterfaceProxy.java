/*
 * Client side of a Binder interface, meant for subclasses. A caller gets a request parcel from
 * newRequestParcel, which is already stamped with the interface descriptor, writes its arguments,
 * then sends it with transactOneWay or transactWithReply. Both send methods recycle the request
 * parcel in their finally blocks, so the parcel must not be touched once it has been sent.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteInterfaceProxy(IBinder binder, String str) {
        this.binder = binder;
        this.descriptor = str;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    protected final void transactOneWay(int i, Parcel parcel) {
        try {
            // A null reply parcel is passed, so no result or remote exception is read back from
            // this call.
            this.binder.transact(i, parcel, null, 1);
        } catch (RemoteException e) {
            // Rethrown as is, without declaring it.
            throw RemoteInterfaceProxy.<RuntimeException>sneakyThrow(e);
        } finally {
            parcel.recycle();
        }
    }

    protected final void transactWithReply(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(i, parcel, obtain, 0);
            // Rethrows any exception the remote side wrote into the reply; nothing else is read
            // from the reply, and it is recycled right away.
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked exception leaves here without being
     * declared; the RuntimeException return type only lets callers write throw in front of the
     * call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
