/*
 * Immutable event for a SIP INFO passed on to the app: the call, the INFO's type and body as text,
 * and its headers, all stored as given.
 */
package app.events;

import app.api.ICall;
import java.util.Map;

/**
 * A SIP INFO of a type the SDK does not handle itself.
 */
public final class SipInfoReceivedEvent extends ClientEvent {
    public final ICall call;
    public final String type;
    public final String body;
    public final Map headers;

    public SipInfoReceivedEvent(ICall call, String type, String body, Map headers) {
        this.call = call;
        this.type = type;
        this.body = body;
        this.headers = headers;
    }
}
