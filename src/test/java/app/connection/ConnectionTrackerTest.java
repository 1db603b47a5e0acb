/*
 * Exercises ConnectionTracker, a singleton that binds services and records each ServiceConnection
 * in its bindings map so unbind can release it. Robolectric shadows of the application and package
 * manager record what was bound or unbound. A package flagged as stopped shows that such a bind is
 * refused before anything is recorded.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
    /**
     * The callbacks are empty because the tests need only a distinct connection object to use as a
     * map key.
     */
    private static ServiceConnection connection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    @Test
    public void bindTracksTheConnectionAndUnbindReleasesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionTracker tracker = ConnectionTracker.getInstance();
        ServiceConnection conn = connection();
        Intent intent = new Intent().setComponent(new ComponentName("com.example.svc", "com.example.svc.S"));

        // true means the bind went through and the connection was recorded.
        assertTrue(tracker.bind(app, "test", intent, conn, 1, null));
        assertTrue(tracker.bindings.containsKey(conn));

        tracker.unbind(app, conn);
        assertFalse(tracker.bindings.containsKey(conn));
        // The shadow records every connection passed to unbindService, so exactly one entry shows
        // that unbind reached the platform once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(conn));
    }

    @Test
    public void bindToStoppedPackageIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.stopped";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // FLAG_STOPPED on the installed package is what makes bind refuse this target.
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        ServiceConnection conn = connection();
        Intent intent = new Intent().setComponent(new ComponentName("com.example.stopped", "com.example.stopped.S"));

        assertFalse(ConnectionTracker.getInstance().bind(app, "test", intent, conn, 1, null));
        assertFalse(ConnectionTracker.getInstance().bindings.containsKey(conn));
        // The refusal comes before the platform bind, so the shadow has no bound connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
