/*
 * Reads an IndexingStatus back from a parcel, keeping only field 1.
 */
package app.indexing2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IndexingStatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays 0 if field 1 is absent; if the field appears twice, the last value wins.
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Any other field ID is skipped, so extra fields do not break reading.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                i = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Fails unless the loop ended exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IndexingStatus(i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new IndexingStatus[i];
    }
}
