/*
 * Holds an immutable major.minor.patch triple that can be ordered, hashed, printed and sent
 * through a Parcel. compareTo ranks by major, then minor, then patch, and returns zero exactly
 * when equals is true. The Parcel constructor reads the three ints in the same order writeToParcel
 * writes them, and that order must stay in step.
 */
package app.version;

import parcels.VersionParcelFactory;

import android.os.Parcel;
import android.os.Parcelable;

public final class Version implements Comparable, Parcelable {
    public static final Parcelable.Creator<Version> CREATOR = new VersionParcelFactory(28);
    public final int major;
    public final int minor;
    public final int patch;

    /**
     * The first nonzero difference decides the result: 1.2.3 against 1.4.0 returns 2 - 4 = -2.
     * Passing anything other than a Version throws ClassCastException.
     */
    public final int compareTo(Object obj) {
        Version version = (Version) obj;
        int i = this.major - version.major;
        if (i == 0) {
            i = this.minor - version.minor;
            return i == 0 ? this.patch - version.patch : i;
        } else {
            return i;
        }
    }

    public final int describeContents() {
        return 0;
    }

    public final int hashCode() {
        // For 1.2.3 this gives (2 + 31) * 31 + 3 = 1026, and equal versions always hash alike.
        return (this.minor + (this.major * 31)) * 31 + this.patch;
    }

    public final String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.major);
        parcel.writeInt(this.minor);
        parcel.writeInt(this.patch);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Version version = (Version) obj;
        if (this.major == version.major && this.minor == version.minor && this.patch == version.patch) {
            return true;
        }
        return false;
    }

    public Version(Parcel parcel) {
        this.major = parcel.readInt();
        this.minor = parcel.readInt();
        this.patch = parcel.readInt();
    }

    /**
     * The default 1.-1.-1 pattern prints as "-1.-1.-1" and compares below any version with a
     * non-negative major.
     */
    public Version() {
        this.major = -1;
        this.minor = -1;
        this.patch = -1;
    }
}
