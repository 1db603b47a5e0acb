/*
 * Immutable event pairing a call with the text of a message received on it, stored unchanged.
 */
package app.events;

import app.api.ICall;

/**
 * An in-call message.
 */
public final class MessageReceivedEvent extends ClientEvent {
    public final ICall call;
    public final String message;

    public MessageReceivedEvent(ICall call, String message) {
        this.call = call;
        this.message = message;
    }
}
