/*
 * Holds one conference party: its identity, its place, its media ids and an event queue of its own
 * on the given executor. setCallerInfo fills the names from an incoming call, and setListener
 * attaches the receiver of queued events. release(true) reads the call's stream map through
 * registry, so registry must be set before such a release.
 */
package app.call;

import app.bridge2.CallHandler;
import app.events.EndpointRemovedEvent;
import app.events.RemoteVideoStreamRemovedEvent;
import app.queue.EventQueueHolder;
import com.melbevex.sdk.internal.Logger;

import conference.ConferenceRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * A party of the call. Its events go through its own publisher to the CallHandler set as
 * listener. state 0: not yet confirmed by the gateway.
 */
public final class ConferenceEndpoint {
    public final String id;
    public String displayName;
    public String userName;
    public String sipUri;
    public final int place;
    public int state;
    public boolean started;
    public ConferenceRegistry registry;
    public final EventQueueHolder publisher;
    public final ArrayList audioMids = new ArrayList();
    public final ArrayList videoMids = new ArrayList();
    public final ArrayList sharingMids = new ArrayList();

    public ConferenceEndpoint(String id, String displayName, String userName, int place, ExecutorService executor) {
        this.id = id;
        this.displayName = displayName;
        this.userName = userName;
        this.place = place;
        // The queue is built here and never replaced; events enqueued before any listener is set
        // stay in it.
        this.publisher = new EventQueueHolder(10, executor);
    }

    public final String logPrefix() {
        return "Endpoint[" + this.id + "]: ";
    }

    /** Events queued before a listener is set wait for it. */
    public final void setListener(CallHandler handler) {
        // Held weakly, so the endpoint does not keep the handler alive; passing null clears the
        // target.
        this.publisher.target = new WeakReference(handler);
        // A dispatch is scheduled only when a real handler arrives and events are already waiting;
        // otherwise nothing is scheduled here.
        if (handler != null && !this.publisher.events.isEmpty()) {
            this.publisher.executor.execute(new app.dispatch2.DispatchTask(10, this.publisher));
        }
    }

    /** The caller's name and SIP URI from an incoming call. */
    public final void setCallerInfo(String displayName, String sipUri) {
        this.displayName = displayName;
        this.sipUri = sipUri;
        // Example: "sip:100@gw" has '@' at 7, so userName becomes "100". "sip:@gw" has '@' at 4
        // and is skipped, as is a URI without "sip:", so userName keeps its previous value.
        if (sipUri != null && sipUri.startsWith("sip:") && sipUri.indexOf('@') > 4) {
            this.userName = sipUri.substring(4, sipUri.indexOf('@'));
        }
    }

    /**
     * Leaves the call; notify takes its remote video streams out of the call and posts their
     * removal, then its own.
     */
    public final void release(boolean notify) {
        Logger.debug(logPrefix() + "release");
        if (notify) {
            HashMap<VideoStream, ConferenceEndpoint> streams = this.registry.call.remoteVideoStreams;
            // Iterates a copy of the keys because entries are removed from the map inside the
            // loop.
            for (VideoStream stream : new ArrayList<>(streams.keySet())) {
                if (streams.get(stream) == this) {
                    streams.remove(stream);
                    this.publisher.enqueue(new RemoteVideoStreamRemovedEvent(this, stream));
                }
            }
            // Posted after every stream removal, so listeners see the streams go before the
            // endpoint; without notify only the log line runs.
            this.publisher.enqueue(new EndpointRemovedEvent(this));
        }
    }

    public final String toString() {
        return "ConferenceEndpoint: id: " + this.id + ", userName: " + this.userName + ", displayName: " + this.displayName;
    }
}
