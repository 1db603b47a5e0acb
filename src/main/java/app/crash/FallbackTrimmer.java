/*
 * Cuts an over-long stack trace down to size frames by keeping both ends.
 */
package app.crash;

import app.trace.TrimmingStrategy;

/**
 * The last resort for a trace still too long: keeps the first and the last frames, size frames
 * in all (the first half rounded down), and drops the middle.
 */
public final class FallbackTrimmer implements TrimmingStrategy {
    public final int size;

    public FallbackTrimmer(int size) {
        this.size = size;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] elements) {
        if (elements.length <= size) {
            return elements;
        }
        // Example: with size 5 and 8 frames, head is 2 and tail is 3, so frames 0-1 and 5-7 are
        // kept. A trace that already fits is returned as the same array.
        int head = size / 2;
        int tail = size - head;
        StackTraceElement[] trimmed = new StackTraceElement[size];
        System.arraycopy(elements, 0, trimmed, 0, head);
        System.arraycopy(elements, elements.length - tail, trimmed, head, tail);
        return trimmed;
    }
}
