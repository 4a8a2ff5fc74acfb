/*
 * Rebuilds a Thing from a parcel by reading tagged fields up to the object's end and handing them
 * to the Thing constructor.
 */
package app.indexing2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.appindexing.internal.Thing;
import com.google.firebase.appindexing.internal.ThingMetadata;

public final class ThingCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults: 0 for the int and null for the rest.
        int i = 0;
        ThingMetadata metadata = null;
        Bundle bundle = null;
        String str = null;
        String str2 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Field 1 holds a Bundle, field 2 the metadata, fields 3 and 4 strings, and field 1000
            // the int; any other ID is skipped.
            if (fieldId == 1) {
                bundle = SafeParcelReader.createBundle(parcel, header);
            } else if (fieldId == 2) {
                metadata = SafeParcelReader.createParcelable(parcel, header, ThingMetadata.CREATOR);
            } else if (fieldId == 3) {
                str = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 4) {
                switch (fieldId) {
                    case 1000:
                        i = SafeParcelReader.readInt(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            } else {
                str2 = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order differs from the field order: the field-1000 int comes first, then
        // the bundle, the metadata, and the strings from fields 3 and 4.
        return new Thing(i, bundle, metadata, str, str2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Thing[i];
    }
}
