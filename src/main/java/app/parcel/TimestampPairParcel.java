/*
 * Parcelable record of two ints, two optional Long values and a type int. Fields 1, 2 and 5 are
 * always written. Fields 3 and 4 are written with a declared size of 8, and only when their Long
 * is non-null, so a null value leaves no field in the parcel.
 */
package app.parcel;

import app.safeparcel.ParcelWriter;
import app.creator.ParcelCreatorFactory;
import app.parcelable.ParcelBase;

import android.os.Parcel;
import android.os.Parcelable;

public final class TimestampPairParcel extends ParcelBase {
    public static final Parcelable.Creator<TimestampPairParcel> CREATOR = new ParcelCreatorFactory(15);
    public final int first;
    public final Long startMillis;
    public final Long endMillis;
    public final int second;
    public final int type;

    public TimestampPairParcel(int first, int second, Long startMillis, Long endMillis, int type) {
        this.first = first;
        this.second = second;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.type = type;
        // The zero check applies only when both Longs are given. For example, end 0 with start 5
        // throws, while end 0 with a null start is accepted.
        if (startMillis != null && endMillis != null) {
            if (endMillis.longValue() == 0L) {
                throw new IllegalArgumentException("Given Long is zero");
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.first);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.second);
        Long l = this.startMillis;
        if (l != null) {
            ParcelWriter.writeHeader(parcel, 3, 8);
            parcel.writeLong(l);
        }
        Long l2 = this.endMillis;
        if (l2 != null) {
            ParcelWriter.writeHeader(parcel, 4, 8);
            parcel.writeLong(l2);
        }
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.type);
        ParcelWriter.finishObject(parcel, start);
    }
}
