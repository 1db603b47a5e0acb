/*
 * beginObject and finishObject must be called as a pair around an object's contents, with the
 * position that beginObject returned passed to finishObject. writeParcelable shows that order.
 */
package app.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the field-tagged parcel layout: each field starts with a header int holding the field id
 * in its low 16 bits and the size in its high 16 bits, or 0xFFFF there and the size in the next
 * int. An object is one such field whose size is filled in when it is finished.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Starts an object with the given id and returns the position its size is written back to. */
    public static int beginObject(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        // Placeholder for the size. It sits at start - 4, which is where finishObject writes the
        // real size back.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes the object's size, counted from start, into the int before start. */
    public static void finishObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // Example: start 108 and end 148 write 40 at 104, then the position moves back to 148 so
        // later writes follow the object.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        // A size of 0xFFFF or more does not fit in the high 16 bits, so the long form with a
        // separate size int is used. For example, id 3 with size 8 gives the single int
        // 0x00080003.
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    /** A null value writes nothing, so the field is absent. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginObject(parcel, id);
        value.writeToParcel(parcel, flags);
        finishObject(parcel, start);
    }
}
