/*
 * Exercises two more SwitchTask kinds. Kind 0 forwards a request and its response listener to a
 * Listener, together with the ConnectionInfo's id. Kind 2 uses a Loader's initialization and then
 * runs a StartupCallback through the given Handler. Calls are recorded in seen and compared once
 * the main looper has been idled.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.loader.Loader;
import app.startup.StartupCallback;

@RunWith(RobolectricTestRunner.class)
public class PlayerTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void forwardedEventCarriesItsSourceId() {
        Request request = new Request() { };
        ResponseListener data = new ResponseListener() { };
        Listener listener = (id, r, d) -> seen.addAll(List.of(id, r, d));
        new SwitchTask(new ConnectionInfo(5), listener, request, data, 0).run();
        // The listener receives the id first, then the request, then the response listener, all as
        // passed in.
        assertEquals(List.of(5, request, data), seen);
    }

    @Test
    public void engineLoaderInitCompletesOnTheMainThread() {
        Loader loader = new Loader();
        loader.startInitialization(context);
        StartupCallback callback = () -> seen.add(loader.result.dataDirPath);
        // The callback is posted to a main-looper handler, so seen fills only after the idle on
        // the next line.
        new SwitchTask(loader, context, new Handler(Looper.getMainLooper()), callback, 2).run();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(context.getDataDir().getPath()), seen);

        Loader failing = new Loader();
        // Replacing the initialization with a failed future makes run itself throw a
        // RuntimeException to the test.
        failing.initialization = CompletableFuture.failedFuture(new IllegalStateException("no engine"));
        assertThrows(RuntimeException.class, () -> new SwitchTask(failing, context, null, callback, 2).run());
    }
}
