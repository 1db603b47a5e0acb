/*
 * Exercises DispatchHelper, DispatchHandler, CallActionTask and related classes directly, without
 * the app running. Each test builds its own objects, calls one step by hand, and asserts on
 * fields, stored state, shadows or the resulting Task. Robolectric supplies the Application with
 * its files, preferences, connectivity state and registered receivers.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import api.ApiError;
import app.core.FirebaseAppHandle;
import app.dispatch.ConfigurableReceiver;
import app.dispatch.MessagingHost;
import app.firebase.Config;
import app.instanceid.StoredToken;
import app.instanceid.TokenResult;
import app.messaging.TokenListener;
import app.result.ResultSink;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.zzw;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melbevex.sdk.internal.CallActionTask;
import dispatch.DispatchHandler;
import parcel.ParcelWriter;
import worker.WorkerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** X1-X4 and X9: the Firebase and Play services pieces merged into DispatchHelper and friends. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileLockIsExclusiveUntilReleased() {
        // acquireFileLock returns a holder, or null when the lock is already held; the lock file
        // is in the app's files directory.
        DispatchHelper lock = DispatchHelper.acquireFileLock(app);
        assertNotNull(lock);
        assertTrue(new File(app.getFilesDir(), "generatefid.lock").exists());
        // A second holder in this process is refused while the first holds it.
        assertNull(DispatchHelper.acquireFileLock(app));

        // Released before it is taken again; the final release leaves the lock free for later
        // tests in the same process.
        lock.releaseLock();
        DispatchHelper again = DispatchHelper.acquireFileLock(app);
        assertNotNull(again);
        again.releaseLock();
    }

    /**
     * Builds a y3.c_2 on a new app handle named with a random UUID, so no two calls share a name,
     * and passes stored to its c.C before returning it.
     */
    private y3.c_2 installations(z3.a_2 stored) {
        FirebaseAppHandle handle = FirebaseAppHandle.create(new Config("1:1:android:1", "key", null, null,
                null, null, "p"), app, UUID.randomUUID().toString());
        y3.c_2 installations = new y3.c_2(handle);
        installations.c.C(stored);
        return installations;
    }

    @Test
    public void unregisteredIdIsRegisteredStoredAndReported() {
        // Starts from an entry with b set to 3. After one run, the entry read back is expected to
        // keep the id with b set to 4, j to hold the id, lastEntry to carry the same expiry, and
        // lastError to stay null.
        y3.c_2 installations = installations(new z3.a_2("fid-1", 3, 0L));
        new CallActionTask(installations).run();

        z3.a_2 stored = installations.c.G();
        assertEquals("fid-1", stored.a);
        assertEquals(4, stored.b);
        assertEquals("fid-1", installations.j);
        assertEquals(stored.tokenExpiresAt, installations.lastEntry.tokenExpiresAt);
        assertNull(installations.lastError);
    }

    @Test
    public void registeredIdIsRefreshedOnlyWhenExpiredOrForced() {
        // One minute ahead, so this expiry stays in the future for the whole test.
        long valid = System.currentTimeMillis() + 60_000L;
        y3.c_2 fresh = installations(new z3.a_2("fid-2", 4, valid));
        // An unforced run on a valid entry leaves the expiry unchanged and lastEntry null.
        new CallActionTask(fresh).run();
        assertEquals(valid, fresh.c.G().tokenExpiresAt);
        assertNull(fresh.lastEntry);

        // The forced run (true, 6) is expected to push the expiry past valid and set lastEntry for
        // fid-2.
        new CallActionTask(fresh, true, 6).run();
        assertTrue(fresh.c.G().tokenExpiresAt > valid);
        assertEquals("fid-2", fresh.lastEntry.a);

        // An expiry 1 ms after the epoch is long past, so even an unforced run is expected to
        // refresh.
        y3.c_2 expired = installations(new z3.a_2("fid-3", 4, 1L));
        new CallActionTask(expired).run();
        assertTrue(expired.c.G().tokenExpiresAt > valid);

        // Never generated: a forced step reports that the id could not be validated.
        y3.c_2 missing = installations(new z3.a_2(null, 2, 0L));
        new CallActionTask(missing, true, 6).run();
        // The failure is recorded as an IOException in lastError, and j stays null.
        assertTrue(missing.lastError instanceof IOException);
        assertNull(missing.j);
    }

    @Test
    public void changedTokenReachesEveryListenerAndLatchCountsDown() {
        FirebaseMessaging first = new FirebaseMessaging(app);
        FirebaseMessaging second = new FirebaseMessaging(app);
        FirebaseInstanceId instanceId = new FirebaseInstanceId();
        instanceId.h.add(new TokenListener(first));
        instanceId.h.add(new TokenListener(second));

        // The token matches the stored one, so no listener is told and first.token stays null.
        new DispatchHelper(instanceId, 1, new StoredToken("old")).onSuccess(new TokenResult("old"));
        assertNull(first.token);
        new DispatchHelper(instanceId, 1, new StoredToken("old")).onSuccess(new TokenResult("new"));
        // A null stored token also counts as a change; both listeners end up holding the last
        // token, "newer".
        new DispatchHelper(instanceId, 1, null).onSuccess(new TokenResult("newer"));
        assertEquals("newer", first.token);
        assertEquals("newer", second.token);

        CountDownLatch latch = new CountDownLatch(2);
        // DispatchHandler counts the latch down on failure and on success alike, so two
        // completions take it from 2 to 0.
        new DispatchHandler(0, latch).onComplete(ParcelWriter.failedTask(new Exception()));
        new DispatchHandler(0, latch).onComplete(ParcelWriter.completedTask(null));
        assertEquals(0, latch.getCount());
    }

    /**
     * Installs a Wi-Fi NetworkInfo in the ConnectivityManager shadow, either connected or
     * disconnected.
     */
    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI,
                0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void connectivityReceiverStartsTheSyncOnceConnected() {
        setConnected(false);
        MessagingHost host = new MessagingHost(new FirebaseMessaging(app), app, 0);
        // Runs while offline; the test expects exactly one receiver registered for the
        // connectivity action.
        host.run();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());
        ConfigurableReceiver receiver = (ConfigurableReceiver) shadowOf(app).getReceiversForIntent(change).get(0);

        // Still offline, so the receiver keeps host as its target.
        receiver.onReceive(app, change);
        assertSame(host, receiver.target);

        setConnected(true);
        // Once connected, the receiver drops its target and unregisters itself.
        receiver.onReceive(app, change);
        assertNull(receiver.target);
        assertTrue(shadowOf(app).getReceiversForIntent(change).isEmpty());
        // A broadcast after unregistering is expected not to throw.
        receiver.onReceive(app, change);
    }

    @Test
    public void pendingCallbacksFailWithTheStatusWhenForcedOrFlagged() {
        // The secondary entries carry a flag and the primary entry is a pending callback; the test
        // fills both maps directly.
        DispatchHelper callbacks = new DispatchHelper(1);
        ResultSink flagged = new ResultSink();
        ResultSink other = new ResultSink();
        ResultSink pending = new ResultSink();
        ((Map<Object, Object>) callbacks.secondary).put(flagged, true);
        ((Map<Object, Object>) callbacks.secondary).put(other, false);
        ((Map<Object, Object>) callbacks.primary).put(pending, true);
        Status status = new Status(4, "sign in required");

        // Not forced: only the flagged secondary entry and the primary entry fail, each with an
        // ApiError carrying this status; the unflagged entry stays incomplete.
        callbacks.dispatchCallbacks(false, status);
        assertSame(status, ((ApiError) flagged.task.getException()).status);
        assertSame(status, ((ApiError) pending.task.getException()).status);
        assertFalse(other.task.isComplete());

        // Forced: the unflagged entry fails too.
        callbacks.dispatchCallbacks(true, status);
        assertSame(status, ((ApiError) other.task.getException()).status);
    }

    @Test
    public void resourceStringsAreLookedUpByName() {
        DispatchHelper strings = new DispatchHelper(app);
        // Looked up by resource name, so the result must equal the string from R.string; an
        // unknown name gives null instead of throwing.
        assertEquals(app.getString(R.string.common_google_play_services_unknown_issue),
                strings.getResourceString("common_google_play_services_unknown_issue"));
        assertNull(strings.getResourceString("no_such_string"));
    }

    private Task<?> appSetId(Task<?> task) {
        // Built with null and 0 arguments, then given a WorkerClient as delegate, which supplies
        // the app context and a single-thread executor.
        PlaybackController client = new PlaybackController(null, 0, null);
        client.delegate = new WorkerClient(app, Executors.newSingleThreadExecutor());
        // The handler maps the finished task; the result is cast to Task for the assertions.
        return (Task<?>) new DispatchHandler(0, client).handleAppSetIdResult(task);
    }

    private static zzw<Object> failed(int code) {
        // A failed task whose exception is an ApiError carrying a Status with only its code set.
        return ParcelWriter.failedTask(new ApiError(new Status(code, null)));
    }

    @Test
    public void appSetIdFailuresAreRetriedMappedOrPassedOn() throws Exception {
        // For these codes, the returned task is expected to yield the id stored under app_set_id
        // in the app_set_id_storage preferences.
        for (int code : new int[] {17, 43001, 43002, 43003}) {
            String id = (String) ParcelWriter.read(appSetId(failed(code)));
            assertEquals(app.getSharedPreferences("app_set_id_storage", 0).getString("app_set_id", null), id);
        }
        // Codes 43000 and 15 become failures whose messages mention "internal error" and "timed
        // out".
        assertTrue(appSetId(failed(43000)).getException().getMessage().contains("internal error"));
        assertTrue(appSetId(failed(15)).getException().getMessage().contains("timed out"));

        Task<?> success = ParcelWriter.completedTask("id");
        // A success, an ApiError with an unmapped code (8) and a failure that is not an ApiError
        // all come back as the very same Task instance.
        assertSame(success, appSetId(success));
        Task<?> otherCode = failed(8);
        assertSame(otherCode, appSetId(otherCode));
        Task<?> notApi = ParcelWriter.failedTask(new IllegalStateException());
        assertSame(notApi, appSetId(notApi));
    }
}
