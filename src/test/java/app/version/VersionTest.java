/*
 * Checks Version's ordering, its dotted string form and its parcel round trip. Each Version is
 * built by reading major, minor and patch back from a Parcel in that order.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    private static Version version(int major, int minor, int patch) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(major);
        parcel.writeInt(minor);
        parcel.writeInt(patch);
        // The constructor reads from the current position, so the parcel must be rewound to where
        // the first int was written.
        parcel.setDataPosition(0);
        Version v = new Version(parcel);
        parcel.recycle();
        return v;
    }

    @Test
    public void ordersByMajorThenMinorThenPatch() {
        assertTrue(version(1, 9, 9).compareTo(version(2, 0, 0)) < 0);
        // Minor decides before patch: 2.1.0 is greater than 2.0.9 even though 0 < 9 in the last
        // place.
        assertTrue(version(2, 1, 0).compareTo(version(2, 0, 9)) > 0);
        assertTrue(version(2, 1, 3).compareTo(version(2, 1, 4)) < 0);
        assertEquals(0, version(2, 1, 3).compareTo(version(2, 1, 3)));
        assertTrue(new Version().compareTo(version(0, 0, 0)) < 0);
        assertEquals("1.2.3", version(1, 2, 3).toString());
    }

    @Test
    public void parcelRoundTripKeepsTheVersion() {
        Version v = version(4, 5, 6);
        Parcel parcel = Parcel.obtain();
        v.writeToParcel(parcel, 0);
        // Rewinding is needed here too, because writeToParcel leaves the position after the last
        // int.
        parcel.setDataPosition(0);
        Version back = Version.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Equal versions must also hash equally after the round trip, which keeps them usable as
        // map keys.
        assertEquals(v, back);
        assertEquals(v.hashCode(), back.hashCode());
    }
}
