package app.bridge2;

import android.os.Handler;
import app.audio.AudioDevice;
import app.channel.EventSink;
import app.channel.StreamHandler;

/** Stream handler that keeps the current event sink. */
public final class EventStreamHandler implements StreamHandler {

    public EventSink eventSink;
    public Handler handler;

    @Override
    public final void onListen(Object args, EventSink events) {
        // Replaced on each listen and cleared on cancel. Code that posts events must expect null
        // after cancel.
        eventSink = events;
    }

    @Override
    public final void onCancel(Object args) {
        eventSink = null;
    }

    /** Encode an AudioDevice, by its ordinal, to the wire Int. */
    public static int toCode(AudioDevice device) {
        return switch (device.ordinal()) {
            case 0 -> 0;
            case 1 -> 1;
            case 3 -> 2;
            case 4 -> 3;
            default -> 4;
        };
    }
}
