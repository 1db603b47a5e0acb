/*
 * Parcelable holding a boolean and an int code. The constructor takes the code first, but
 * writeToParcel writes the boolean as field 1, as 1 or 0, and the code as field 2, each with a
 * declared size of 4.
 */
package app.parcel;

import app.safeparcel.ParcelWriter;
import app.creator.ParcelCreatorFactory;
import app.parcelable.ParcelBase;

import android.os.Parcel;
import android.os.Parcelable;

public final class ToggleParcel extends ParcelBase {
    public static final Parcelable.Creator<ToggleParcel> CREATOR = new ParcelCreatorFactory(12);
    public final boolean enabled;
    public final int code;

    public ToggleParcel(int code, boolean enabled) {
        this.enabled = enabled;
        this.code = code;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.finishObject(parcel, start);
    }
}
