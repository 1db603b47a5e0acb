/*
 * Runs SwitchTask, DispatchRunnable and CallActionTask against Firebase app registration,
 * Crashlytics constants, messaging auto-init, intent handling, Callable results and AppMetrica
 * reporting. Each task runs synchronously. The outcome is read from a ResultSink's task, as a
 * result or an exception, or from fields that the target object records. The integer last argument
 * selects the operation, and it decides what each of the other arguments means. AppRegistry.cache
 * and the Firebase default app outlive a single test, so app names are random UUIDs and the
 * default app is created only when it is absent.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import app.core.FirebaseAppHandle;
import app.crashlytics.CrashlyticsCore;
import app.dispatch.DispatchRunnable;
import app.firebase.Config;
import app.platform.FirebaseAppDto;
import app.registry.AppRegistry;
import app.registry.Options;
import app.result.ResultSink;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melbevex.sdk.internal.CallActionTask;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.impl.B0_2;
import io.appmetrica.analytics.impl.Kb;
import io.appmetrica.analytics.impl.i1_2;
import io.appmetrica.analytics.plugins.PluginErrorDetails;
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;
import parcel.ParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/** X5 and X10: the FlutterFire core and messaging plugin tasks and the AppMetrica plugin reports. */
@RunWith(RobolectricTestRunner.class)
public class PluginTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the API key varies between calls, so a test can blank it while keeping the other
     * options valid.
     */
    private static Options options(String apiKey) {
        Options options = new Options();
        options.apiKey = apiKey;
        options.appId = "1:42:android:ab12";
        options.projectId = "demo";
        options.authDomain = "demo.example.com";
        return options;
    }

    private ResultSink initializeApp(Options options, String name) {
        ResultSink callback = new ResultSink();
        // Kind 4 registers the options under the name; success or failure lands in the returned
        // sink's task rather than being thrown.
        new SwitchTask(new AppRegistry(app), options, name, callback, 4).run();
        return callback;
    }

    @Test
    public void initializeAppCreatesTheAppAndAnswersItsDto() {
        // The plugin registry is static, so constants put here appear in the DTO's pluginConstants
        // under the same channel key.
        FlutterFirebasePluginRegistry.plugins.put("plugins.flutter.io/x",
                Collections.singletonMap("k", (Object) "v"));
        String name = UUID.randomUUID().toString();
        FirebaseAppDto dto = (FirebaseAppDto) initializeApp(options("key"), name).task.getResult();

        assertEquals(name, dto.name);
        assertEquals("key", dto.options.get("apiKey"));
        assertEquals("demo", dto.options.get("projectId"));
        assertTrue(dto.dataCollectionEnabled);
        assertEquals(Collections.singletonMap("k", "v"), dto.pluginConstants.get("plugins.flutter.io/x"));
        // The registry caches the app's authDomain under its name as part of initialization.
        assertEquals("demo.example.com", AppRegistry.cache.get(name));
    }

    @Test
    public void initializeAppRefusesMissingKeysAndTakenNames() {
        String name = UUID.randomUUID().toString();
        // Both refusals leave the name unused: the third call with the same name still succeeds,
        // and only the fourth, which reuses a name now taken, fails with IllegalStateException.
        assertEquals("ApiKey must be set.", initializeApp(options(""), name).task.getException().getMessage());
        Options noAppId = options("key");
        noAppId.appId = null;
        assertEquals("ApplicationId must be set.", initializeApp(noAppId, name).task.getException().getMessage());

        assertTrue(initializeApp(options("key"), name).task.isSuccessful());
        assertTrue(initializeApp(options("key"), name).task.getException() instanceof IllegalStateException);
    }

    @Test
    public void crashlyticsConstantsOnlyForTheDefaultApp() {
        FirebaseAppHandle defaultApp;
        // Another test in the same run may already have created the default app; create then
        // throws IllegalStateException and the existing handle is used instead.
        try {
            defaultApp = FirebaseAppHandle.create(new Config("1:1:android:1", "k", null, null, null, null, "p"),
                    app, "[DEFAULT]");
        } catch (IllegalStateException alreadyCreated) {
            defaultApp = FirebaseAppHandle.defaultApp();
        }
        // commit writes synchronously, so the CrashlyticsCore built next already sees collection
        // disabled and reports false.
        app.getSharedPreferences("com.google.firebase.crashlytics", 0).edit()
                .putBoolean("collection_enabled", false).commit();
        CrashlyticsCore core = new CrashlyticsCore(app);

        ResultSink sink = new ResultSink();
        new DispatchRunnable(core, sink, defaultApp).run();
        assertEquals(Collections.singletonMap("isCrashlyticsCollectionEnabled", false), sink.task.getResult());

        FirebaseAppHandle other = FirebaseAppHandle.create(new Config("1:1:android:1", "k", null, null, null,
                null, "p"), app, UUID.randomUUID().toString());
        ResultSink otherSink = new ResultSink();
        // For any app other than the default one the same dispatch answers an empty map.
        new DispatchRunnable(core, otherSink, other).run();
        assertEquals(Collections.emptyMap(), otherSink.task.getResult());
    }

    @Test
    public void setAutoInitEnabledStoresTheFlagOrReportsBadArguments() {
        // The instance is created before kind 7 runs and before the check that follows it; its
        // reference is not kept.
        new FirebaseMessaging(app);
        ResultSink sink = new ResultSink();
        // Kind 7 reads the "enabled" entry from the map and answers it back under
        // isAutoInitEnabled.
        new DispatchRunnable(null, Collections.singletonMap("enabled", false), sink, 7).run();
        assertEquals(Collections.singletonMap("isAutoInitEnabled", false), sink.task.getResult());
        assertEquals(false, FirebaseMessaging.d().f.m());

        ResultSink missing = new ResultSink();
        // A map without "enabled" ends in a NullPointerException delivered through the sink, not
        // thrown from run.
        new DispatchRunnable(null, new HashMap<>(), missing, 7).run();
        assertTrue(missing.task.getException() instanceof NullPointerException);
    }

    @Test
    public void intentIsHandledAndTheSinkCompletedEvenWhenHandlingFails() {
        Intent intent = new Intent("open");
        Intent[] seen = new Intent[1];
        ResultSink sink = new ResultSink();
        // Kind 0 hands the intent itself to the handler.
        new DispatchRunnable((app.dispatch.IntentHandler) i -> seen[0] = i, intent, sink, 0).run();
        assertSame(intent, seen[0]);
        assertTrue(sink.task.isSuccessful());

        ResultSink failing = new ResultSink();
        // A failing handler's exception still escapes run, but the sink has already been completed
        // successfully.
        try {
            new DispatchRunnable((app.dispatch.IntentHandler) i -> {
                throw new IllegalStateException("bad intent");
            }, intent, failing, 0).run();
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(failing.task.isSuccessful());
        }
    }

    @Test
    public void callTaskPassesTheTasksOutcomeOn() {
        ResultSink sink = new ResultSink();
        // Kind 15 calls the Callable, expects a Task back and passes that task's result on to the
        // sink.
        new DispatchRunnable((Callable<Object>) () -> ParcelWriter.completedTask("done"), null, sink, 15).run();
        assertEquals("done", sink.task.getResult());

        Exception error = new Exception("failed");
        // A failed task and a Callable that throws both reach the sink as the very same exception
        // instance.
        for (Callable<Object> callable : new Callable[] {
                () -> ParcelWriter.failedTask(error), () -> { throw error; }}) {
            ResultSink failed = new ResultSink();
            new DispatchRunnable(callable, null, failed, 15).run();
            assertSame(error, failed.task.getException());
        }
        ResultSink notATask = new ResultSink();
        // A return value that is not a Task becomes a ClassCastException in the sink.
        new DispatchRunnable((Callable<Object>) () -> "x", null, notATask, 15).run();
        assertTrue(notATask.task.getException() instanceof ClassCastException);
    }

    @Test
    public void appMetricaPluginEntriesReachTheLibrary() {
        B0_2 reporter = new B0_2();
        PluginErrorDetails details = new PluginErrorDetails("E", "boom", "at main");
        // Kind 6 records its report with the group as element 0 and the message as element 1; kind
        // 18 records no group, so element 0 is null, and keeps the details object as element 2.
        new SwitchTask(reporter, "group", "grouped", details, 6).run();
        new DispatchRunnable(reporter, details, "plain", 18).run();
        assertEquals(2, reporter.reports.size());
        assertEquals("group", reporter.reports.get(0)[0]);
        assertEquals("grouped", reporter.reports.get(0)[1]);
        assertNull(reporter.reports.get(1)[0]);
        assertSame(details, reporter.reports.get(1)[2]);

        i1_2 activation = new i1_2();
        AppMetricaConfig config = new AppMetricaConfig("api-key");
        // Kind 19 passes the config through unchanged, as the identity check shows.
        new DispatchRunnable(activation, app, config, 19).run();
        assertSame(config, activation.config);

        Kb sending = new Kb();
        // CallActionTask with action 2 passes its boolean on, and the assertion reads it back from
        // the enabled field.
        new CallActionTask(sending, false, 2).run();
        assertEquals(false, sending.enabled);
    }
}
