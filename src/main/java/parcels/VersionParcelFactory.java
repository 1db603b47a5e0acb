/*
 * A Parcelable creator that rebuilds a Version from a Parcel and makes Version arrays for the
 * platform's unparceling.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import app.version.Version;

/**
 * Parcel creator for the plain parcelables; kind 28 reads a {@link Version}.
 */
public final class VersionParcelFactory implements Parcelable.Creator<Version> {
    public final int kind;

    public VersionParcelFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Version createFromParcel(Parcel parcel) {
        return new Version(parcel);
    }

    @Override
    public Version[] newArray(int size) {
        return new Version[size];
    }
}
