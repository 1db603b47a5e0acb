/*
 * Gives subclasses a describeContents that always returns 0.
 */
package app.parcelable;

import android.os.Parcelable;

/**
 * Base of the field-tagged parcelables: they describe no special contents.
 */
public abstract class ParcelBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
