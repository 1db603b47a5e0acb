/*
 * Drives BridgePlugin's event channels through an AppHarness. Log lines from Logger reach
 * LOG_EVENTS with their level while a listener is attached. Two DispatchTask runs on a
 * PlatformPlugin invoke SystemChrome.systemUIChange on the flutter/platform channel.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.bridge.AppHarness;
import app.plugin.BridgePlugin;
import bridge.ChannelHolder;
import channel.MethodInvoker;
import com.melbevex.sdk.internal.DispatchTask;
import com.melbevex.sdk.internal.Logger;
import io.flutter.plugin.platform.PlatformPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventStreamsTest {

    @Test
    public void logLinesReachTheLogStreamWithTheirLevelWhileItIsListenedTo() {
        AppHarness app = new AppHarness();
        Logger.warning("disk almost full");
        assertEquals("warning", app.awaitEvent(BridgePlugin.LOG_EVENTS, "onLogMessage").get("level"));
        assertEquals("disk almost full", app.find(BridgePlugin.LOG_EVENTS, "onLogMessage").get("logMessage"));

        app.messenger.cancel(BridgePlugin.LOG_EVENTS, null);
        int before = app.events.size();
        Logger.error("after cancel");
        // Idling the main looper runs anything already posted, so an unchanged count shows the
        // cancelled stream dropped the line rather than delaying it.
        ShadowLooper.idleMainLooper();
        assertEquals(before, app.events.size());
        assertNull(app.activity.plugin.log.eventSink);
    }

    @Test
    public void systemUiVisibilityChangesAreInvokedOnThePlatformChannel() {
        AppHarness app = new AppHarness();
        PlatformPlugin platformPlugin = new PlatformPlugin(new ChannelHolder(new MethodInvoker(app.messenger, "flutter/platform")));
        // The two tasks differ only in their first argument, and they invoke the change with true
        // and then false, in that order.
        new DispatchTask(0, 4, platformPlugin).run();
        new DispatchTask(4, 4, platformPlugin).run();
        assertEquals(List.of("SystemChrome.systemUIChange [true]", "SystemChrome.systemUIChange [false]"),
                app.eventsOn("flutter/platform"));
    }
}
