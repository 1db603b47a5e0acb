/*
 * Walks the frames of an ID3v2 tag held in a byte array. Each 10-byte frame header gives a
 * four-character id and a body size, and the body is copied out when the predicate accepts the id.
 * The walk then jumps past the body to the next header.
 */
package id3;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meta.TagMetadata;

/**
 * Splits an ID3v2.3/v2.4 tag into its frames and keeps those the predicate accepts, with their
 * bodies undecoded. Other versions and padding end the frame list.
 */
public final class TagDecoder {
    private final FramePredicate predicate;

    public TagDecoder(FramePredicate predicate) {
        this.predicate = predicate;
    }

    /** Decodes the tag in the first size bytes of data (10-byte header included). */
    public TagMetadata decode(int size, byte[] data) {
        // Byte 3 of the tag header is the major version; the header's own size field is never
        // read, so the tag's extent comes only from size.
        int majorVersion = data[3] & 0xFF;
        List<TagMetadata.Frame> frames = new ArrayList<>();
        int position = 10;
        // Stops at a zero byte, which marks padding and cannot start a frame id, and when fewer
        // than 10 bytes remain for a frame header.
        while ((majorVersion == 3 || majorVersion == 4) && position + 10 <= size && data[position] != 0) {
            String id = new String(data, position, 4, StandardCharsets.ISO_8859_1);
            int frameSize = 0;
            for (int i = 0; i < 4; i++) {
                int b = data[position + 4 + i] & 0xFF;
                // v2.4 frame sizes are synchsafe, v2.3 ones plain.
                frameSize = majorVersion == 4 ? frameSize << 7 | (b & 0x7F) : frameSize << 8 | b;
            }
            int start = position + 10;
            // A frame that reaches past size ends the walk instead of reading beyond the tag.
            // frameSize < 0 catches a v2.3 size with its top bit set: bytes 80 00 00 00 shift up
            // to 0x80000000, which is negative.
            if (frameSize < 0 || start + frameSize > size) {
                break;
            }
            // A null predicate keeps every frame.
            if (predicate == null || predicate.evaluate(majorVersion, id)) {
                frames.add(new TagMetadata.Frame(id, Arrays.copyOfRange(data, start, start + frameSize)));
            }
            position = start + frameSize;
        }
        return new TagMetadata(frames);
    }
}
