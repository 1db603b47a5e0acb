/*
 * Same fields and types as LocalVideoStreamAddedEvent, for a local stream that stopped, both
 * references fixed at construction.
 */
package app.events;

import app.api.ICall;
import app.api.IVideoStream;

/**
 * A local video stream stopped.
 */
public final class LocalVideoStreamRemovedEvent extends ClientEvent {
    public final ICall call;
    public final IVideoStream videoStream;

    public LocalVideoStreamRemovedEvent(ICall call, IVideoStream videoStream) {
        this.call = call;
        this.videoStream = videoStream;
    }
}
