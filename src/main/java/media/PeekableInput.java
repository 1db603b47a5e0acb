/*
 * Lets a parser look ahead in a fixed byte array. The peek methods copy or skip bytes starting at
 * peekPosition and then advance it. Both share one availability check, which ends in success, a
 * clean end of input, or EOFException.
 */
package media;

import java.io.EOFException;

/**
 * Input over a byte array that can be read ahead (peeked) without being consumed; peekPosition is
 * how far ahead the peek stands.
 */
public final class PeekableInput {
    private final byte[] source;
    /**
     * Starts at 0 and only moves forward through the peek methods; since it is public, a caller
     * rewinds by assigning it.
     */
    public int peekPosition;

    public PeekableInput(byte[] source) {
        this.source = source;
    }

    /**
     * Copies the next length bytes after the peek position into target at offset and advances the
     * peek. Returns false when allowEndOfInput is set and the input ends before the first byte;
     * otherwise running out of input throws EOFException.
     */
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException {
        if (!checkAvailable(length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(source, peekPosition, target, offset, length);
        peekPosition += length;
        return true;
    }

    /** Advances the peek position by length bytes, as peekFully does without copying. */
    public boolean advancePeek(int length, boolean allowEndOfInput) throws EOFException {
        if (!checkAvailable(length, allowEndOfInput)) {
            return false;
        }
        peekPosition += length;
        return true;
    }

    private boolean checkAvailable(int length, boolean allowEndOfInput) throws EOFException {
        if (peekPosition + length <= source.length) {
            return true;
        }
        // Input counts as cleanly ended only when the peek stands exactly at the end. With 10
        // bytes and peekPosition 10, a 4-byte peek returns false; at 8, the same peek throws
        // because it would stop partway through the bytes.
        if (allowEndOfInput && peekPosition == source.length) {
            return false;
        }
        throw new EOFException();
    }
}
