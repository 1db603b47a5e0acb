/*
 * Mutable pair of an event sink and its latest value.
 */
package stream;

import app.channel.EventSink;

/**
 * An event stream's sink and the value it streams; refresh sends the value to the sink, if both
 * are there.
 */
public final class SinkHolder {
    public EventSink sink;
    public Object value;

    public void refresh() {
        // Nothing is sent until both fields are set; each later call sends the current value
        // again, so repeated refreshes send duplicates.
        if (sink != null && value != null) {
            sink.success(value);
        }
    }
}
