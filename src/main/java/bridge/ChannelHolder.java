/*
 * Mutable holder; value is typed as Object, so readers check or cast it to one of the two channel
 * ends.
 */
package bridge;

/** Holds a channel end: an event sink (app.channel.EventSink) or a method channel (MethodInvoker). */
public final class ChannelHolder {
    public Object value;

    public ChannelHolder(Object value) {
        this.value = value;
    }
}
