/*
 * Rebuilds a ThingMetadata from a parcel, reading five tagged fields up to the object's end and
 * skipping any others.
 */
package app.indexing2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.appindexing.internal.ThingMetadata;

public final class ThingMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns where this object's data ends.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        Bundle bundle = null;
        Bundle bundle2 = null;
        // Absent fields keep these defaults: false, 0 and null.
        int i = 0;
        boolean z = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // The nested negated tests act as a switch: 1 is a boolean, 2 an int, 3 a string, 4
            // and 5 Bundles, and anything else is skipped. A repeated ID keeps its last value.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            if (fieldId != 5) {
                                SafeParcelReader.skipUnknownField(parcel, header);
                            } else {
                                bundle2 = SafeParcelReader.createBundle(parcel, header);
                            }
                        } else {
                            bundle = SafeParcelReader.createBundle(parcel, header);
                        }
                    } else {
                        str = SafeParcelReader.createString(parcel, header);
                    }
                } else {
                    i = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                z = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // Fails unless the loop stopped exactly at the end position recorded by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow field order 1 to 5.
        return new ThingMetadata(z, i, str, bundle, bundle2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ThingMetadata[i];
    }
}
