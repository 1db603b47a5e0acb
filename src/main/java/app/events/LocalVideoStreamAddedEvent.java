/*
 * Immutable event pairing the call with the local stream that started; the stream is typed by the
 * IVideoStream interface, unlike in the remote stream events.
 */
package app.events;

import app.api.ICall;
import app.api.IVideoStream;

/**
 * A local video stream started.
 */
public final class LocalVideoStreamAddedEvent extends ClientEvent {
    public final ICall call;
    public final IVideoStream videoStream;

    public LocalVideoStreamAddedEvent(ICall call, IVideoStream videoStream) {
        this.call = call;
        this.videoStream = videoStream;
    }
}
