/*
 * Per-call media switches: audio is sent by default, and video is neither sent nor received.
 */
package media;

/**
 * Which media a call sends and receives.
 */
public final class MediaFlags {
    public boolean sendAudio = true;
    public boolean sendVideo;
    public boolean receiveVideo;
}
