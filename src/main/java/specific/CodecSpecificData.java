/*
 * Base class for codec configuration bytes; subclasses build the array and pass it up, and the
 * reference is kept as given.
 */
package specific;

/**
 * Codec specific data handed to a codec with its format (the "csd-0" buffer).
 */
public abstract class CodecSpecificData {
    public final byte[] data;

    protected CodecSpecificData(byte[] data) {
        this.data = data;
    }
}
