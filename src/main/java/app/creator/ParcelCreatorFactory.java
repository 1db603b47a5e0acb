/*
 * Decodes one parcel format into four classes. The data is an object header with a size, followed
 * by fields that each carry an id and a size. Field values go into shared locals, then into the
 * constructor that kind picks. After each field the position jumps to that field's end, which
 * skips unread bytes and unknown ids. newArray follows the same kind mapping, and any kind other
 * than 12 to 14 is treated as 15.
 */
package app.creator;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.IndexFlagParcel;
import app.parcel.PendingIntentParcel;
import app.parcel.TimestampPairParcel;
import app.parcel.ToggleParcel;

/**
 * Reads the field-tagged parcels written with app.safeparcel.ParcelWriter; kind selects the
 * class: 12 ToggleParcel, 13 PendingIntentParcel, 14 IndexFlagParcel, 15 TimestampPairParcel.
 * Unknown field ids are skipped.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {
    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        int header = parcel.readInt();
        // Only the low 16 bits must match the header constant, because the high 16 bits carry the
        // size.
        if ((header & 0xFFFF) != 20293) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int size = readSize(parcel, header);
        int end = parcel.dataPosition() + size;
        int first = 0;
        int second = 0;
        int type = 0;
        boolean flag = false;
        Long startMillis = null;
        Long endMillis = null;
        PendingIntent intent = null;
        while (parcel.dataPosition() < end) {
            int fieldHeader = parcel.readInt();
            int id = fieldHeader & 0xFFFF;
            int fieldSize = readSize(parcel, fieldHeader);
            int fieldEnd = parcel.dataPosition() + fieldSize;
            // Kind-specific ids are tested before the generic ids 1 and 2, so for kind 13 field 1
            // is the PendingIntent, not an int.
            if (kind == 13 && id == 1) {
                intent = PendingIntent.CREATOR.createFromParcel(parcel);
            } else if (kind == 15 && id == 3) {
                startMillis = parcel.readLong();
            } else if (kind == 15 && id == 4) {
                endMillis = parcel.readLong();
            } else if (kind == 15 && id == 5) {
                type = parcel.readInt();
            } else if (id == 1) {
                first = parcel.readInt();
            } else if (id == 2) {
                second = parcel.readInt();
            }
            parcel.setDataPosition(fieldEnd);
        }
        // Fails when a field's declared size runs past the object's end.
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
        switch (kind) {
            case 12:
                // Note the order: the toggle takes field 2 first and field 1 as the boolean.
                // Fields that were never sent stay 0, false or null.
                return new ToggleParcel(second, first != 0);
            case 13:
                return new PendingIntentParcel(intent);
            case 14:
                return new IndexFlagParcel(first, second != 0);
            default:
                return new TimestampPairParcel(first, second, startMillis, endMillis, type);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 12:
                return new ToggleParcel[size];
            case 13:
                return new PendingIntentParcel[size];
            case 14:
                return new IndexFlagParcel[size];
            default:
                return new TimestampPairParcel[size];
        }
    }

    private static int readSize(Parcel parcel, int header) {
        // Example: a header whose high half is 0x0008 gives size 8, while a high half of 0xFFFF
        // means the next int holds the size.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }
}
