/*
 * Runs ConfigurableReceiver in each of its four modes, picked by the constructor's int, with the
 * target each mode works on: a NetworkTypeObserver, a DispatchTarget, a WebViewActivity and a
 * BroadcastListener. Each test sets platform state through Robolectric shadows, delivers an intent
 * straight to onReceive, and idles the main looper where the receiver posts its work. The asserts
 * then read what the target recorded.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import io.flutter.plugins.urllauncher.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import dispatch.DispatchTarget;
import network.NetworkTypeObserver;

@RunWith(RobolectricTestRunner.class)
public class ReceiverModesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

    /** The type the network receiver reports for an active network of this type and subtype. */
    private int networkType(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type stands for no active network at all, which the receiver reports as 1.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        // A fresh observer on each call, so no earlier result can carry over.
        NetworkTypeObserver observer = new NetworkTypeObserver();
        new ConfigurableReceiver(1, observer).onReceive(context, change);
        // Without idling, networkType would still hold the observer's initial value.
        ShadowLooper.idleMainLooper();
        return observer.networkType;
    }

    @Test
    public void networkReceiverMapsEachType() {
        assertEquals(2, networkType(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(1, networkType(-1, 0));
        assertEquals(3, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS));
        assertEquals(4, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        // The IWLAN subtype reports 2, the same as WiFi, even though the connection type is
        // mobile.
        assertEquals(2, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_IWLAN));
        assertEquals(9, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
        // A mobile subtype the receiver does not recognise gives 6 rather than an error.
        assertEquals(6, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
        assertEquals(7, networkType(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals(8, networkType(ConnectivityManager.TYPE_BLUETOOTH, 0));
    }

    @Test
    public void fiveGIsToldByTheDisplayInfo() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The NR_NSA override in the display info turns an LTE network into 10, distinct from the
        // 9 that a plain NR subtype gives.
        shadowOf(telephony).setTelephonyDisplayInfo(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        assertEquals(10, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
    }

    @Test
    public void streamReceiverRereadsTheVolume() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        DispatchTarget target = new DispatchTarget(context, new Handler(Looper.getMainLooper()), AudioManager.STREAM_MUSIC);
        // Moves the volume away from what the target read when it was built; the assert compares
        // against the volume read back, so clamping at the stream's maximum does no harm.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, target.volume + 2, 0);
        new ConfigurableReceiver(2, target).onReceive(context, new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), target.volume);
    }

    @Test
    public void closeReceiverFinishesTheWebViewOnlyOnItsAction() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ConfigurableReceiver receiver = new ConfigurableReceiver(3, activity);
        // Only the intent action decides: any action other than "close action" leaves the activity
        // running.
        receiver.onReceive(activity, new Intent("other action"));
        assertFalse(activity.isFinishing());
        receiver.onReceive(activity, new Intent("close action"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void broadcastListenerHearsEachBroadcast() {
        int[] heard = new int[1];
        // The cast picks the BroadcastListener type for the lambda, and heard is a one-element
        // array because a lambda cannot assign a local variable.
        ConfigurableReceiver receiver = new ConfigurableReceiver(4, (callbacks.BroadcastListener) () -> heard[0]++);
        receiver.onReceive(context, change);
        receiver.onReceive(context, change);
        // Both deliveries count, so a repeated identical intent is not dropped.
        assertEquals(2, heard[0]);
    }
}
