/*
 * Parcelable wrapper around one PendingIntent. It writes the intent as field 1 between
 * ParcelWriter's begin and finish calls and passes the caller's flags on to that write.
 */
package app.parcel;

import app.safeparcel.ParcelWriter;
import app.creator.ParcelCreatorFactory;
import app.parcelable.ParcelBase;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentParcel extends ParcelBase {
    public static final Parcelable.Creator<PendingIntentParcel> CREATOR = new ParcelCreatorFactory(13);
    public final PendingIntent intent;

    public PendingIntentParcel(PendingIntent pendingIntent) {
        this.intent = pendingIntent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.intent, flags);
        ParcelWriter.finishObject(parcel, start);
    }
}
