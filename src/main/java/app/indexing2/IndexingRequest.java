/*
 * Immutable parcelable request for the indexing service, made of a type code plus optional things,
 * two string arrays, a payload and two strings. The factories build two common shapes, and the
 * constructor clamps the type code. writeToParcel emits each field under a numeric ID that
 * IndexingRequestCreator reads back.
 */
package app.indexing2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.appindexing.internal.Thing;

import ipc.RequestPayload;
import parcel.ParcelWriter;
import parcel.SafeParcelableBase;

public final class IndexingRequest extends SafeParcelableBase {
    public static final Parcelable.Creator<IndexingRequest> CREATOR = new IndexingRequestCreator();
    public final int requestType;
    public final Thing[] things;
    public final String[] stringsField3;
    public final String[] stringsField5;
    public final RequestPayload payload;
    public final String textField7;
    public final String textField8;

    /**
     * Arrays are stored as given, without copying, so changes the caller makes to them later show
     * through; any reference field may be null.
     */
    IndexingRequest(int i, Thing[] thingArr, String[] strArr, String[] strArr2, RequestPayload payload, String str, String str2) {
        // Unsupported request types fall back to 0.
        this.requestType = (i == 0 || i == 1 || i == 2 || i == 3 || i == 4 || i == 6 || i == 7) ? i : 0;
        this.things = thingArr;
        this.stringsField3 = strArr;
        this.stringsField5 = strArr2;
        this.payload = payload;
        this.textField7 = str;
        this.textField8 = str2;
    }

    /**
     * Builds a request of type 4 with every other field null.
     */
    public static IndexingRequest emptyRequest() {
        return new IndexingRequest(4, null, null, null, null, null, null);
    }

    /**
     * Builds a request of type 1 carrying the given things; called with no arguments, varargs
     * passes an empty array rather than null.
     */
    public static IndexingRequest forThings(Thing... thingArr) {
        return new IndexingRequest(1, thingArr, null, null, null, null, null);
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // Field IDs 1, 2, 3, 5, 6, 7 and 8 must match the cases in IndexingRequestCreator, and ID
        // 4 is not written.
        int header = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.requestType);
        ParcelWriter.writeTypedArray(parcel, 2, this.things, i, false);
        ParcelWriter.writeStringArray(parcel, 3, this.stringsField3, false);
        ParcelWriter.writeStringArray(parcel, 5, this.stringsField5, false);
        ParcelWriter.writeParcelable(parcel, 6, this.payload, i, false);
        ParcelWriter.writeString(parcel, 7, this.textField7, false);
        ParcelWriter.writeString(parcel, 8, this.textField8, false);
        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
