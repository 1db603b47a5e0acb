/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a media
 * track with an id, a kind and an enabled flag. It carries no media.
 */
package com.melbevex.webrtc;

public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    public enum MediaType {
        MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO
    }

    public enum State {
        LIVE, ENDED
    }

    private final String id;
    private final String kind;
    private volatile boolean enabled = true;
    private volatile State state = State.LIVE;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    /** "audio" or "video". */
    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    /** Returns false once the track has ended. */
    public boolean setEnabled(boolean enable) {
        if (state == State.ENDED) {
            return false;
        }
        Logging.log(Logging.Severity.LS_VERBOSE, "MediaStreamTrack: ", id + " enabled: " + enable);
        enabled = enable;
        return true;
    }

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }

    MediaType mediaType() {
        return VIDEO_TRACK_KIND.equals(kind) ? MediaType.MEDIA_TYPE_VIDEO : MediaType.MEDIA_TYPE_AUDIO;
    }

    static String kindOf(MediaType type) {
        return type == MediaType.MEDIA_TYPE_VIDEO ? VIDEO_TRACK_KIND : AUDIO_TRACK_KIND;
    }
}
