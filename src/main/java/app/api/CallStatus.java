/*
 * Quality-issue kinds; the declaration order sets the ordinals, so reordering the constants
 * changes the codes.
 */
package app.api;

/**
 * The quality issues a call watches. CallStateMapTask turns the ordinals into wire codes.
 */
public enum CallStatus {
    CODEC_MISMATCH,
    LOCAL_VIDEO_DEGRADATION,
    PACKET_LOSS,
    ICE_DISCONNECTED,
    NO_AUDIO_SIGNAL,
    HIGH_MEDIA_LATENCY,
    NO_AUDIO_RECEIVE,
    NO_VIDEO_RECEIVE
}
