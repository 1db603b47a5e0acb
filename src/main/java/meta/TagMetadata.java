/*
 * Holds the frames TagDecoder kept, each an id plus its raw body bytes; the list and the arrays
 * are stored as given.
 */
package meta;

import java.util.List;

/**
 * The frames kept from one ID3 tag, in tag order.
 */
public final class TagMetadata {
    public final List<Frame> frames;

    public TagMetadata(List<Frame> frames) {
        this.frames = frames;
    }

    /** One frame: its id and its undecoded body. */
    public static final class Frame {
        public final String id;
        public final byte[] data;

        public Frame(String id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }
}
