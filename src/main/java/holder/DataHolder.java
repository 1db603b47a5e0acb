/*
 * Holds either a sparse set of flag indices or Base64-decoded codec specific data, depending on
 * which constructor built it; the other part stays null.
 */
package holder;

import android.util.Base64;
import android.util.SparseBooleanArray;

import specific.CodecSpecificData;

/**
 * Two uses: with a capacity, a set of flag indices that update adds to; with a string, codec
 * specific data decoded from that Base64 text with the given Base64 flags.
 */
public final class DataHolder extends CodecSpecificData {
    public final SparseBooleanArray flags;

    public DataHolder(int capacity) {
        super(null);
        this.flags = new SparseBooleanArray(capacity);
    }

    public DataHolder(String text, int base64Flags) {
        super(Base64.decode(text, base64Flags));
        this.flags = null;
    }

    /** Marks the flag at index as set. */
    public void update(int index) {
        // Only the capacity constructor creates flags, so this needs a holder built that way;
        // marking the same index twice leaves it set once.
        flags.put(index, true);
    }
}
