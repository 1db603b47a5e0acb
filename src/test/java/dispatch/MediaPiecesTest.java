/*
 * Exercises DispatchHandler on media and flag input. readId3Tag decodes frames from the first ID3
 * tag at the start of a PeekableInput and leaves its peek position after every tag in a row, or at
 * 0 when no full tag header is there. onToggle writes flags into the DataHolder the handler
 * targets.
 */
package dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import holder.DataHolder;
import media.PeekableInput;
import meta.TagMetadata;

@RunWith(RobolectricTestRunner.class)
public class MediaPiecesTest {

    /** An ID3v2.4 tag: header with the synchsafe frames size, then the frames. */
    private static void tag(ByteArrayOutputStream out, byte[] frames) {
        // Each size byte holds 7 bits, most significant first, so a 200-byte body is written as 0,
        // 0, 1, 72.
        int n = frames.length;
        out.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0, (byte) (n >> 21 & 0x7F), (byte) (n >> 14 & 0x7F), (byte) (n >> 7 & 0x7F), (byte) (n & 0x7F)});
        out.writeBytes(frames);
    }

    @Test
    public void readId3TagDecodesTheFirstTagAndPeeksPastAll() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A TIT2 frame: 4-byte id, synchsafe size 3, two flag bytes, then "abc", so this tag is 10
        // + 13 = 23 bytes; the empty second tag is 10 + 200 = 210.
        tag(out, new byte[] {'T', 'I', 'T', '2', 0, 0, 0, 3, 0, 0, 'a', 'b', 'c'});
        tag(out, new byte[200]);
        out.writeBytes(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
        PeekableInput input = new PeekableInput(out.toByteArray());

        TagMetadata metadata = new DispatchHandler(7).readId3Tag(input, (version, id) -> true);
        assertEquals(1, metadata.frames.size());
        assertEquals("TIT2", metadata.frames.get(0).id);
        assertArrayEquals(new byte[] {'a', 'b', 'c'}, metadata.frames.get(0).data);
        // Only the first tag's frames are decoded, yet the peek skips both tags to 233 and stops
        // before the 11 trailing bytes.
        assertEquals(23 + 210, input.peekPosition);
    }

    @Test
    public void readId3TagWithoutTagLeavesPeekAtStart() throws Exception {
        PeekableInput plain = new PeekableInput(new byte[] {'f', 'L', 'a', 'C', 0, 0, 0, 34, 0, 0, 0, 0});
        assertNull(new DispatchHandler(7).readId3Tag(plain, (version, id) -> true));
        assertEquals(0, plain.peekPosition);
        // Three bytes are too few for the 10-byte header, so null comes back with the peek still
        // at 0.
        PeekableInput shortInput = new PeekableInput(new byte[] {'I', 'D', '3'});
        assertNull(new DispatchHandler(7).readId3Tag(shortInput, (version, id) -> true));
        assertEquals(0, shortInput.peekPosition);
    }

    @Test
    public void onToggleSetsOnlyEnabledFlags() {
        DispatchHandler handler = new DispatchHandler(3);
        handler.onToggle(2, true);
        handler.onToggle(1, false);
        DataHolder holder = (DataHolder) handler.getTarget();
        assertTrue(holder.flags.get(2));
        assertFalse(holder.flags.get(1));
    }
}
