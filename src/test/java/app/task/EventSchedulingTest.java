/*
 * Drives SwitchTask with kind 3, which hands a TransportEvent and its Payload to an
 * EventScheduler. The scheduler finds the event's backend in a BackendRegistry, encodes the
 * payload and queues the send on the main looper. Each call builds a fresh scheduler around the
 * one shared RecordingBackend. The Completer appends one entry per completion, with null meaning
 * success. Assertions made before and after ShadowLooper.idleMainLooper separate what happens at
 * once from what is queued for later.
 */
package app.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import app.completion.Completer;
import app.queue.Queue;
import app.scheduling.EventScheduler;
import app.transport.Payload;
import app.transport.TransportEvent;
import app.transport.backend.BackendRegistry;
import app.transport.backend.TransportBackend;
import app.transport.encoding.Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SwitchTask kind 3: scheduling a telemetry event for delivery through its backend. */
@RunWith(RobolectricTestRunner.class)
public class EventSchedulingTest {
    /** A backend that encodes by prefixing a byte and records what it is sent. */
    static final class RecordingBackend implements TransportBackend, Encoder {
        final List<TransportEvent> events = new ArrayList<>();
        final List<Payload> payloads = new ArrayList<>();

        @Override
        public Payload encode(Payload payload) {
            // Throwing on null bytes is how the second test produces an encoding failure.
            if (payload.bytes == null) {
                throw new IllegalStateException("nothing to encode");
            }
            // The output is one byte longer so the marker can go first; for example, {1, 2}
            // becomes {9, 1, 2}, the array the first test expects.
            byte[] out = new byte[payload.bytes.length + 1];
            out[0] = 9;
            System.arraycopy(payload.bytes, 0, out, 1, payload.bytes.length);
            return new Payload(out);
        }

        @Override
        public void send(TransportEvent event, Payload payload) {
            events.add(event);
            payloads.add(payload);
        }
    }

    private final RecordingBackend backend = new RecordingBackend();
    private final List<Exception> completions = new ArrayList<>();
    /**
     * Because each completion appends its exception, the list's size counts completions and its
     * order follows the order of the schedule calls.
     */
    private final Completer completer = completions::add;

    private void schedule(byte[] bytes, TransportEvent event) {
        Map<String, TransportBackend> backends = new HashMap<>();
        // The key must match the name given to TransportEvent; any other name, such as "other",
        // counts as unregistered.
        backends.put("cct", backend);
        EventScheduler scheduler = new EventScheduler(new BackendRegistry(backends),
                new Queue(new Handler(Looper.getMainLooper())::post));
        new SwitchTask(scheduler, event, completer, new Payload(bytes), 3).run();
    }

    @Test
    public void scheduledEventIsEncodedAndDeliveredToItsBackend() {
        TransportEvent event = new TransportEvent("cct");
        schedule(new byte[] {1, 2}, event);

        // Completed with success as soon as the delivery is queued; the delivery runs later.
        assertEquals(1, completions.size());
        assertNull(completions.get(0));
        // Nothing has reached the backend yet, because the send is still waiting on the main
        // looper.
        assertTrue(backend.events.isEmpty());

        ShadowLooper.idleMainLooper();
        assertEquals(1, backend.events.size());
        assertSame(event, backend.events.get(0));
        assertArrayEquals(new byte[] {9, 1, 2}, backend.payloads.get(0).bytes);
    }

    @Test
    public void unregisteredBackendOrEncodingFailureCompletesWithTheErrorAndDeliversNothing() {
        // An unregistered backend fails synchronously, so the error is already recorded without
        // idling the looper.
        schedule(new byte[] {1}, new TransportEvent("other"));
        assertTrue(completions.get(0) instanceof IllegalArgumentException);
        assertEquals("Transport backend 'other' is not registered", completions.get(0).getMessage());

        // Null bytes make RecordingBackend.encode throw, and that exception becomes the second
        // completion.
        schedule(null, new TransportEvent("cct"));
        assertTrue(completions.get(1) instanceof IllegalStateException);

        // Idling shows that neither failure queued a delivery or a later second completion.
        ShadowLooper.idleMainLooper();
        assertEquals(2, completions.size());
        assertTrue(backend.events.isEmpty());
    }
}
