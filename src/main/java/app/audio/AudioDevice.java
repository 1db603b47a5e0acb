/*
 * The constants are in alphabetical order; NONE also stands for no selection, both for the
 * selected device and for the user-selected device.
 */
package app.audio;

/**
 * An audio route of a call. The order is fixed: AudioDeviceComparator ranks by ordinal and
 * EventStreamHandler.toCode encodes by ordinal.
 */
public enum AudioDevice {
    BLUETOOTH,
    EARPIECE,
    NONE,
    SPEAKER,
    WIRED_HEADSET
}
