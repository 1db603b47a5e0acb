/*
 * Checks that each ExecutorFactory constant looks up, through the lookup function it is given, the
 * Executor registered under its own qualifier and wraps it in an ExecutorHolder. A second test
 * pins down the text Event.toString builds from the payload.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.component.QualifiedKey;
import app.event.Event;
import app.executor.ExecutorHolder;
import app.payload.Payload;
import app.qualifier.BackgroundQualifier;
import app.qualifier.BlockingQualifier;
import app.qualifier.LightweightQualifier;
import app.qualifier.UiQualifier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.Test;

public class ExecutorFactoryTest {
    @Test
    public void eachFactoryResolvesTheExecutorOfItsQualifier() {
        // Each key pairs a qualifier class with Executor.class, and the four no-op lambdas are
        // distinct objects, so assertSame shows which one each factory picked.
        Map<QualifiedKey, Executor> registered = new HashMap<>();
        Executor blocking = r -> { };
        Executor lightweight = r -> { };
        Executor ui = r -> { };
        Executor background = r -> { };
        registered.put(new QualifiedKey(BlockingQualifier.class, Executor.class), blocking);
        registered.put(new QualifiedKey(LightweightQualifier.class, Executor.class), lightweight);
        registered.put(new QualifiedKey(UiQualifier.class, Executor.class), ui);
        registered.put(new QualifiedKey(BackgroundQualifier.class, Executor.class), background);

        assertSame(blocking, ((ExecutorHolder) ExecutorFactory.BLOCKING.create(registered::get)).executor);
        assertSame(lightweight, ((ExecutorHolder) ExecutorFactory.LIGHTWEIGHT.create(registered::get)).executor);
        assertSame(ui, ((ExecutorHolder) ExecutorFactory.UI.create(registered::get)).executor);
        assertSame(background, ((ExecutorHolder) ExecutorFactory.BACKGROUND.create(registered::get)).executor);
        // A factory built with an id other than the four named constants, 9 here, falls back to
        // the background executor.
        assertSame(background, ((ExecutorHolder) new ExecutorFactory(9).create(registered::get)).executor);
    }

    @Test
    public void eventNamesItsTypeAndPayload() {
        Payload payload = new Payload() {
            @Override
            public String toString() {
                return "p1";
            }
        };
        // The type printed is the Payload interface, not the anonymous subclass, followed by the
        // payload's own toString.
        assertEquals("Event{type: class app.payload.Payload, payload: p1}", new Event(payload).toString());
    }
}
