/*
 * Server side of a Binder interface: the constructor registers the object as the local
 * implementation for the descriptor, and every incoming transaction is routed to dispatchRequest,
 * which subclasses override to handle their own codes.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceStub extends Binder implements IInterface {
    protected RemoteInterfaceStub(String str) {
        attachInterface(this, str);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above 16777215 are first offered to Binder's built-in handling and reach
        // dispatchRequest only if it declines them; lower codes must carry a matching interface
        // token, or enforceInterface throws before dispatch.
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchRequest(i, parcel, parcel2, i2);
    }

    /**
     * The base version throws, so any subclass that receives transactions has to override this.
     */
    protected boolean dispatchRequest(int i, Parcel parcel, Parcel parcel2, int i2) {
        throw null;
    }
}
