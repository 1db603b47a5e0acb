/*
 * Runs the settings fetch of a DispatchHandler against a local SettingsServer that serves one JSON
 * document for APP_ID. It then checks what SettingsLoader publishes: the parsed CallConfig in
 * settingsRef and in the task held by taskRef, the JSON cache file and a stored instance id. A
 * failing request must change none of these. The last test covers DispatchHelper.trim, which
 * shrinks a stack trace through a list of TrimmingStrategy objects.
 */
package dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.bridge.DispatchHelper;
import app.bridge.PlaybackController;
import app.call.config.CallConfig;
import app.call.config.ClientInfo;
import app.media.MediaFormatImpl;
import app.trace.TrimmingStrategy;
import com.google.android.gms.tasks.zzw;
import compat.ActionNotifyTask;
import media.CallActionTimeout;
import settings.SettingsLoader;
import settings.SettingsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** X7: the settings fetch against the settings stand-in, and stack-trace trimming. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String APP_ID = "1:42:android:ab12";
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingsServer server;
    private File cacheFile;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; endpoint(appId) later gives the address for
        // that app's settings.
        server = new SettingsServer(0);
        server.put(APP_ID, "{\"settings_version\":3,\"cache_duration\":3600,"
                + "\"session\":{\"max_custom_exception_events\":8,\"max_complete_sessions_count\":4},"
                + "\"features\":{\"collect_reports\":true,\"collect_anrs\":false,\"collect_build_ids\":true},"
                + "\"on_demand_upload_rate_per_minute\":10.0,\"on_demand_backoff_base\":1.2,"
                + "\"on_demand_backoff_step_duration_seconds\":60}");
        // The temp file is deleted at once to get an unused path: a successful fetch must create
        // it, and the failure test asserts it never appears.
        cacheFile = File.createTempFile("settings", ".json");
        cacheFile.delete();
    }

    @After
    public void tearDown() {
        server.stop();
        cacheFile.delete();
    }

    private SettingsLoader loader(String endpoint) {
        // A bare PlaybackController aimed at the given endpoint sends the request; the clock given
        // to CallActionTimeout always reads 5000 ms, which fixes the computed expiry.
        PlaybackController client = new PlaybackController(null, 0, null);
        client.endpoint = endpoint;
        ClientInfo info = new ClientInfo(APP_ID, "Pixel", "AP3A", "15", new MediaFormatImpl(context),
                "instance-7", "1.0", "100", 4);
        return new SettingsLoader(context, client, info, new CallActionTimeout(() -> 5000L),
                new ActionNotifyTask(0, cacheFile));
    }

    @Test
    public void fetchParsesCachesAndPublishesSettings() throws Exception {
        SettingsLoader loader = loader(server.endpoint(APP_ID));
        // The returned task succeeds with a null result; the settings themselves are read from the
        // loader.
        zzw<?> result = new DispatchHandler(0, loader).fetchSettings(null);

        assertTrue(result.isSuccessful());
        assertNull(result.getResult());
        CallConfig settings = (CallConfig) loader.settingsRef.get();
        // Expiry is the clock plus cache_duration in milliseconds: 5000 + 3600 × 1000 = 3,605,000.
        assertEquals(5000L + 3600_000L, settings.timeoutMillis);
        assertEquals(8, settings.info.maxCustomExceptionEvents);
        assertEquals(4, settings.info.maxCompleteSessionsCount);
        assertTrue(settings.options.collectReports);
        assertFalse(settings.options.collectAnrs);
        assertTrue(settings.options.collectBuildIds);
        // on_demand_upload_rate_per_minute becomes ratioX, on_demand_backoff_base ratioY and
        // on_demand_backoff_step_duration_seconds maxCount.
        assertEquals(10.0, settings.ratioX, 0);
        assertEquals(1.2, settings.ratioY, 0);
        assertEquals(60, settings.maxCount);
        assertSame(settings, loader.taskRef.get().task.getResult());
        // The cache file keeps cache_duration and adds expires_at with the same expiry the
        // settings carry.
        JSONObject cached = new JSONObject(new String(Files.readAllBytes(cacheFile.toPath()), "UTF-8"));
        assertEquals(settings.timeoutMillis, cached.getLong("expires_at"));
        assertEquals(3600, cached.getInt("cache_duration"));
        assertEquals("instance-7", context.getSharedPreferences("com.google.firebase.crashlytics", 0)
                .getString("existing_instance_identifier", null));
    }

    @Test
    public void failedRequestLeavesSettingsUntouched() {
        String unknownApp = server.endpoint("1:42:android:unknown");
        String stopped = server.endpoint(APP_ID);
        for (String endpoint : new String[] {unknownApp, stopped}) {
            // Comparing by reference holds because the loop walks the very strings stored in the
            // array. The server stops only before the second endpoint, so the first case is an
            // unknown app and the second a refused connection.
            if (endpoint == stopped) {
                server.stop();
            }
            SettingsLoader loader = loader(endpoint);
            zzw<?> result = new DispatchHandler(0, loader).fetchSettings(null);

            // Either failure still yields a successful task, but nothing is published, the
            // loader's task stays incomplete and no cache file is written.
            assertTrue(result.isSuccessful());
            assertNull(loader.settingsRef.get());
            assertFalse(loader.taskRef.get().task.isComplete());
            assertFalse(cacheFile.exists());
        }
    }

    private static StackTraceElement[] frames(int n) {
        StackTraceElement[] frames = new StackTraceElement[n];
        for (int i = 0; i < n; i++) {
            frames[i] = new StackTraceElement("C", "m" + i, "C.java", i);
        }
        return frames;
    }

    @Test
    public void trimTriesStrategiesOnTheWholeTraceThenFallsBack() {
        StackTraceElement[] trace = frames(3000);
        TrimmingStrategy half = e -> Arrays.copyOf(e, e.length / 2);
        TrimmingStrategy third = e -> Arrays.copyOf(e, e.length / 3);
        TrimmingStrategy unused = e -> { throw new AssertionError("tried after a fit"); };

        StackTraceElement[] small = frames(1024);
        // A trace of 1024 frames comes back as the same array without any strategy being tried.
        assertSame(small, new DispatchHelper(new TrimmingStrategy[] {unused}).trim(small));
        // half gives 1500 frames, still too many; third is then applied to the whole trace, not to
        // half's output, giving its first 1000 frames, so unused is never called.
        assertArrayEquals(Arrays.copyOf(trace, 1000),
                new DispatchHelper(new TrimmingStrategy[] {half, third, unused}).trim(trace));

        // When no strategy fits, the fallback works on the last strategy's 1500 frames and keeps
        // that output's first and last frame within 1024.
        StackTraceElement[] fallback = new DispatchHelper(new TrimmingStrategy[] {half}).trim(trace);
        assertTrue(fallback.length <= 1024);
        assertSame(trace[0], fallback[0]);
        assertSame(trace[1499], fallback[fallback.length - 1]);
    }
}
