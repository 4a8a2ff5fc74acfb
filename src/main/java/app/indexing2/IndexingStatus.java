/*
 * Parcelable wrapper around a single status code, which the proxy reads back as its reply. Three
 * shared instances cover codes 1 to 3.
 */
package app.indexing2;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.SafeParcelableBase;

public final class IndexingStatus extends SafeParcelableBase {
    public static final IndexingStatus STATUS_ONE = new IndexingStatus(1);
    public static final IndexingStatus STATUS_TWO = new IndexingStatus(2);
    public static final IndexingStatus STATUS_THREE = new IndexingStatus(3);
    public static final Parcelable.Creator<IndexingStatus> CREATOR = new IndexingStatusCreator();
    public final int statusCode;

    /**
     * Accepts any int, with no range check.
     */
    public IndexingStatus(int i) {
        this.statusCode = i;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The code travels as field 1, the only field IndexingStatusCreator reads.
        int header = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.statusCode);
        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
