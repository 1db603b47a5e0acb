/*
 * Owns a zero-filled buffer of the constructor's size, which callers fill through the public data
 * array. Values are decoded big-endian at a cursor that the reads and skip move forward. Reading
 * past the end throws ArrayIndexOutOfBoundsException.
 */
package parse;

/**
 * Reads big-endian values from a byte array at a moving position.
 */
public final class ByteReader {
    public final byte[] data;
    private int position;

    public ByteReader(int size) {
        this.data = new byte[size];
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skip(int count) {
        position += count;
    }

    /** An unsigned 24-bit big-endian value. */
    public int readInt24() {
        // Example: bytes 01 02 03 give 0x010203, which is 66051.
        int value = (data[position] & 0xFF) << 16 | (data[position + 1] & 0xFF) << 8 | (data[position + 2] & 0xFF);
        position += 3;
        return value;
    }

    /** A synchsafe size: four bytes of which only the low seven bits count. */
    public int readSize() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Each byte adds 7 bits, so four bytes give at most 28 bits: 00 00 02 01 reads as 2 <<
            // 7 | 1 = 257.
            value = value << 7 | (data[position + i] & 0x7F);
        }
        position += 4;
        return value;
    }
}
