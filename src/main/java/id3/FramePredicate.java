/*
 * The filter TagDecoder applies to each frame; returning true keeps the frame.
 */
package id3;

/**
 * Chooses which frames of an ID3 tag are kept, by the tag's major version and the frame id.
 */
public interface FramePredicate {
    boolean evaluate(int majorVersion, String frameId);
}
