/*
 * Parcelable value pairing an int index with a boolean flag. writeToParcel writes them as fields 1
 * and 2 between ParcelWriter's begin and finish calls, each with a declared size of 4, and the
 * boolean goes out as 1 or 0.
 */
package app.parcel;

import app.safeparcel.ParcelWriter;
import app.creator.ParcelCreatorFactory;
import app.parcelable.ParcelBase;

import android.os.Parcel;
import android.os.Parcelable;

public final class IndexFlagParcel extends ParcelBase {
    public static final Parcelable.Creator<IndexFlagParcel> CREATOR = new ParcelCreatorFactory(14);
    public final int index;
    public final boolean flag;

    public IndexFlagParcel(int index, boolean flag) {
        this.index = index;
        this.flag = flag;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.index);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.flag ? 1 : 0);
        ParcelWriter.finishObject(parcel, start);
    }
}
