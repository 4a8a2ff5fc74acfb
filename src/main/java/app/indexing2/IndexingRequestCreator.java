/*
 * Rebuilds an IndexingRequest from a parcel by reading tagged fields up to the object's end
 * position and passing them to the request constructor.
 */
package app.indexing2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.appindexing.internal.Thing;

import ipc.RequestPayload;

public final class IndexingRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the position just past this object, which bounds the
        // loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Thing[] thingArr = null;
        String[] strArr = null;
        String[] strArr2 = null;
        RequestPayload payload = null;
        String str = null;
        String str2 = null;
        // Fields absent from the parcel keep these defaults, so a missing type becomes 0 and every
        // reference stays null.
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Fields may arrive in any order, and a repeated ID overwrites the earlier value.
            // Unknown IDs, including 4, are skipped.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    thingArr = SafeParcelReader.createTypedArray(parcel, header, Thing.CREATOR);
                    break;
                case 3:
                    strArr = SafeParcelReader.createStringArray(parcel, header);
                    break;
                case 5:
                    strArr2 = SafeParcelReader.createStringArray(parcel, header);
                    break;
                case 6:
                    payload = SafeParcelReader.createParcelable(parcel, header, RequestPayload.CREATOR);
                    break;
                case 7:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails unless reading stopped exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor then clamps the type; for example, a parcel carrying type 5 yields a
        // request of type 0.
        return new IndexingRequest(i, thingArr, strArr, strArr2, payload, str, str2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new IndexingRequest[i];
    }
}
