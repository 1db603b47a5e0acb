/*
 * Checks that each parcelable type survives being written to an Android Parcel and read back, and
 * that nullable fields written as null come back null. Every case goes through roundTrip. It
 * serializes the value, rewinds the parcel, and rebuilds the value with the type's CREATOR. It
 * then asserts that the reader used exactly the bytes the writer produced before it recycles the
 * parcel.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Recording where writing stopped lets the later check catch a reader that reads fewer or
        // more fields than were written, which comparing the fields alone would miss.
        int end = parcel.dataPosition();
        // Without rewinding, createFromParcel would start reading at the end of the written data.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        assertEquals(end, parcel.dataPosition());
        parcel.recycle();
        return back;
    }

    @Test
    public void fieldTaggedParcelsRoundTrip() {
        ToggleParcel toggle = roundTrip(new ToggleParcel(7, true), ToggleParcel.CREATOR);
        assertEquals(7, toggle.code);
        assertEquals(true, toggle.enabled);

        IndexFlagParcel indexFlag = roundTrip(new IndexFlagParcel(3, true), IndexFlagParcel.CREATOR);
        assertEquals(3, indexFlag.index);
        assertEquals(true, indexFlag.flag);

        TimestampPairParcel pair = roundTrip(new TimestampPairParcel(1, 2, 100L, 200L, 5), TimestampPairParcel.CREATOR);
        assertEquals(1, pair.first);
        assertEquals(2, pair.second);
        assertEquals(Long.valueOf(100L), pair.startMillis);
        assertEquals(Long.valueOf(200L), pair.endMillis);
        assertEquals(5, pair.type);

        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 1,
                new Intent("x.ACTION"), PendingIntent.FLAG_IMMUTABLE);
        // The PendingIntent is checked with equals, not identity, so an equivalent instance read
        // back from the parcel passes.
        assertEquals(intent, roundTrip(new PendingIntentParcel(intent), PendingIntentParcel.CREATOR).intent);
    }

    @Test
    public void absentOptionalFieldsReadAsNull() {
        TimestampPairParcel pair = roundTrip(new TimestampPairParcel(1, 2, null, null, 9), TimestampPairParcel.CREATOR);
        assertNull(pair.startMillis);
        assertNull(pair.endMillis);
        assertEquals(9, pair.type);
        // A null PendingIntent must also round-trip, as null.
        assertNull(roundTrip(new PendingIntentParcel(null), PendingIntentParcel.CREATOR).intent);
    }
}
